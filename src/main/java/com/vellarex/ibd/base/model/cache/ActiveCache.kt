package com.vellarex.ibd.base.model.cache

import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.easy.ErrorInfoFragment

/** The router's key-to-page table and the pages that need a logged-in user. */
object ActiveCache {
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
    )
    private val loginPages = setOf(
        "com.vellarex.ibd.smart.model.xian.iccard.face.FaceLivenessExpActivity",
    )

    fun needLogin(className: String): Boolean = className in loginPages && !UserLoginCache.isLogin()

    /** The page class for a router key; a key with no page in this build opens the error page. */
    fun getRouterPath(key: String?): String =
        routes[key]?.takeIf { runCatching { Class.forName(it) }.isSuccess } ?: ErrorInfoFragment::class.java.name

    fun getRouterFragment(key: String?): BaseFragment =
        Class.forName(getRouterPath(key)).getDeclaredConstructor().newInstance() as BaseFragment
}
