/*
 * Resolves router keys to page classes. getRouterPath looks a key up in routes and keeps the class
 * name only when Class.forName can load it, otherwise falling back to ErrorInfoFragment;
 * getRouterFragment builds a new instance of that class. getRouterArgs supplies fixed typed
 * arguments for listed keys, and needLogin tells by class name whether a page must wait for a
 * login. The tables are read-only maps filled when the object is first used.
 */
package com.vellarex.ibd.base.model.cache

import android.os.Bundle
import androidx.core.os.bundleOf
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.easy.ErrorInfoFragment

/** The router's key-to-page table and the pages that need a logged-in user. */
object ActiveCache {
    /**
     * Keys are router keys and values are fully qualified class names. A page added here must
     * extend BaseFragment and have a public no-argument constructor, because getRouterFragment
     * creates it by reflection. A key that is absent or null, or that names a class not packaged
     * with the app, resolves to ErrorInfoFragment.
     */
    private val routes = mapOf(
        "AccountInfo" to "com.vellarex.user.account.AccountInfoFragment",
        "informationAction" to "com.vellarex.user.infomation.InformationListFragment",
        "RechargeCardAction" to "com.vellarex.ibd.smart.model.xian.iccard.XiAnIcCardRechargeFragment",
        "userOrderAction" to "com.vellarex.ibd.smart.model.custom.bus.modular.order.home.OrderHomeFragment",
        "orderDetailAction" to "com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment",
        "harvestAddressFragment" to "com.vellarex.user.address.HarvestAddressFragment",
        "ShoppingCartAction" to "com.vellarex.user.shopping.ShoppingCartFragment",
        "userInvoiceCompany" to "com.vellarex.user.invoice.home.InvoiceHomeFragment",
        "256" to "com.vellarex.user.passenger.PassengerFragment",
        "customerService" to "com.vellarex.user.account.CustomerServiceFragment",
        "userInfoReport" to "com.vellarex.user.account.UserInfoReportFragment",
        "cardRecordAction" to "com.vellarex.ibd.smart.model.xian.iccard.XiAnBusCardRecordFragment",
        "cardLogoutAction" to "com.vellarex.ibd.smart.model.xian.iccard.XiAnLogoutIcCardFragment",
        "faceAccountAction" to "com.vellarex.ibd.smart.model.xian.iccard.face.FaceFragment",
        "openFaceAction" to "com.vellarex.ibd.smart.model.xian.iccard.XiAnOpenCardFragment",
        "userInvoiceCB" to "com.vellarex.ibd.smart.model.custom.bus.modular.invoice.home.ElectronicInvoiceFragment",
        "userInvoiceIC" to "com.vellarex.user.invoice.home.BusInvoiceFragment",
        "userInvoiceCustom" to "com.vellarex.ibd.smart.model.custom.bus.modular.invoice.bill.ApplyInvoiceFragment",
        "userInvoiceAction" to "com.vellarex.user.invoice.home.InvoiceFragment",
        "serviceHallAction" to "com.vellarex.user.hall.ServiceHallStyleTwoFragment",
        "informationHallAction" to "com.vellarex.user.hall.ServiceHallStyleOneFragment",
        "tabInformationAction" to "com.vellarex.user.infomation.TabInformationFragment",
        "busHotLineAction" to "com.vellarex.user.customerservice.BusHotLineFragment",
        "lostAndFoundAction" to "com.vellarex.user.customerservice.LostAndFoundManagerFragment",
        "integralAction" to "com.vellarex.user.integral.IntegralHomeFragment",
        "aboutAction" to "com.vellarex.user.about.AboutFragment",
        "publicBicycleAction" to "com.vellarex.xian.intelligence.travel.view.bicycle.PublicBicycleMapFragment",
        "satisfiedTravelingAction" to "com.vellarex.xian.intelligence.travel.modular.trip.satisfiedtraveling.SatisfiedTravelingFragment",
        "customBusAction" to "com.vellarex.ibd.smart.model.custom.bus.modular.customized.home.CustomBusFragment",
        "goodListAction" to "com.vellarex.ibd.smart.model.custom.bus.modular.customized.home.CustomizedHomeFragment",
        "shopMallAction" to "com.vellarex.ibd.smart.model.custom.bus.modular.customized.mall.ShopMallFragment",
        "appointmentAction" to "com.vellarex.ibd.smart.model.custom.bus.modular.customized.appointment.AppointmentFragment",
        "DtStyleTripHome" to "com.vellarex.ibd.smart.model.custom.bus.modular.home.trip.DtTripTabMenuFragment",
        "realBusAction" to "com.vellarex.ibd.smart.model.custom.bus.modular.real.home.RealBusHomeFragmentTwo",
        "poiHotSpotAction" to "com.vellarex.ibd.smart.model.custom.bus.modular.hot.ui.PoiHotSpotFragment",
        "hotPointAction" to "com.vellarex.ibd.smart.model.custom.bus.modular.hotpoint.HotPointHomeFragment",
        "bookingListAction" to "com.vellarex.ibd.smart.model.custom.bus.modular.customized.appointment.BookingMyListFragment",
        "charteredCarAction" to "com.vellarex.ibd.smart.model.custom.bus.modular.chartered.StepOneFragment",
        "charteredAction" to "com.vellarex.ibd.smart.model.custom.bus.modular.chartered.stly2.CharteredHome2Fragment",
        "rentalCarAction" to "com.vellarex.ibd.smart.model.custom.bus.modular.rental.RentalCarInfoFragment",
        "deliveryAction" to "com.vellarex.ibd.smart.model.custom.bus.modular.delivery.DeliveryInfoFragment",
        "dynamicLineAction" to "com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV3.DynamicLineDetailsV3Fragment",
        "dynamicBusTicketAction" to "com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV3.DynamicBusTicketV3Fragment",
    )

