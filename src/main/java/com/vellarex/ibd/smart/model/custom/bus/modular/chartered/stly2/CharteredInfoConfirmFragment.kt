/*
 * Shows a chartered trip for confirmation, submits it as an order and opens payment for it.
 * initChildView decodes the trip and price from JSON arguments and fills in the card, including
 * the station list. initListener wires up the price detail dialog, the submit button and the
 * station toggle. The first submit goes through the order presenter, and an order that returns
 * with isAdvance "0" is kept in charteredOrder and opens payment. Later submits go through the
 * update presenter with that order's id, and a ClosePayResult event closes the screen.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.chartered.stly2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.vellarex.customize.bus.http.bean.CharteredOrder
import com.vellarex.customize.bus.http.bean.PlaceAnOrderPrice
import com.vellarex.customize.bus.http.presenter.custom.chartered.CharteredOrderPresenter
import com.vellarex.customize.bus.http.presenter.custom.chartered.CharteredOrderUpdatePresenter
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.event.ClosePayResult
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.model.pay.home.PayFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the BaseCallback for both presenters, so each presenter's request start, finish and
 * failure arrive in the override methods below.
 */
class CharteredInfoConfirmFragment : BaseFragment(), BaseCallback {

    private lateinit var charteredOrderPresenter: CharteredOrderPresenter
    private lateinit var charteredOrderUpdatePresenter: CharteredOrderUpdatePresenter

    /**
     * Both values are decoded from arguments in initChildView, and the listeners read them, so
     * they must not fire before that has run.
     */
    private lateinit var charteredDataBean: CharteredDataBean
    private lateinit var placeAnOrderPrice: PlaceAnOrderPrice

    /**
     * Stays null until an order result with code 0 and isAdvance "0" arrives. While it is
     * non-null, submit updates this order instead of creating a new one, and onDestroy posts
     * ClosePayResult.
     */
    private var charteredOrder: CharteredOrder? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so eventPay receives ClosePayResult for
        // the fragment's whole lifetime.
        EventBus.getDefault().register(this)

        charteredOrderPresenter = CharteredOrderPresenter()
        charteredOrderPresenter.bindView(this)
        // The server message is toasted for every result, successful or not. With code 0 and
        // isAdvance "0" the order is kept and payment opens. Any other isAdvance posts
        // ClosePayResult, which eventPay turns into closing this screen.
        charteredOrderPresenter.observe(this) {
            if (it.code == 0) {
                if (it.data.isAdvance == "0") {
                    charteredOrder = it.data
                    pay(charteredOrder!!)
                } else {
                    EventBus.getDefault().post(ClosePayResult(1))
                }
            }
            showLongToast(it.message)
        }

