/*
 * Shows a bus card's ride QR code, driven by the integer `btnStatus`, which picks between showing
 * the code and showing one of several blocking status panels. On resume, the login state sets
 * `btnStatus`, and a logged-in user gets a fetch of QR codes through the presenter.
 * `onQrCodeSuccess` maps the server code to a new status, stores the card and the code list, and
 * then renders one code. After rendering, two chained runnables reset the refresh label after 2 s
 * and re-render 30 s later. Card details are fetched on demand by `requestCardInfo`, and
 * `jumpModel` selects which screen opens once they arrive.
 */
package com.vellarex.ibd.smart.model.xian.iccard

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.vellarex.customize.bus.http.bean.BusCardInfoResponse
import com.vellarex.customize.bus.http.bean.QrCodeInfoResponse
import com.vellarex.customize.bus.http.bean.QrCodeResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getBusCardService
import com.vellarex.customize.bus.http.presenter.card.XiAnQrCodePresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.event.UserLoginChangedEvent
import com.vellarex.ibd.base.model.util.BitmapReplaceColorUtils
import com.vellarex.ibd.base.model.util.transferMoneyUnit
import com.vellarex.ibd.base.model.weidget.EncodingHandler
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the view for `XiAnQrCodePresenter`, which reports fetch start, finish, success and
 * failure back through these callbacks.
 */
class XIAnIcCardHomeFragment : BaseFragment(), XiAnQrCodePresenter.QrCodeCallback {

    /**
     * Created and bound in `onCreate`, so every other method may assume it is initialised.
     */
    private lateinit var icCardQrCodePresenter: XiAnQrCodePresenter

    ///<![CDATA[    按钮状态
    /// 0:未登录
    /// 1:显示二维码
    /// 2:余额不足
    /// 3:签约绑定
    /// 4:卡冻结
    /// 5:二维码刷新失败
    /// 6:未开卡
    ///]]>
    private var btnStatus: Int = 0

    /// 用户卡信息
    var cardInfo: BusCardInfoResponse? = null

    /**
     * Holds the codes from the latest successful fetch. It is empty until then, is replaced as a
     * whole on each success, and is cleared in `onDestroy`.
     */
    private val qrCodeList: ArrayList<QrCodeResponse> = arrayListOf()
    /**
     * True only while `onQrCodeSuccess` calls `setQrCode`. If the list just received yields no
     * usable code, the flag stops `setQrCode` from starting another server fetch and looping.
     */
    private var isFromRefetch = false

    /**
     * Size argument handed to `EncodingHandler.createQRCode` for the rendered bitmap.
     */
    private var qrSize = 500

