/*
 * Lets the user buy a commodity ticket and shows the running total in tvAmount. The product JSON
 * comes from the arguments, and the sell price is either passed in or fetched through
 * ProductTicketDatePresenter. When isNeedRealName is "0" the quantity comes from a NumericalView.
 * Otherwise passengers are picked on route 256, come back as RouteData on the EventBus and are
 * rebuilt into ll_real_passenger. The pay button checks the agreement, the passengers or quantity,
 * and the price, then sends the passenger and product lists to CommodityOrderPresenter.
 * initChildView and the click handlers depend on the presenters that onCreate creates and binds.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.commodity

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vellarex.customize.bus.http.bean.CommodityOrderRequest
import com.vellarex.customize.bus.http.bean.PassengerInfoResponse
import com.vellarex.customize.bus.http.bean.ProduceInfoResponse
import com.vellarex.customize.bus.http.bean.ProductTicketDate
import com.vellarex.customize.bus.http.bean.ProductTicketDateRequest
import com.vellarex.customize.bus.http.presenter.custom.ticket.CommodityOrderPresenter
import com.vellarex.customize.bus.http.presenter.custom.ticket.ProductTicketDatePresenter
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.event.ClosePayResult
import com.vellarex.ibd.base.model.router.RouteData
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.getDateFormatDate
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.getNewData
import com.vellarex.ibd.base.model.util.getTimeToString
import com.vellarex.ibd.base.model.util.multiply
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.toBigDecimal
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.ibd.base.model.weidget.NumericalView
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.RemovePassengerEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.passenger.ItemPassengerView
import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.custom_fragment_buy_tickets_contact.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is its own BaseCallback for both presenters, so onRequestBegin and onFail tell them
 * apart by type.
 */
class BuyVirtuallyContactFragment : BaseFragment, BaseCallback, Parcelable {

    /**
     * Ticket count used for pricing and ordering, starting at 1. It is set by the number view, by
     * the passenger list size, and again when pay is clicked.
     */
    private var chosePassengerNum = 1

    /**
     * Stays null until it is parsed from the arguments or the first date result arrives. Pricing
     * and pay both check it before use.
     */
    private var productTicket: ProductTicketDate? = null
    private lateinit var ticket: ProduceInfoResponse
    private lateinit var productTicketDate: ProductTicketDatePresenter
    private lateinit var commodityOrderPresenter: CommodityOrderPresenter

    /**
     * Position in this list matches the index given to each ItemPassengerView, and
     * RemovePassengerEvent uses that index.
     */
    private val passengerList = ArrayList<PassengerInfoResponse>()

    constructor() : super()