        charteredOrderUpdatePresenter = CharteredOrderUpdatePresenter()
        charteredOrderUpdatePresenter.bindView(this)
        charteredOrderUpdatePresenter.observe(this) {
            if (it.code == 0) {
                // Relies on charteredOrder from the earlier order result, since update is only
                // sent while it is non-null.
                pay(charteredOrder!!)
            }
            showLongToast(it.message)
        }
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.custom_fragment_chartered_info_confirm, container, false)
    }

    override fun initChildView() {
        // Both arguments are JSON strings decoded with the application's Gson.
        charteredDataBean = BaseModelApplication.getGson().fromJson(arguments?.getString("charteredDataBean"), CharteredDataBean::class.java)
        placeAnOrderPrice = BaseModelApplication.getGson().fromJson(arguments?.getString("placeAnOrderPrice"), PlaceAnOrderPrice::class.java)

        requireView().findViewById<TextView>(R.id.tvPrice).text = placeAnOrderPrice.sumPrice

        // Loads the car image with its corners rounded by 6 dp converted to pixels.
        Glide.with(context!!).load(getFullPath(charteredDataBean.charterCarType!!.carImg)).apply(RequestOptions().apply(RequestOptions.bitmapTransform(RoundedCorners(dp2px(context!!, 6f).toInt())))).into(requireView().findViewById<ImageView>(R.id.image))

        requireView().findViewById<TextView>(R.id.tvCarType).text = charteredDataBean.charterCarType!!.carTypeName

        requireView().findViewById<TextView>(R.id.tvCarNumber).text = "用车数量：${charteredDataBean.selectCarNumber}"

        requireView().findViewById<TextView>(R.id.tvTime).text = "用车时间：${charteredDataBean.time}"

        requireView().findViewById<TextView>(R.id.tvNumber).text = "乘车人数：${charteredDataBean.rideNumber}"

        requireView().findViewById<EditText>(R.id.edPassenger).requestFocus()

        // With two stations or fewer there are only a start and an end, so the toggle for
        // intermediate stops is hidden. stations must hold at least one entry, because first() and
        // last() below throw on an empty list.
        if (charteredDataBean.stations.size <= 2) {
            requireView().findViewById<CheckBox>(R.id.tvAllStation).visibility = View.GONE
        }

        //起点站
        requireView().findViewById<LinearLayout>(R.id.linearLayout).addView(View.inflate(context!!, R.layout.custom_view_start_station, null).apply {
            findViewById<TextView>(R.id.tvStartStation).text = charteredDataBean.stations.first().name
        })
        //途中站
        if (charteredDataBean.stations.size > 2) {
            // At this point linearLayout holds only the start row, so the intermediate stops go
            // directly after it and the end row is added last.
            isShowWay(requireView().findViewById<CheckBox>(R.id.tvAllStation).isChecked)
        }
        //终点站
        requireView().findViewById<LinearLayout>(R.id.linearLayout).addView(View.inflate(context!!, R.layout.custom_view_end_station, null).apply {
            findViewById<TextView>(R.id.tvEndStation).text = charteredDataBean.stations.last().name
        })
    }

    override fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.llDetail).setOnClickListener {
            // Turns the arrow half a turn while the dialog is open, and dismissing the dialog
            // turns it the remaining 180 degrees back to its starting position.
            anim(0f, 180f)

            AlertDialog.Builder(context!!).setView(View.inflate(context!!, R.layout.custom_view_chartered_detail, null).apply {
                findViewById<TextView>(R.id.tvStartPrice).text = charteredDataBean.charterCarType!!.startPriceDisplay
                // sumMile is divided by 1000 to give kilometres, so 12500 shows as "12.5公里".
                findViewById<TextView>(R.id.tvMileagePrice).text = "${placeAnOrderPrice.sumMile.toDouble() / 1000}公里"
                findViewById<TextView>(R.id.tvSinglePrice).text = charteredDataBean.charterCarType!!.milePriceDisplay
                findViewById<TextView>(R.id.tvTotalPrice).text = "${placeAnOrderPrice.sumPrice}元"
            }).setOnDismissListener { anim(180f, 360f) }.show()
        }

        requireView().findViewById<MaterialButton>(R.id.button).setOnClickListener {
            // Checks run in the order remarks, contact, phone, and the first failure toasts and
            // stops. Remarks of exactly 50 characters after trimming still pass.
            if (requireView().findViewById<EditText>(R.id.edRemarks).text.toString().trim().length > 50) {
                showLongToast("其他说明不能超过50个字符")
                return@setOnClickListener
            }
            if (requireView().findViewById<EditText>(R.id.edPassenger).text.toString().trim().isEmpty()) {
                showLongToast("联系人不能为空")
                return@setOnClickListener
            }
            if (requireView().findViewById<EditText>(R.id.edPhoneNumber).text.toString().trim().isEmpty()) {
                showLongToast("手机号不能为空")
                return@setOnClickListener
            }
            // A checked box gives "1" and an unchecked box gives "0".
            val appointmentType = if (!requireView().findViewById<MaterialCheckBox>(R.id.checkBox).isChecked) "0" else "1"
            // A new order carries the price key, while an update carries the existing order's id
            // instead.
            if (charteredOrder == null) {
                charteredOrderPresenter.order(requireView().findViewById<EditText>(R.id.edPassenger).text.toString().trim(),
                    requireView().findViewById<EditText>(R.id.edPhoneNumber).text.toString().trim(),
                    requireView().findViewById<EditText>(R.id.edRemarks).text.toString().trim(), appointmentType, placeAnOrderPrice.key)
            } else {
                charteredOrderUpdatePresenter.update(requireView().findViewById<EditText>(R.id.edPassenger).text.toString().trim(),
                    requireView().findViewById<EditText>(R.id.edPhoneNumber).text.toString().trim(),
                    requireView().findViewById<EditText>(R.id.edRemarks).text.toString().trim(), appointmentType, charteredOrder!!.orderId)
            }
        }

        requireView().findViewById<CheckBox>(R.id.tvAllStation).setOnClickListener {
            isShowWay(requireView().findViewById<CheckBox>(R.id.tvAllStation).isChecked)
        }
    }

    private fun pay(charteredOrder: CharteredOrder) {
        PayFragment().apply {
            // Not cancelable, so the back key or a tap outside cannot dismiss the payment dialog.
            isCancelable = false
            arguments = Bundle().apply {
                // Charges realCost from the server's order, not the sumPrice shown on this screen.
                putString("amount", charteredOrder.realCost)
                putString("orderId", charteredOrder.orderId)
            }
        }.show(activity!!.supportFragmentManager, "pay_fragment")
    }

    override fun onDestroy() {
        super.onDestroy()
        if (charteredOrder != null) {
            // Posted before unregister, so this fragment is still a subscriber when the event is
            // sent.
            EventBus.getDefault().post(ClosePayResult(1))
        }
        EventBus.getDefault().unregister(this)
    }

    /**
     * Adds or removes the intermediate stops, stations[1] through stations[size-2], between the
     * start and end rows of linearLayout.
     */
    private fun isShowWay(isShow: Boolean) {
        if (isShow) {
            for (index in 1..(charteredDataBean.stations.size - 2)) {
                val view: View = View.inflate(context!!, R.layout.custom_view_way_station, null)
                (view.findViewById<TextView>(R.id.tvWayStation)).text = charteredDataBean.stations.get(index).name
                // With only the start station and earlier stops present, the view is appended.
                // Otherwise it goes before the last child, which is the end station once that has
                // been added.
                when (requireView().findViewById<LinearLayout>(R.id.linearLayout).childCount) {
                    // For example, with four stations and the end row already present, childCount
                    // is 2, so stop 1 goes in at index 1. childCount is then 3, so stop 2 goes in
                    // at index 2, still before the end row.
                    index -> requireView().findViewById<LinearLayout>(R.id.linearLayout).addView(view, requireView().findViewById<LinearLayout>(R.id.linearLayout).childCount)
                    in 2..Int.MAX_VALUE -> requireView().findViewById<LinearLayout>(R.id.linearLayout).addView(view, requireView().findViewById<LinearLayout>(R.id.linearLayout).childCount - 1)
                }
                requireView().findViewById<CheckBox>(R.id.tvAllStation).text = "收起全部站点"
            }
        } else {
            // Removing childCount-2 views from index 1 keeps only the first row (start) and the
            // last row (end), so four rows shrink to two.
            if (requireView().findViewById<LinearLayout>(R.id.linearLayout).childCount > 2) {
                requireView().findViewById<LinearLayout>(R.id.linearLayout).removeViews(1, requireView().findViewById<LinearLayout>(R.id.linearLayout).childCount - 2)
                requireView().findViewById<CheckBox>(R.id.tvAllStation).text = "展开全部站点"
            }
        }
    }

    /**
     * Delivered on the main thread, where finishThis closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPay(event: ClosePayResult) {
        finishThis()
    }

    /**
     * Only the order request shows the loading dialog, and update requests run without it.
     */
    override fun onRequestBegin(presenter: Any?) {
        if (presenter is CharteredOrderPresenter) {
            buildDialog()
        }
    }

    override fun onRequestFinish(presenter: Any?) {
        if (presenter is CharteredOrderPresenter) {
            closedDialog()
        }
    }

    /**
     * Failures from either presenter are shown as a toast.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

    private fun anim(fromDegrees: Float, toDegrees: Float) {
        val mRotateAnimation = RotateAnimation(
            fromDegrees, toDegrees,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f).apply {
            // The rotation runs for 300 ms about the view's centre, and fillAfter keeps the end
            // angle afterwards so the arrow stays turned.
            duration = 300

            fillAfter = true
        }

        requireView().findViewById<AppCompatImageView>(R.id.imageView).startAnimation(mRotateAnimation)
    }
}