    companion object {
        /**
         * Stores `cardName` under the same key that `getTabName` reads back.
         */
        fun newInstance(cardName: String): XIAnIcCardHomeFragment {
            val args = Bundle()
            args.putString("cardName", cardName)
            val fragment = XIAnIcCardHomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Falls back to the default label when the fragment was built without arguments or without
     * that key.
     */
    override fun getTabName(): String = arguments?.getString("cardName", "公交卡") ?: "公交卡"

    /**
     * Registering here pairs with unregistering in `onDestroy`, so login events can arrive even
     * while the view is gone; the handlers therefore check `view`.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        icCardQrCodePresenter = XiAnQrCodePresenter()
        icCardQrCodePresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        icCardQrCodePresenter.unBindView()
        qrCodeList.clear()
    }

    override fun initRootView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The `!!` throws if the base class passes a null inflater.
        return inflater!!.inflate(R.layout.xa_card_fragment_xian_ic_card, container, false)
    }

    /**
     * `cardInfo` is public and can be set before this runs; otherwise the fixed fallback name is
     * shown until a fetch fills it.
     */
    override fun initChildView() {
        // 资料需要修改颜色 xa_card_icon_information
        val drawable: Drawable? = BitmapReplaceColorUtils.replaceBitmapColorIds(
            this.requireContext(), R.mipmap.xa_card_icon_information,
            R.color.colorPrimary
        )
        // 设置卡名称
        if (cardInfo != null && !cardInfo?.cardName.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.card_tv_card_name).text =
                cardInfo?.cardName
        } else {
            requireView().findViewById<TextView>(R.id.card_tv_card_name).text =
                "电子公交卡"
        }
        requireView().findViewById<ImageView>(R.id.card_iv_information).setImageDrawable(drawable)
    }

    override fun onResume() {
        super.onResume()
        // Reuses the login handler, which ignores the event's contents, so each resume re-reads
        // the login state and refetches codes when logged in.
        onUserLoginEvent(UserLoginChangedEvent(2))
    }

    /**
     * Cancels both pending refresh runnables so no re-render happens while paused; the next
     * `onResume` starts the cycle again through a fresh fetch.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<TextView>(R.id.card_tv_qr_refresh)
            .removeCallbacks(refreshStatusRunnable)
        requireView().findViewById<TextView>(R.id.card_tv_qr_refresh)
            .removeCallbacks(refreshAutoQrRunnable)
    }

    override fun initListener() {
        // 查看卡信息
        requireView().findViewById<TextView>(R.id.card_tv_card_name).setOnClickListener {
            cardInfo()
        }
        requireView().findViewById<TextView>(R.id.card_info_read).setOnClickListener {
            cardInfo()
        }

        requireView().findViewById<Button>(R.id.btnReceiveBusCard).setOnClickListener {
            val obj = Bundle()
            obj.putInt("type",1)
            jump2HomeFragment(this.requireContext(), XiAnOpenCardFragment::class.java.name, "开卡", obj)
        }

        // 状态按钮
        requireView().findViewById<Button>(R.id.card_btn_qr_status).setOnClickListener {
            // Statuses not listed here, such as 1 and 10, fall to the generic unavailable toast.
            when (btnStatus) {
                0 ->
                    UserLoginCache.openLogin(requireContext())

                2 -> {  // 余额不足
                    // With no card loaded yet, `jumpModel` 0 makes `requestCardInfo` open recharge
                    // once the card arrives.
                    if (cardInfo == null) {
                        jumpModel = 0
                        requestCardInfo()
                    } else {
                        jump2HomeFragment(requireContext(), XiAnIcCardRechargeFragment::class.java.name, "充值")
                    }
                }
                3 -> {   // 签约绑定
                    showLongToast("暂时无法使用服务")
                }
                4 -> {   // 冻结卡
                    showLongToast("对不起，卡已冻结暂时无法使用服务")
                }
                5 -> {   // 二维码刷新失败
                    // The status must be set to 1 first, because `getQrCodeFromServer` only
                    // requests when the status is 1; `setQrStatus` then hides the status panel.
                    btnStatus = 1
                    setQrStatus()
                    getQrCodeFromServer()
                }
                6 -> {   // 没有开卡的
                    jump2HomeFragment(requireContext(), XiAnOpenCardFragment::class.java.name, "用户开卡", Bundle().apply { putInt("type", 1) })
                }
                else ->
                    showLongToast("对不起，暂时无法使用服务")
            }
        }
        // 二维码刷新
        requireView().findViewById<TextView>(R.id.card_tv_qr_refresh).setOnClickListener {
            // The label text doubles as a busy flag: taps are ignored while a render is in
            // progress or during the 2 s after one, until `refreshStatusRunnable` restores the
            // idle text.
            if (requireView().findViewById<TextView>(R.id.card_tv_qr_refresh).text.toString() != "正在刷新"
                && requireView().findViewById<TextView>(R.id.card_tv_qr_refresh).text.toString() != "已刷新"
            ) {
                setQrCode()
            }
        }
        // 线上充值与快速充值
        requireView().findViewById<TextView>(R.id.card_li_fast_quick).setOnClickListener {
            if (btnStatus == 0) {
                UserLoginCache.openLogin(requireContext())
            } else {
                if (cardInfo == null) {
                    jumpModel = 2
                    requestCardInfo()
                } else {
                    jump2HomeFragment(requireContext(), XiAnIcCardRechargeFragment::class.java.name, "充值")
                }
            }
        }
    }

    /**
     * Selects the screen opened after `requestCardInfo` succeeds: 1 opens card info, while 0 and 2
     * both open recharge.
     */
    var jumpModel = 0
    /**
     * Logged-out users are sent to login. Otherwise the cached card is passed as JSON to the info
     * screen, or fetched first with `jumpModel` 1.
     */
    private fun cardInfo() {
        if (btnStatus == 0) {
            UserLoginCache.openLogin(requireContext())
        } else {
            if (cardInfo == null) {
                jumpModel = 1
                requestCardInfo()
            } else {
                val obj = Bundle()
                obj.putString("object", Gson().toJson(cardInfo))
                jump2HomeFragment(requireContext(), XiAnIcCardInfoFragment::class.java.name, "电子公交卡", obj)
            }
        }
    }

    // 调用成功
    override fun onQrCodeSuccess(data: ResultBean<QrCodeInfoResponse>) {
        // The result arrives asynchronously and may come after the view has been destroyed.
        if (view == null) return
        // 返回码
        btnStatus = when (data.code) {
            // For example, codes -1 and -4 both become 6, the "no card opened" panel. Code 3
            // becomes 10, which `setQrStatus` shows with the generic unavailable text. Any
            // unlisted code becomes 5, the retry state.
            0 -> 1
            -2 -> 2
            -3 -> 4  // 卡冻结
            -1 ->            // 没有门卡
                6
            -4 -> 6
            3 -> 10
            401 -> 0 // 未登录
            else -> 5
        }
        setQrStatus()
        if (btnStatus == 1) { // 有码
            // The index is reset after the list is replaced, so code selection starts over on the
            // new list.
            qrCodeList.clear()
            cardInfo = data.data.cardInfo
            qrCodeList.addAll(data.data.qrCodeList)
            icCardQrCodePresenter.resetQrIndex()
            isFromRefetch = true
            setQrCode()
            isFromRefetch = false

            requireView().findViewById<TextView>(R.id.card_tv_card_name).text =
                cardInfo!!.cardName
            requireView().findViewById<TextView>(R.id.card_tv_balance).text =
                "余额：" + transferMoneyUnit(cardInfo!!.balance) + "元"
        }

    }

    // 调用失败
    override fun onFail(presenter: Any?, msg: String?) {
        // The toast is shown before the view check, so it appears even if the view is gone.
        showLongToast(msg)
        if (view == null) return
        btnStatus = 5
        setQrStatus()
    }


    // 开始请求
    override fun onRequestBegin(presenter: Any?) {
        // Only requests from the QR presenter toggle the spinner; `requestCardInfo` shows none.
        if (presenter is XiAnQrCodePresenter) {
            view?.findViewById<ProgressBar>(R.id.card_progress_root)?.visibility = View.VISIBLE
        }
    }

    // 请求结束
    override fun onRequestFinish(presenter: Any?) {
        if (presenter is XiAnQrCodePresenter) {
            view?.findViewById<ProgressBar>(R.id.card_progress_root)?.visibility = View.GONE
        }
    }

    // 登录状态变化
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserLoginEvent(event: UserLoginChangedEvent) {
        if (view == null) return
        // Only the login state matters here: logged in means status 1 (try to show a code), and
        // logged out means 0.
        btnStatus = if (UserLoginCache.isLogin()) 1 else 0
        setQrStatus()
        getQrCodeFromServer()
    }

    /**
     * Restores the idle label, which re-enables manual taps, then schedules an automatic re-render
     * 30000 ms later. Combined with the 2000 ms delay in `setQrCode`, a code is re-rendered about
     * every 32 s.
     */
    private val refreshStatusRunnable = Runnable {
        view?.findViewById<TextView>(R.id.card_tv_qr_refresh)
            ?.text = Html.fromHtml("乘车码自动 <font color='#4DB0D0'>刷新</font>")
        view?.findViewById<TextView>(R.id.card_tv_qr_refresh)
            ?.postDelayed(refreshAutoQrRunnable, 30000)
    }

    private val refreshAutoQrRunnable = Runnable {
        setQrCode()
    }

    /**
     * Status 1 hides the whole status panel and returns early, so neither the no-card layout nor
     * the button text is touched in that case.
     */
    private fun setQrStatus() {
        if (btnStatus == 1) {
            requireView().findViewById<RelativeLayout>(R.id.card_rl_qr_status)
                .visibility = View.GONE
            return
        }
        requireView().findViewById<RelativeLayout>(R.id.card_rl_qr_status)
            .visibility = View.VISIBLE
        // The no-card layout is shown only for status 6; every other non-1 status hides it.
        if (btnStatus == 6) {
            requireView().findViewById<ConstraintLayout>(R.id.clNoOpenCard).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.clNoOpenCard).visibility = View.GONE
        }
        when (btnStatus) {
            0 ->
                requireView().findViewById<Button>(R.id.card_btn_qr_status).text =
                    "请登录"
            2 ->
                requireView().findViewById<Button>(R.id.card_btn_qr_status).text =
                    "余额不足请充值"
            3 ->
                requireView().findViewById<Button>(R.id.card_btn_qr_status).text =
                    "请签约绑定免密支付"
            4 ->
                requireView().findViewById<Button>(R.id.card_btn_qr_status).text =
                    "卡已冻结"
            5 ->
                requireView().findViewById<Button>(R.id.card_btn_qr_status).text =
                    "二维码刷新失败，请重新刷新"
            // Status 6 leaves the button text unchanged, because the no-card layout carries that
            // state.
            6 -> {
            }
            else ->
                requireView().findViewById<Button>(R.id.card_btn_qr_status).text =
                    "对不起暂时无法使用服务"
        }
    }

