/*
 * Shows one ticket's details with a refreshing QR code, and lets the user refund the ticket, print
 * the code or open the trip view. The ticket comes either as JSON in the arguments or from a
 * lookup by order detail id. Both routes end in setTicketInfo, which lays out the buttons and then
 * asks for a code, through checkTicket the first time and through refreshCode afterwards. The
 * first successful code starts a loop: each finished status check schedules the next one a minute
 * later through handler message 1, and each successful check reloads the ticket and so fetches a
 * fresh code. A refund takes two steps: a fee preview shown in a dialog, then the refund order
 * itself, after which the screen closes on success.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.qrcode

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.vellarex.customize.bus.http.bean.QRCodeRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.TicketCheckEventResponse
import com.vellarex.customize.bus.http.bean.TicketInfoRequest
import com.vellarex.customize.bus.http.bean.TicketRefundInfo
import com.vellarex.customize.bus.http.bean.TicketRefundRequest
import com.vellarex.customize.bus.http.bean.UserTicketsResponse
import com.vellarex.customize.bus.http.cache.AppConfigCache
import com.vellarex.customize.bus.http.presenter.custom.ticket.ORCodePresenter
import com.vellarex.customize.bus.http.presenter.custom.ticket.TicketRefundInfoPresenter
import com.vellarex.customize.bus.http.presenter.custom.ticket.TicketRefundOrderPresenter
import com.vellarex.customize.bus.http.presenter.custom.ticket.TicketStatusPresenter
import com.vellarex.customize.bus.http.presenter.custom.ticket.UserTicketInfoPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.LogUtil
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.getDateFormatDateAndMinute
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.getTimeFromString
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.weidget.EncodingHandler
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.order.ticket.style1.UserTicketView
import com.vellarex.ibd.smart.model.custom.bus.modular.order.trip.UserTripFragment
import com.google.gson.Gson
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl

/**
 * 订单详情
 */
