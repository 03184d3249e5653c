/*
 * Collects a delivery request (sender and receiver details, a pickup and drop-off station on one
 * line, a time window and remarks) and submits it. Station choices arrive as DeliveryStation
 * events on the main thread. These fill the place fields and make DeliverLinePresenter load that
 * line's time slots into times. Tapping the time field chains a date picker and a slot dialog,
 * which write "date slot" text that submit later splits back into a start and an end. Both
 * presenters report through BaseCallback, which wraps each request in a loading dialog, and a
 * successful submit opens the orders page and closes this screen.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.delivery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.vellarex.customize.bus.http.presenter.custom.delivery.DeliverLinePresenter
import com.vellarex.customize.bus.http.presenter.custom.delivery.SubmitDeliveryPresenter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.TimePickerHelper
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.DeliveryStation
import com.google.android.material.button.MaterialButton
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the view for both presenters, so their request begin and finish callbacks land here, and
 * as an EventBus subscriber between onCreate and onDestroy.
 */
class DeliveryInfoFragment : BaseFragment(), BaseCallback, AndroidExtensions by AndroidExtensionsImpl() {

    private lateinit var deliverLinePresenter: DeliverLinePresenter
    /**
     * Last station event received. It is set whenever the place fields hold text, because only
     * stationEvent fills them, and submit relies on this when it dereferences it with !!.
     */
    private var deliveryStation: DeliveryStation? = null
    /**
     * Time slots for the current line, each shown as one choice in the slot dialog. An empty list
     * blocks opening the picker.
     */
    private var times = ArrayList<String>()
    private lateinit var submitDeliveryPresenter: SubmitDeliveryPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so station events reach this fragment for
        // its whole lifetime, even while the region picker is on top.
        EventBus.getDefault().register(this)
        deliverLinePresenter = DeliverLinePresenter()
        deliverLinePresenter.bindView(this)
        // On success the slot list is replaced by the response data, and a null or empty response
        // leaves it empty. On failure both place fields are cleared, so the time picker stays
        // blocked until a new station is chosen.
        deliverLinePresenter.observe(this) {
            if (it.code == 0) {
                times.clear()
                if (it.data != null && it.data.isNotEmpty()) {
                    times.addAll(it.data)
                }
            } else {
                val station = deliveryStation
                val view = this
                view.findViewByIdCached<TextView>(R.id.tvSendPlace).text = ""
                view.findViewByIdCached<TextView>(R.id.tvObtainPlace).text = ""
                showLongToast(it.message)
            }
        }
        submitDeliveryPresenter = SubmitDeliveryPresenter()
        submitDeliveryPresenter.bindView(this)
        submitDeliveryPresenter.observe(this) {
            // The result message is toasted in both cases; on success the order page is opened and
            // this screen finishes first.
            if (it.code == 0) {
                RouterForwardUtils.openWebOrNativeAction(
                    context!!,
                    "/native?pagePath=userOrderAction",
                    "我的订单"
                )
                finishThis()
            }
            showLongToast(it.message)
        }
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Assumes the framework always passes a non-null inflater.
        return inflater!!.inflate(R.layout.custom_delivery_info, container, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun stationEvent(event: DeliveryStation) {
        deliveryStation = event
        findViewByIdCached<TextView>(R.id.tvSendPlace).text = event.upStation.stationName
        findViewByIdCached<TextView>(R.id.tvObtainPlace).text = event.downStation.stationName
        // The time text and slots are cleared before the new request, so no slot from a previous
        // line can be picked or submitted while the fetch is pending.
        findViewByIdCached<TextView>(R.id.tvTime).text = ""
        times.clear()
        deliverLinePresenter.get(event.lineUuid)
    }

    override fun initChildView() {
    }

    override fun initListener() {

        findViewByIdCached<TextView>(R.id.tvTime).setOnClickListener {

            // Requires both places and at least one loaded slot; otherwise a hint toast is shown
            // and no picker opens.
            if (findViewByIdCached<TextView>(R.id.tvSendPlace).text.isNullOrEmpty() ||
                findViewByIdCached<TextView>(R.id.tvObtainPlace).text.isNullOrEmpty() ||
                times.size <= 0
            ) {
                showLongToast("请先选择发货地点和收货地点")
                return@setOnClickListener
            }
            // The dialog shows a copy taken at click time, but the chosen index is read back from
            // times, so the two must still match when a slot is tapped.
            val items = times.toTypedArray()


            //选择日期
            TimePickerHelper.showDatePicker(context!!) { _, _, _, date ->

                AlertDialog.Builder(context!!)
                    .setTitle("选择时间")
                    .setSingleChoiceItems(items as Array<CharSequence>, 0) { dialog, p1 ->
                        findViewByIdCached<TextView>(R.id.tvTime).text = date + " " + times[p1]
                        dialog.dismiss()
                    }
                    .show()
            }
        }

        // Both place fields open the same region picker with an empty bundle. Their text is set
        // only by stationEvent, which fills both at once.
        findViewByIdCached<TextView>(R.id.tvSendPlace)
            .setOnClickListener {
                // Ignores rapid repeat taps so the picker is not opened twice.
                if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
                openFragment(
                    context!!, DeliveryRegionFragment::class.java.name, "选择站点",
                    Bundle()
                )
            }
        findViewByIdCached<TextView>(R.id.tvObtainPlace)
            .setOnClickListener {
                if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
                openFragment(
                    context!!, DeliveryRegionFragment::class.java.name, "选择站点",
                    Bundle()
                )
            }

        findViewByIdCached<MaterialButton>(R.id.btnSubmit).setOnClickListener {

            val content = findViewByIdCached<EditText>(R.id.edRemarks).text
            // Fields are checked in a fixed order, and only the first failing one shows its toast
            // before the handler returns. Remarks longer than 50 characters after trimming are
            // rejected.
            if (content.trim().length > 50) {
                showLongToast("物品信息不能超过50个字符")
                return@setOnClickListener
            }
            val sendName = findViewByIdCached<EditText>(R.id.edSendGoods).text.trim().toString()
            if (sendName.isEmpty()) {
                showLongToast("发货人姓名不能为空")
                return@setOnClickListener
            }

            val sendPhone = findViewByIdCached<EditText>(R.id.edSendPhone).text.trim().toString()
            if (sendPhone.isEmpty()) {
                showLongToast("发货人手机号不能为空")
                return@setOnClickListener
            }

            val obtainName = findViewByIdCached<EditText>(R.id.edObtainGoods)
                .text.trim().toString()
            if (obtainName.isEmpty()) {
                showLongToast("收货人姓名不能为空")
                return@setOnClickListener
            }

            val obtainPhone = findViewByIdCached<EditText>(R.id.edObtainPhone)
                .text.trim().toString()
            if (obtainPhone.isEmpty()) {
                showLongToast("收货人手机号不能为空")
                return@setOnClickListener
            }

            val sendPlace = findViewByIdCached<TextView>(R.id.tvSendPlace).text.trim().toString()
            if (sendPlace.isEmpty()) {
                showLongToast("发货点不能为空")
                return@setOnClickListener
            }

            val obtainPlace =
                findViewByIdCached<TextView>(R.id.tvObtainPlace).text.trim().toString()
            if (obtainPlace.isEmpty()) {
                showLongToast("收货点不能为空")
                return@setOnClickListener
            }
            val time = findViewByIdCached<TextView>(R.id.tvTime).text.trim().toString()
            if (time.isEmpty()) {
                showLongToast("送件时间不能为空")
                return@setOnClickListener
            }

            findViewByIdCached<TextView>(R.id.tvTime).text.trim()
            // Splits the "date slot" text on spaces. Only the slot part is then split on "-", so
            // hyphens inside the date do not matter. For "D 08:00-10:00", st is "08:00" and ed is
            // "10:00", sent as "D 08:00" and "D 10:00". A slot without "-" would make stArr[1]
            // fail.
            val arr = findViewByIdCached<TextView>(R.id.tvTime)
                .text.trim().split(" ")

            val stArr = arr[1].split("-")
            val st = stArr[0]
            val ed = stArr[1]
            // Sends station UUIDs and names from the last event rather than the text fields,
            // together with the trimmed text inputs.
            submitDeliveryPresenter.submitDelivery(
                findViewByIdCached<EditText>(R.id.edSendGoods).text.trim().toString(),
                findViewByIdCached<EditText>(R.id.edSendPhone).text.trim().toString(),
                findViewByIdCached<EditText>(R.id.edObtainGoods).text.trim().toString(),
                findViewByIdCached<EditText>(R.id.edObtainPhone).text.trim().toString(),
                deliveryStation!!.lineUuid,
                deliveryStation!!.upStation.stationUuid,
                deliveryStation!!.downStation.stationUuid,
                arr[0] + " " + st,
                arr[0] + " " + ed,
                findViewByIdCached<EditText>(R.id.edRemarks).text.toString().trim(),
                deliveryStation!!.upStation.stationName!!,
                deliveryStation!!.downStation.stationName!!
            )
        }
    }

    override fun onFail(presenter: Any?, msg: String?) {

    }

    /**
     * Each request from either presenter shows the loading dialog until its matching finish
     * callback closes it.
     */
    override fun onRequestBegin(presenter: Any?) {
        buildDialog()
    }

    override fun onRequestFinish(presenter: Any?) {
        closedDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    // Cached view lookup on this fragment's root view
    private inline fun <reified T : View> findViewByIdCached(id: Int): T =
        findViewByIdCached(this, id, T::class.java)

}