    // 从服务器获取二维码
    private fun getQrCodeFromServer() {
        // No request is made in any other status, which is why callers set status 1 before calling
        // this.
        if (btnStatus == 1) { // 可以显示二维码
            icCardQrCodePresenter.getQrCode()
        }
    }

    //  设置二维码
    private fun setQrCode() {
        // Does nothing unless a code may be shown.
        if (btnStatus == 1) { // 可以显示二维码
            view?.findViewById<TextView>(R.id.card_tv_qr_refresh)?.text =
                "正在刷新"
            // Both pending runnables are removed before rescheduling so that only one timer chain
            // exists at a time.
            view?.findViewById<TextView>(R.id.card_tv_qr_refresh)
                ?.removeCallbacks(refreshStatusRunnable)
            view?.findViewById<TextView>(R.id.card_tv_qr_refresh)
                ?.removeCallbacks(refreshAutoQrRunnable)
            // When the presenter finds no usable code in the list, this returns early and, outside
            // a just-received list, fetches a new one. The label keeps the in-progress text until
            // a later render changes it.
            val qrCodeResponse =
                icCardQrCodePresenter.getQrCodeFromTime(qrCodeList)
                    ?: return run { if (!isFromRefetch) getQrCodeFromServer() }
            view?.findViewById<TextView>(R.id.card_tv_qr_refresh)?.text =
                "已刷新"
            // 显示二维码
            val bitmap: Bitmap? = EncodingHandler.createQRCode(
                qrCodeResponse.qrcodeData,
                qrSize
            )
            requireView().findViewById<ImageView>(R.id.card_iv_qr_code).setImageBitmap(bitmap)
            // After 2000 ms, `refreshStatusRunnable` restores the label and starts the 30 s
            // auto-refresh.
            view?.findViewById<TextView>(R.id.card_tv_qr_refresh)
                ?.postDelayed(refreshStatusRunnable, 2000)
        }
    }

