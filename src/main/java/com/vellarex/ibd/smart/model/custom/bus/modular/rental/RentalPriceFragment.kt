/*
 * Shows a rental-car booking summary, fetches a price estimate for it and turns it into an order.
 * Fragment arguments supply the car type, station, start and end times and user details.
 * initChildView reads them and uses the price presenter created in onCreate, so that presenter
 * must already be bound. A price reply fills rentalPrice and the price views. The commit button
 * builds an order from that price and the displayed name and phone. A successful order reply
 * stores orderInfo and moves on to payment.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.rental

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.vellarex.customize.bus.http.bean.OrderByResponse
import com.vellarex.customize.bus.http.bean.RentalCarOrder
import com.vellarex.customize.bus.http.bean.RentalCarType
import com.vellarex.customize.bus.http.bean.RentalPrice
import com.vellarex.customize.bus.http.bean.RentalPriceRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.StationArray
import com.vellarex.customize.bus.http.http.busCardBaseUrl
import com.vellarex.customize.bus.http.presenter.custom.rental.RentalOrderPresenter
import com.vellarex.customize.bus.http.presenter.custom.rental.RentalPricePresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.event.ClosePayResult
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus

class RentalPriceFragment : BaseFragment(), RentalOrderPresenter.RentalCarInfoCallback,
    RentalPricePresenter.RentalCarInfoCallback {

    private lateinit var carInfo: RentalCarType
    private lateinit var station: PoiInfo
    private lateinit var startTime: String
    private lateinit var endTime: String
    /**
     * Stays null until an order reply with code 0 arrives. Once it is set, the commit button goes
     * straight to payment instead of creating another order.
     */
    private var orderInfo: OrderByResponse? = null
    /**
     * Stays null until a price reply with code 0 arrives. Until then an order is sent with empty
     * estimate, deposit and original price.
     */
    private var rentalPrice: RentalPrice? = null

    private lateinit var rentalOrderPresenter: RentalOrderPresenter
    private lateinit var rentalPricePresenter: RentalPricePresenter


    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.custom_fragment_rental_price, container, false)
    }

    override fun initChildView() {
        // requireArguments throws if the fragment has no arguments. The car type and the station's
        // name are needed before anything else runs.
        carInfo = requireArguments().getSerializable("RentalCarType") as RentalCarType
        station = PoiInfo(requireArguments().getString("station_name"))
        // A missing "arg1" becomes an empty string. That value is displayed and sent in both the
        // price request and the order, and "arg2" below is handled the same way.
        startTime = if (arguments?.getString("arg1") != null) {
            arguments?.getString("arg1")!!
        } else {
            ""
        }
        endTime = if (arguments?.getString("arg2") != null) {
            arguments?.getString("arg2")!!
        } else {
            ""
        }

        rentalPricePresenter.getRentalPrice(
            RentalPriceRequest(
                startTime,
                endTime,
                carInfo.carType
            )
        )
        // The image field is comma-separated, but only its first entry is loaded. For example,
        // "a.png,b.png" shows a.png.
        createViewPager(carInfo.carImg.split(",").toMutableList())

        requireView()!!.findViewById<TextView>(R.id.tv_start_time).text = startTime
        requireView()!!.findViewById<TextView>(R.id.tv_end_time).text = endTime
        requireView()!!.findViewById<TextView>(R.id.tv_car_name).text = carInfo.carTypeName
        requireView()!!.findViewById<TextView>(R.id.tv_station).text = station.name
        // These TextViews also supply the name and phone in the order request. Whatever they show
        // is what gets sent, and an absent argument yields an empty string.
        requireView()!!.findViewById<TextView>(R.id.tv_user_name).text =
            arguments?.getString("userName", "")
        requireView()!!.findViewById<TextView>(R.id.tv_user_phone).text =
            arguments?.getString("userPhone1", "")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rentalOrderPresenter = RentalOrderPresenter()
        // Both presenters report back to this fragment through its callbacks until onDestroy
        // unbinds them.
        rentalOrderPresenter.bindView(this)
        rentalPricePresenter = RentalPricePresenter()
        rentalPricePresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        rentalOrderPresenter.unBindView()
        rentalPricePresenter.unBindView()
    }

    override fun onOrderSuccess(data: ResultBean<OrderByResponse>) {
        // Only code 0 counts as success. Any other code shows the server message and leaves
        // orderInfo null, so the next click tries to create the order again.
        if (data.code == 0) {
            orderInfo = data.data
            orderPay()
        } else {
            showLongToast(data.message)
        }
    }

    /**
     * Does nothing while orderInfo is null. Otherwise it opens the order detail screen with the
     * order id and openType "1".
     */
    fun orderPay() {
        orderInfo?.let {
            val bundle = Bundle()
            bundle.putString("orderUuid", it.orderId)
            bundle.putString("openType","1")
            val context = requireContext()
            // The double-click guard only skips opening the detail screen. The ClosePayResult
            // event and finishThis still run either way.
            if (!BtnClickUtils.isFastDoubleClick()) {
                openFragment(
                    context,
                    OrderDetailManagerFragment::class.java.name,
                    "支付",
                    bundle
                )
            }
            //关闭当前页面
            EventBus.getDefault().post(ClosePayResult(1))
            finishThis()
        }
    }

    override fun onPriceInfoSuccess(data: ResultBean<RentalPrice>) {
        if (data.code == 0) {
            rentalPrice = data.data
            // Each value is shown with a unit suffix appended, so an estimate of "300" reads
            // "300元". A non-zero code leaves these views and rentalPrice unchanged without any
            // message.
            requireView()!!.findViewById<TextView>(R.id.tv_sum_price).text = data.data.estimate+"元"
            requireView()!!.findViewById<TextView>(R.id.tv_digt_price).text = data.data.deposit+"元"
            requireView()!!.findViewById<TextView>(R.id.tv_current_date).text = data.data.dateNum+"天"
        }
    }

    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

    /**
     * Only the order request shows the loading dialog. The price request runs without it.
     */
    override fun onRequestBegin(presenter: Any?) {
        if (presenter is RentalOrderPresenter)
            buildDialog()
    }

    override fun onRequestFinish(presenter: Any?) {
        if (presenter is RentalOrderPresenter)
            closedDialog()
    }

    override fun initListener() {
        requireView()!!.findViewById<Button>(R.id.commit_btn).setOnClickListener {
            // A null orderInfo means no order has succeeded yet, so a new one is built. It uses
            // the single station from the arguments with type "1" and the times as received.
            if (orderInfo == null) {
                val stations = arrayListOf(
                    StationArray(
                        station.lat.toString(),
                        station.lng.toString(),
                        "1",
                        station.name,
                        station.adress
                    )
                )
                val rentInfo = RentalCarOrder(
                    carInfo.carType,
                    startTime,
                    endTime,
                    stations,
                    rentalPrice?.estimate ?: "",
                    rentalPrice?.deposit ?: "",
                    rentalPrice?.oriPrice ?: "",
                    requireView()!!.findViewById<TextView>(R.id.tv_user_name).text.toString(),
                    requireView()!!.findViewById<TextView>(R.id.tv_user_phone).text.toString()
                )
                rentalOrderPresenter.getRentalOrder(rentInfo)
            } else {
                orderPay()
            }
        }
    }

    /**
     * Loads only the first image, prefixed with busCardBaseUrl, into one ImageView. Nothing is
     * paged.
     */
    private fun createViewPager(data: MutableList<String>) {
        Glide.with(requireContext()).load(busCardBaseUrl + data[0])
            .into(requireView()!!.findViewById<ImageView>(R.id.tv_car_image))
    }

}