class QRDetailsFragment : BaseFragment(), ORCodePresenter.ORCodeCallback,
    TicketRefundInfoPresenter.TicketRefundInfoCallback, TicketStatusPresenter.TicketStatusCallback,
    TicketRefundOrderPresenter.TicketRefundOrderCallback, AndroidExtensions by AndroidExtensionsImpl() {
    private lateinit var orCodePresenter: ORCodePresenter
    private lateinit var refundInfoPresenter: TicketRefundInfoPresenter
    private lateinit var refundOrderPresenter: TicketRefundOrderPresenter
    /**
     * Null until the JSON argument is parsed or the lookup succeeds, and replaced by each
     * successful reload during polling.
     */
    private var ticketBean: UserTicketsResponse? = null
    private lateinit var ticketInfoPresenter: UserTicketInfoPresenter
    private lateinit var ticketStatusPresenter: TicketStatusPresenter
    /**
     * Copied from the ticket in setTicketInfo and used by every code, status and refund request.
     */
    private var ticketId = ""
    // Set once the first code has started the status polling.
    private var isPolling = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orCodePresenter = ORCodePresenter()
        // Each presenter is bound to this fragment so its results arrive through the callback
        // methods below, and onDestroy unbinds all five.
        orCodePresenter.bindView(this)
        refundInfoPresenter = TicketRefundInfoPresenter()
        refundInfoPresenter.bindView(this)
        refundOrderPresenter = TicketRefundOrderPresenter()
        refundOrderPresenter.bindView(this)
        ticketStatusPresenter = TicketStatusPresenter()
        ticketStatusPresenter.bindView(this)
        ticketInfoPresenter = UserTicketInfoPresenter()
        ticketInfoPresenter.bindView(this)
        // Results from the initial orderDetailUuid lookup and from each reload during polling both
        // land here; a non-zero code or missing data is ignored, which leaves the current ticket
        // on screen.
        ticketInfoPresenter.observe(this) { userTickets ->
            if (userTickets.code == 0 && userTickets.data != null) {
                ticketBean = userTickets.data
                setTicketInfo()
            }
        }
    }

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_details, container, false)
    }

    override fun initChildView() {
        val ticketStr = requireArguments().getString("object", "")
        // Without a serialized ticket the screen starts empty and fills in when the observer in
        // onCreate receives the lookup result.
        if (ticketStr.isNullOrEmpty()) {
            val orderDetailUuid = requireArguments().getString("orderDetailUuid", "")
            ticketInfoPresenter.get(TicketInfoRequest(orderDetailUuid))
        } else {
            ticketBean = Gson().fromJson(ticketStr, UserTicketsResponse::class.java)
            setTicketInfo()
        }
        val isShowScanTrip = AppConfigCache.getAppConfigValue("isShowScanTrip")
        // While the ticket is still loading, ticketType is null, which is not in the set, so the
        // trip button starts hidden until setTicketInfo recomputes it.
        requireView().findViewById<TextView>(R.id.tv_user_trip).visibility =
            if ((ticketBean?.ticketType !in setOf("1", "2") || isShowScanTrip != "1")) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_ticket_cut).setOnClickListener {
            // The code is written into this fragment's own arguments bundle, which is passed on to
            // the print screen together with its other entries.
            val bundle = requireArguments()
            // The tag holds the last code string stored by oRCode; a ticket that got none has no code to print.
            val code = requireView().findViewById<ImageView>(R.id.iv_qr_code).tag as? String ?: return@setOnClickListener showLongToast("车票已失效")
            bundle.putString("QRCode", code)
            val context = requireContext()
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            context.openFragment(QRTicketFragment::class.java.name, "下载车票", bundle)
        }
        requireView().findViewById<TextView>(R.id.tv_back_ticket).setOnClickListener {
            // This only fetches the fee preview; the refund itself is sent from the confirmation
            // dialog in onTicketRefundInfoSuccess.
            refundInfoPresenter.getTicketRefundInfo(TicketRefundRequest(arrayListOf(ticketId)))
        }
        requireView().findViewById<TextView>(R.id.tv_user_trip).setOnClickListener {
            // The trip screen gets the current ticket as JSON under the same key that
            // initChildView reads.
            val bundle = Bundle().also { it.putString("object", Gson().toJson(ticketBean)) }
            val context = requireContext()
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            context.openFragment(UserTripFragment::class.java.name, "行程", bundle)
        }
    }

    private fun setTicketInfo() {
        ticketBean?.let { ticket ->
            ticketId = ticket.ticketId
            requireView().findViewById<UserTicketView>(R.id.view_ticket).setTicketInfo(ticket, -1)
            val lineInfo = ticket.lineTicketInfo
            // Passenger photos apply only to lineClass "4"; when the class matches but no image
            // path is given, the photo view keeps its current visibility.
            if (lineInfo?.lineClass == "4") {
                val passengerImagePath = arguments?.getString("passengerImagePath") ?: ""
                if (!TextUtils.isEmpty(passengerImagePath)) {
                    requireView().findViewById<ImageView>(R.id.tv_passenger_photo).visibility = View.VISIBLE
                    Glide.with(requireContext())
                        .load(passengerImagePath.getFullPath())
                        .apply(RequestOptions().centerCrop())
                        .into(requireView().findViewById(R.id.tv_passenger_photo))
                }
            } else {
                requireView().findViewById<ImageView>(R.id.tv_passenger_photo).visibility = View.GONE
            }
            // An isRefund of "0" hides the refund button, and any other value, null included,
            // shows it.
            if (ticket.isRefund == "0") {
                requireView().findViewById<TextView>(R.id.tv_back_ticket).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_back_ticket).visibility = View.VISIBLE
            }
            // Ticket types 30 and 33 and line type 5001 hide both the trip and print buttons,
            // whatever the status.
            if (ticket.ticketType == "30" || ticket.ticketType == "33" || (lineInfo?.lineType == "5001")) {
                requireView().findViewById<TextView>(R.id.tv_user_trip).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_ticket_cut).visibility = View.GONE
            } else if (arrayOf("1", "4", "5", "12", "13").contains(ticket.ticketStatus)) {
                requireView().findViewById<TextView>(R.id.tv_user_trip).visibility =
                    if (ticket.ticketType !in setOf("1", "2") || AppConfigCache.getAppConfigValue("isShowScanTrip") != "1") View.GONE else View.VISIBLE
                if (ticket.ticketType == "2") {
                    requireView().findViewById<TextView>(R.id.tv_ticket_cut).visibility = View.VISIBLE
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_user_trip).visibility = View.GONE
            }
            // The first layout goes through checkTicket and its possible reminder dialog; once
            // polling has started, reloads go straight to a new code.
            if (isPolling) refreshCode(ticket) else checkTicket(ticket)
        }
    }

    /**
     * 校验距离发车时间是否大于提醒时间
     */
    private fun checkTicket(ticket: UserTicketsResponse) {
        // The config value is compared with diffTime in seconds, and a missing value gives 0,
        // which turns the reminder off.
        val aheadRemindTime = (AppConfigCache.getAppConfigValue("temTicketShowRemind")?.toIntSafely()) ?: 0
        if (ticket.ticketType == "1" && aheadRemindTime != 0) {
            val useTime = getTimeFromString("${ticket.useDate} ${ticket.useTime}", getDateFormatDateAndMinute())
            val diffTime = (useTime - System.currentTimeMillis()) / 1000
            // Example: with 1800 configured and departure 45 minutes away, diffTime is 2700, which
            // is above 1800, so the dialog says 30 minutes and the code is fetched only after the
            // user confirms; a departure already past gives a negative diffTime and goes straight
            // to refreshCode.
            if (diffTime > aheadRemindTime) {
                AlertDialog.Builder(requireContext())
                    .setTitle("提示")
                    .setMessage("您好，当前车票距离发车时间大于${aheadRemindTime / 60}分钟！")
                    .setPositiveButton("确定") { _, _ -> refreshCode(ticket) }
                    .setCancelable(false)
                    .show()
            } else {
                refreshCode(ticket)
            }
        } else {
            refreshCode(ticket)
        }
    }

    private fun refreshCode(ticket: UserTicketsResponse) {
        // Only statuses 1, 12 and 13 get a code; other statuses show the expired label and send no
        // request, so the QR image and its tag keep whatever they held.
        if (ticket.ticketStatus == "1" || ticket.ticketStatus == "12" || ticket.ticketStatus == "13") {
            orCodePresenter.getORCode(QRCodeRequest(ticketId))
            // The listener is set again on every call and replaces the previous one, so repeated
            // reloads do not stack handlers.
            requireView().findViewById<TextView>(R.id.refresh).setOnClickListener {
                requireView().findViewById<TextView>(R.id.refresh).text = "正在刷新..."
                // Stays disabled until message 2 arrives, 6 seconds after a successful refresh or at once on failure.
                requireView().findViewById<TextView>(R.id.refresh).isEnabled = false
                orCodePresenter.getORCode(QRCodeRequest(ticketId))
            }
        } else {
            requireView().findViewById<TextView>(R.id.refresh).text = "已失效"
        }
    }

    private fun refreshQRCodeStatus() {
        ticketStatusPresenter.getTicketStatus(TicketInfoRequest(ticketId))
    }

    /**
     * A non-zero code leaves the previous image and tag untouched and re-enables the refresh button.
     */
    override fun oRCode(data: ResultBean<String>) {
        if (data.code == 0) {
            requireView().findViewById<ImageView>(R.id.iv_qr_code).tag = data.data
            // The bitmap is built locally from the returned string, with its size taken from 300
            // dp converted to pixels.
            val bitmap = EncodingHandler.createQRCode(data.data, dp2px(requireContext(), 300f).toInt())
            requireView().findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(bitmap)
            requireView().findViewById<TextView>(R.id.refresh).text = "二维码已刷新"
            // The first new code starts the status check, whose finish schedules each next poll.
            handler.sendEmptyMessageDelayed(2, 6000)
            if (!isPolling) {
                isPolling = true
                refreshQRCodeStatus()
            }
        } else {
            handler.sendEmptyMessage(2)
        }
    }

    override fun onRequestBegin(presenter: Any?) {
        // Only the two refund presenters show the progress dialog; code and status requests run
        // without one.
        when (presenter) {
            is TicketRefundInfoPresenter, is TicketRefundOrderPresenter -> buildDialog()
        }
    }

    override fun onRequestFinish(presenter: Any?) {
        when (presenter) {
            is TicketRefundInfoPresenter, is TicketRefundOrderPresenter -> closedDialog()
        }
        when (presenter) {
            is TicketStatusPresenter -> {
                // Each time the status presenter reports a finished request, the next check is
                // queued 60 seconds later, and onDestroy clears the queue to end the loop.
                handler.sendEmptyMessageDelayed(1, 60000)
            }
        }
    }

    override fun ticketStatus(data: ResultBean<TicketCheckEventResponse>) {
        if (data.code == 0 && data.data != null) {
            // A successful check reloads the ticket, which reruns setTicketInfo and refreshCode,
            // so the code is fetched again.
            ticketInfoPresenter.get(TicketInfoRequest(data.data.ticketUuid))
        }
    }

    override fun onFail(presenter: Any?, msg: String?) {
        LogUtil.i(msg ?: "")
        // Only code failures get a response on screen here, which re-enables the refresh button;
        // other failures are only logged.
        if (presenter is ORCodePresenter) handler.sendEmptyMessage(2)
    }

    // 1: 轮询车票状态; 2: 恢复刷新按钮
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Starts the next status check, whose finish queues another message 1 through
                // onRequestFinish.
                1 -> refreshQRCodeStatus()
                2 -> {
                    requireView().findViewById<TextView>(R.id.refresh).isEnabled = true
                    requireView().findViewById<TextView>(R.id.refresh).text = "点击刷新"
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending polls and button resets are dropped first, so no queued message reaches
        // requireView after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
        orCodePresenter.unBindView()
        refundOrderPresenter.unBindView()
        refundInfoPresenter.unBindView()
        ticketStatusPresenter.unBindView()
        ticketInfoPresenter.unBindView()
    }

    override fun onTicketRefundOrderSuccess(data: ResultBean<String>) {
        // The server message is shown whether or not the refund succeeded, and only code 0 closes
        // the screen.
        showLongToast(data.message)
        if (data.code == 0) {
            finishThis()
        }
    }

    override fun onTicketRefundInfoSuccess(data: ResultBean<TicketRefundInfo>) {
        if (data.code == 0) {
            // Ticket price, fee and refund amount are shown in red, with the refund notes below
            // them in normal text.
            val msg = Html.fromHtml(
                "<font color='#FF0000'>车票总价：${data.data.ticketPrice}<br>预计手续费：${data.data.freePrice}<br>预计退款：${data.data.returnPrice}</font><br>退款说明：${data.data.returnSection}"
            )
            // Confirming sends the refund order for the current ticketId, and cancelling only
            // closes the dialog.
            AlertDialog.Builder(requireContext()).setTitle("是否确认退款")
                .setMessage(msg)
                .setPositiveButton("确认退票") { _, _ ->
                    refundOrderPresenter.getTicketRefundOrder(TicketRefundRequest(arrayListOf(ticketId)))
                }
                .setNegativeButton("取消", null)
                .create().show()
        } else {
            showLongToast(data.message)
        }
    }
}