    /** Typed arguments a key's page always gets (the router's query values are strings). */
    private val routeArgs = mapOf("openFaceAction" to bundleOf("type" to 2))

    /**
     * Null or unknown keys get a new empty Bundle on each call. A listed key returns the same
     * shared Bundle every time, so a caller adding to it changes what later callers get.
     */
    fun getRouterArgs(key: String?): Bundle = routeArgs[key] ?: Bundle()

    /**
     * Matched against full class names, not router keys, and entries need not appear in routes.
     */
    private val loginPages = setOf(
        "com.vellarex.ibd.smart.model.xian.iccard.face.FaceLivenessExpActivity",
        "com.vellarex.user.account.AccountInfoFragment",
        "com.vellarex.user.account.SecurityCenterFragment",
        "com.vellarex.user.account.VerifiedFragment",
        "com.vellarex.user.account.LogoutAccountFragment",
        "com.vellarex.user.account.ModifyPasswordFragment",
        "com.vellarex.user.account.UserInfoReportFragment",
        "com.vellarex.user.account.PassengerInfoFragment",
        "com.vellarex.user.passenger.PassengerFragment",
        "com.vellarex.user.passenger.EditPassengerFragment",
        "com.vellarex.user.customerservice.AddLostThingFragment",
    )

    /**
     * True only when the class is listed and no token is stored. For example, AccountInfoFragment
     * gives true while logged out and false after login, and an unlisted class always gives false.
     */
    fun needLogin(className: String): Boolean = className in loginPages && !UserLoginCache.isLogin()

    /** The page class for a router key; a key with no page in this build opens the error page. */
    fun getRouterPath(key: String?): String =
        routes[key]?.takeIf { runCatching { Class.forName(it) }.isSuccess } ?: ErrorInfoFragment::class.java.name

    /**
     * Each call makes a new instance. The existence check in getRouterPath loads and initialises
     * the class, and runCatching turns any failure there into the error page. Failures here, such
     * as a missing no-argument constructor or a class that is not a BaseFragment, are thrown to
     * the caller.
     */
    fun getRouterFragment(key: String?): BaseFragment =
        Class.forName(getRouterPath(key)).getDeclaredConstructor().newInstance() as BaseFragment
}