    /// 当前余额
    private fun requestCardInfo() {
        // Runs in the view lifecycle's scope, so the request is cancelled when the view is
        // destroyed; the main dispatcher lets the callbacks touch views directly.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            safeRequest(
                request = {
                    getBusCardService()
                        .xiAnbusIcCardInfo()
                },
                onFail = {
                    showLongToast(it)
                },
                onSuccess = { it, code->
                    if (it.status == "6") {
                        // A card status of "6" shows the no-card layout even though the card data
                        // is still stored and displayed.
                        requireView().findViewById<ConstraintLayout>(R.id.clNoOpenCard).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.clNoOpenCard).visibility = View.GONE
                    }
                    cardInfo = it
                    // 设置卡名称
                    if (cardInfo != null && !cardInfo?.cardName.isNullOrEmpty()) {
                        requireView().findViewById<TextView>(R.id.card_tv_card_name).text =
                            cardInfo?.cardName
                    } else {
                        requireView().findViewById<TextView>(R.id.card_tv_card_name).text =
                            "电子公交卡"
                    }
                    val obj = Bundle()
                    obj.putString("object", Gson().toJson(cardInfo))
                    requireView().findViewById<TextView>(R.id.card_tv_balance).text =
                        "余额：" + transferMoneyUnit(cardInfo!!.balance) + "元"
                    when (jumpModel) {
                        1 -> jump2HomeFragment(
                            requireContext(),
                            XiAnIcCardInfoFragment::class.java.name, "电子公交卡", obj
                        )

                        2 -> jump2HomeFragment(
                            requireContext(),
                            XiAnIcCardRechargeFragment::class.java.name, "充值"
                        )

                        0 -> {
                            jump2HomeFragment(
                                requireContext(),
                                XiAnIcCardRechargeFragment::class.java.name, "充值"
                            )
                        }
                    }
                }
            )
        }
    }
}