    /**
     * Only the count is read back. Everything else is rebuilt from the arguments.
     */
    constructor(parcel: Parcel) : this() {
        chosePassengerNum = parcel.readInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This registration is paired with the unregister in onDestroy, and it feeds the passenger
        // and removePassenger subscribers.
        EventBus.getDefault().register(this)

        commodityOrderPresenter = CommodityOrderPresenter()
        commodityOrderPresenter.bindView(this)
        commodityOrderPresenter.observe(this, {
            // The button is re-enabled whatever the result is, which undoes the disable done in
            // onRequestBegin.
            btnPay.isClickable = true
            if (it.code == 0) {
                val bundle = Bundle()
                bundle.putString("orderUuid", it.data.orderId)
                bundle.putString("openType", "1")
                // The double-click guard only skips opening the detail page. The close event and
                // finishThis still run.
                if (!BtnClickUtils.isFastDoubleClick()) {
                    openFragment(requireContext(), OrderDetailManagerFragment::class.java.name, "支付", bundle)
                }

                // 关闭支付结果页面
                EventBus.getDefault().post(ClosePayResult(1))
                finishThis()
            } else {
                showLongToast(it.message)
            }
        })

        productTicketDate = ProductTicketDatePresenter()
        productTicketDate.bindView(this)
        productTicketDate.observe(this, {
            // Only the first date entry is used. A non-zero code or an empty list shows the empty
            // state.
            if (it.code == 0 && !it.data.isNullOrEmpty()) {
                showPageContentStatus()
                productTicket = it.data.first()
                // The total is priced for one ticket here, whatever count is currently chosen.
                tvAmount.text = calculationPrice(1)
            } else {
                showPageEmptyStatus()
            }
        })
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.custom_fragment_buy_tickets_contact, container, false)
    }

    override fun initChildView() {
        val gson = BaseModelApplication.getGson()

        // ticket is lateinit and is assigned only here. The listeners and orderRequest all read it
        // afterwards.
        ticket = gson.fromJson(
            arguments?.getString("commodityTicket"),
            ProduceInfoResponse::class.java
        )

        tvTitle.text = ticket.title

        val checkPosition = requireArguments().getInt("checkPosition", 0)

        // checkPosition indexes standardList directly, so a position outside the list throws.
        val standard = ticket.standardList.get(checkPosition)

        tvTicketExplain.text = standard.standardName

        val productTicketDateString = requireArguments().getString("productTicketDate", "")
        // A price passed in the arguments skips the network request. Otherwise the request below
        // fills productTicket through the observer.
        if (!productTicketDateString.isNullOrEmpty()) {
            productTicket = BaseModelApplication.getGson().fromJson(productTicketDateString, ProductTicketDate::class.java)
        } else {
            // 请求票价
            val times =
                getNewData(ticket.allowSearchMaxDays.toIntSafely())
            val productUuid = ticket.productUuid
            // The "Standard" argument is sent again as productStandardUuid in orderRequest.
            val uuid = requireArguments().getString("Standard", "")
            val time = getTimeToString(format = getDateFormatDate())

            val productTicketRequest = ProductTicketDateRequest(
                times, productUuid, uuid, time
            )
            productTicketDate.get(productTicketRequest)
        }

        // Only "0" shows the quantity layout. Any other value shows the real-name passenger list.
        if (ticket.isNeedRealName == "0") {
            // 等于0的时候，需要计算总价
            nv_passenger_num.setValueSetting(
                default = ticket.allowSingleMaxNum
            )
            // This is non-null only when the price came from the arguments. Otherwise the date
            // observer sets the amount later.
            if (productTicket != null) {
                tvAmount.text = calculationPrice(1)
            }
            ll_no_auth_passenger.visibility = View.VISIBLE
            ll_auth_passenger.visibility = View.GONE
        } else {
            ll_no_auth_passenger.visibility = View.GONE
            ll_auth_passenger.visibility = View.VISIBLE
        }
    }

    override fun initListener() {
        nv_passenger_num.setLisenter(object : NumericalView.TextChangedListener {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Null text counts as 1, and the total is recomputed on every change.
                chosePassengerNum =
                    s?.toString()?.toIntSafely(1) ?: 1
                tvAmount.text = calculationPrice(chosePassengerNum)
            }
        })
        rl_real_passenger_add.setOnClickListener {
            val bundle = Bundle()
            // The passengers already chosen are sent as JSON under "data", so the picker gets the
            // current selection.
            if (ll_real_passenger.childCount > 0) {
                val list = ArrayList<PassengerInfoResponse>()
                for (i in 0 until ll_real_passenger.childCount) {
                    list.add(
                        (ll_real_passenger.getChildAt(i) as ItemPassengerView).bean
                    )
                }
                bundle.putString(
                    "data",
                    BaseModelApplication.getGson().toJson(list)
                )
            }
            bundle.putInt("status", 2)
            // 256: 选择乘客的路由
            RouterForwardUtils.startFragmentRouter(
                requireContext(),
                256,
                "选择联系人",
                bundle
            )
        }
        tvAgreement.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("url", getFullPath(ticket.ticketAgreement))
            if (!BtnClickUtils.isFastDoubleClick()) {
                openFragment(
                    requireContext(),
                    WebViewFragment::class.java.name,
                    "购票协议",
                    bundle
                )
            }
        }

        btnPay.setOnClickListener {
            // Checks run in order: agreement, then passengers or quantity, then price. The first
            // one that fails shows a toast and stops the click.
            if (!cb.isChecked) {
                showLongToast("请阅读并同意购票协议")
                return@setOnClickListener
            }
            // Real-name mode needs at least one passenger view. Its count is already kept in step
            // by setPassenger.
            if (ticket.isNeedRealName == "1") {
                if (ll_real_passenger.childCount <= 0) {
                    showLongToast("请添加乘客")
                    return@setOnClickListener
                }
            } else {
                // The count is read from the view again, not taken from the last text change. For
                // example, with allowSingleMaxNum "5", a value of 6 is rejected.
                chosePassengerNum = nv_passenger_num.value
                if (chosePassengerNum <= 0) {
                    showLongToast("请选择数量")
                    return@setOnClickListener
                } else if (chosePassengerNum > ticket.allowSingleMaxNum.toIntSafely()
                ) {
                    showLongToast("数量不能大于${ticket.allowSingleMaxNum}")
                    return@setOnClickListener
                }
            }
            if (productTicket == null) {
                showLongToast("暂时无法购买")
                return@setOnClickListener
            }
            // The null check just above makes the !! hold, because this all runs on the main
            // thread.
            orderRequest(productTicket!!.productSellUuid)
        }
    }

    /**
     * 订单请求
     */
    private fun orderRequest(productSellUuid: String) {
        // 占座人
        val passenger = ArrayList<CommodityOrderRequest.Passenger>()
        // In real-name mode there is one Passenger per child view. Otherwise chosePassengerNum
        // blank entries are sent; for example, a count of 3 gives three passengers with empty
        // uuid, name and phone.
        if (ticket.isNeedRealName == "1") {
            // 需要审核的 选择的占座人为添加的乘客
            for (i in 0 until ll_real_passenger.childCount) {
                val bean =
                    (ll_real_passenger.getChildAt(i) as ItemPassengerView).bean
                passenger.add(
                    CommodityOrderRequest.Passenger(
                        passengerUuid = bean.passengerUuid,
                        passengerName = bean.passengerName,
                        passengerPhone = bean.phoneNumber
                    )
                )
            }
        } else {
            // 不需要审核的 选择的占座人是空
            for (i in 0 until chosePassengerNum) {
                passenger.add(
                    CommodityOrderRequest.Passenger(
                        passengerUuid = "",
                        passengerName = "",
                        passengerPhone = ""
                    )
                )
            }
        }
        // 产品
        val product = ArrayList<CommodityOrderRequest.Product>()

        val productUuid = ticket.productUuid
        // There is always exactly one product entry, built from the product uuid, the chosen sell
        // uuid and the standard uuid.
        val standard = requireArguments().getString("Standard", "")
        product.add(
            CommodityOrderRequest.Product(
                productUuid = productUuid,
                productSellUuid = productSellUuid,
                productStandardUuid = standard
            )
        )

        // Starting this request makes onRequestBegin disable btnPay. The observer or onFail turns
        // it back on.
        commodityOrderPresenter.get(passenger, product)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun passenger(routeData: RouteData) {
        // Only results for route 256 are handled, and empty content is ignored. The parsed list
        // replaces the current passengers rather than adding to them.
        if (routeData.router == 256) {
            if (routeData.content.length > 0) {
                val list =
                    BaseModelApplication.getGson().fromJson<ArrayList<PassengerInfoResponse>>(
                        routeData.content,
                        object : TypeToken<ArrayList<PassengerInfoResponse>>() {}.type
                    )
                passengerList.clear()
                passengerList.addAll(list)
                setPassenger()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun removePassenger(event: RemovePassengerEvent) {
        // The views are rebuilt after each removal, so indices are again 0 to n-1 and later events
        // point at the right entry.
        passengerList.removeAt(event.position)
        setPassenger()
    }

    private fun setPassenger() {
        // All child views are dropped and rebuilt from passengerList, so the list is the single
        // source for the layout.
        ll_real_passenger.removeAllViews()
        passengerList.forEachIndexed { index, bean ->
            val item = ItemPassengerView(requireContext())
            item.setInfo(index, bean)
            ll_real_passenger.addView(item)
        }
        // The count follows the list size. For example, 2 passengers at a unit price of 12.5 show
        // 25.0.
        chosePassengerNum = passengerList.size
        tvAmount.text = calculationPrice(chosePassengerNum)
    }


    /**
     * 乘车总价
     */
    private fun calculationPrice(number: Int): String {
        // sellPrice is held in hundredths and turned into a unit price before multiplying. For
        // example, "1250" gives 12.5, and 3 tickets give 37.5. While productTicket is not set,
        // the shown amount is kept.
        val fare = productTicket
        if (fare == null) {
            // The toast also appears whenever the count changes before a price is loaded.
            showLongToast("暂时无法购买")
            return tvAmount.text.toString()
        }
        return multiply(
            toBigDecimal("${fare.sellPrice.toIntSafely() / 100.0}"),
            toBigDecimal("$number")
        ).toString()
    }

    override fun onRequestBegin(presenter: Any?) {
        // Only the price request shows the loading page. The order request instead blocks repeat
        // taps by disabling pay.
        if (presenter is ProductTicketDatePresenter) {
            showPageLoadingStatus()
        }
        if (presenter is CommodityOrderPresenter) {
            btnPay.isClickable = false
        }
    }

    override fun onRequestFinish(presenter: Any?) = Unit

    /**
     * Each branch undoes what onRequestBegin did for the same presenter. The message is not shown.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        if (presenter is ProductTicketDatePresenter) {
            showPageErrorStatus()
        }
        if (presenter is CommodityOrderPresenter) {
            btnPay.isClickable = true
        }
    }

    /**
     * Only the count is written, which matches the single readInt in the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(chosePassengerNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable needs this CREATOR, and it builds the fragment through the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<BuyVirtuallyContactFragment> {
        override fun createFromParcel(parcel: Parcel): BuyVirtuallyContactFragment {
            return BuyVirtuallyContactFragment(parcel)
        }

        override fun newArray(size: Int): Array<BuyVirtuallyContactFragment?> {
            return arrayOfNulls(size)
        }
    }
}
