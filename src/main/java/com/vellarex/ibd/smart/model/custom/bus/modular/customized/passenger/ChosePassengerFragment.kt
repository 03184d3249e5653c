/*
 * Runs the passenger and payment step for buying tickets on a bus line. It gets the line, the up
 * and down stations, the direction and the chosen shift tickets in one of two ways: as JSON
 * arguments, or from a scan request when a bus plate number is passed. initViewUiByScan fills the
 * layout from these shared fields. fixedCalculatePrice asks the server for a price quote. The buy
 * button checks the passengers, the official letter and the departure time, then goes through
 * agreeThenBuy to gouPiao, which submits the order. Passenger selections come back as EventBus
 * events that rewrite passengerList and the shown total. A successful order opens the order detail
 * screen and posts ClosePayResult, which this fragment also receives and uses to finish itself.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.passenger

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.vellarex.customize.bus.http.bean.ChangelessOrderByRequest
import com.vellarex.customize.bus.http.bean.DynamicCarLinesResponse
import com.vellarex.customize.bus.http.bean.OrderByResponse
import com.vellarex.customize.bus.http.bean.PassengerInfoResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.ScanRequestTicket
import com.vellarex.customize.bus.http.bean.ScanTikesResponse
import com.vellarex.customize.bus.http.bean.ShiftTicketInfo
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.bean.Ticket
import com.vellarex.customize.bus.http.bean.UploadPhotoResponse
import com.vellarex.customize.bus.http.cache.AppConfigCache
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.custom.changeless.ChangelessOrderByPresenter
import com.vellarex.customize.bus.http.presenter.custom.changeless.ScanChangelessPresenter
import com.vellarex.customize.bus.http.presenter.user.UploadPhotoPresenter
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.event.ClosePayResult
import com.vellarex.ibd.base.model.router.RouteData
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.LogUtil
import com.vellarex.ibd.base.model.util.RealPathFromUriUtils
import com.vellarex.ibd.base.model.util.dateFormatDateAndMinute
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.getTimeFromString
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.saveOneBitTwoRound
import com.vellarex.ibd.base.model.util.sp2px
import com.vellarex.ibd.base.model.util.stringReplaceNull
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.webview.WebConfirmFragmentDialog
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.ibd.base.model.weidget.NumericalView
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.AdditionalInfoEvent
import com.vellarex.ibd.smart.model.custom.bus.event.RemovePassengerEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.bean.buildNotRealNamePassengerArray
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.bean.buildRealNamePassengerArray
import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives results from three presenters. All three are created and bound in onCreate and unbound
 * in onDestroy. They share onRequestBegin, onRequestFinish and onFail, which tell the presenters
 * apart by type.
 */
class ChosePassengerFragment : BaseFragment(),
    ChangelessOrderByPresenter.ChangelessOrderByCallback,
    UploadPhotoPresenter.UploadPhotoCallback,
    ScanChangelessPresenter.ScanChangelessCallback {

    private lateinit var changelessOrderByPresenter: ChangelessOrderByPresenter
    /**
     * These lateinit fields are set either in initChildView from arguments or in
     * scanChangelessSuccess. Reading one before that, for example from a listener on the scan
     * path, throws UninitializedPropertyAccessException.
     */
    private lateinit var upStation: Station
    private lateinit var downStation: Station
    private lateinit var lineInfo: DynamicCarLinesResponse
    /**
     * Treated as "1" for up and anything else for down when the ticket explanation is chosen. It
     * defaults to "1" when the argument is missing.
     */
    private lateinit var lineDrivingDirection: String

    /**
     * True only when the app config value customShowAgreementModel is "1". It is set only on the
     * argument path. It chooses between the agreement dialog and the checkbox row in both
     * agreeThenBuy and initViewUiByScan.
     */
    private var customAgreementModel = false

    private lateinit var uploadPhoto: UploadPhotoPresenter

    //扫码
    private lateinit var scanPresenter: ScanChangelessPresenter

    /**
     * Request code matched in onActivityResult to recognise the gallery pick started by the
     * official-letter button.
     */
    private val REQUEST_PICK_IMAGE = 10000
    /**
     * File name returned by the photo upload. While it stays empty, lines with lineClass "2"
     * cannot be bought. It is sent in both the price request and the order request.
     */
    private var officialLetterName = ""

    /**
     * Shift tickets being bought. Their first date is sent in requests, and each ticket's
     * discountPrice is multiplied by the passenger count in totalPrice. The buy check sorts this
     * list in place, so its order can change after the first tap.
     */
    private var choseTicketList = arrayListOf<ShiftTicketInfo>()

    /**
     * Presenters are bound here, before the view exists, so that the scan request made in
     * initChildView can already report back to this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.d("ChangelessDateFragment")
        changelessOrderByPresenter = ChangelessOrderByPresenter()
        changelessOrderByPresenter.bindView(this)

        uploadPhoto = UploadPhotoPresenter()
        uploadPhoto.bindView(this)

        scanPresenter = ScanChangelessPresenter()
        scanPresenter.bindView(this)
        // Paired with the unregister in onDestroy. Until then eventPay, passenger,
        // AaditionalInfoEvent and removePassenger receive events on the main thread.
        EventBus.getDefault().register(this)
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflater is force-unwrapped, so a null inflater throws instead of returning a view.
        return inflater!!.inflate(R.layout.customized_fragment_one_term_passenger, container, false)
    }

    override fun initChildView() {
        // Without arguments neither the scan path nor the argument path can run, so the screen
        // shows a toast and closes.
        if (arguments == null) {
            showLongToast("参数错误，请重新获取线路信息")
            finishThis()
            return
        }
        // A non-empty plate number selects the scan path. On that path the line, stations and the
        // single ticket come from scanChangelessSuccess, which builds the UI itself. The code here
        // then skips parsing, the config lookup and the price quote.
        val busPlateNumber = arguments?.getString("busPlateNumber", "")
        if (!TextUtils.isEmpty(busPlateNumber)) {
            //扫码进入
            scanPresenter.scanChangelessOrderBy(ScanRequestTicket(busPlateNumber!!))
        } else {
            //从参数解析线路信息
            val gson = Gson()
            lineInfo =
                gson.fromJson(arguments?.getString("LineBaseInfo"), DynamicCarLinesResponse::class.java)
            lineDrivingDirection = arguments?.getString("LineDrivingDirection") ?: "1"
            upStation = gson.fromJson(arguments?.getString("UpStation"), Station::class.java)
            downStation = gson.fromJson(arguments?.getString("DownStation"), Station::class.java)
            // The TypeToken keeps the generic list type for Gson, and the parsed list replaces the
            // empty default.
            choseTicketList =
                gson.fromJson(
                    arguments?.getString("LineShiftTicket"),
                    object : TypeToken<List<ShiftTicketInfo>>() {}.type
                )


            customAgreementModel =
                "1" == AppConfigCache.getAppConfigValue("customShowAgreementModel")

            val editText = requireView().findViewById<EditText>(R.id.et_event)
            editText.hint = lineInfo.lineNote

            // Builds the layout first, which sets the counter's maximum and the visible passenger
            // section, and only then asks for a price based on those values.
            initViewUiByScan()

            fixedCalculatePrice()
        }

    }

    override fun initListener() {
        // Each counter change writes the locally computed total and then requests a server quote.
        // On success that quote's realPrice overwrites the same text.
        requireView().findViewById<NumericalView>(R.id.nv_passenger_num).setLisenter(object :
            NumericalView.TextChangedListener {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                requireView().findViewById<TextView>(R.id.tv_money_sum)
                    .setText(stringReplaceNull(totalPrice.toString()))
                fixedCalculatePrice()
            }
        })

        // Opens the passenger picker for the line type. lineClass "3" opens
        // MiddleMorePassengerInfoFragment with the current list. Any other class opens router 256
        // with status 2 and the per-order maximum. Inside this local function, this is the
        // fragment.
        fun choseAdditionalInfo() {
            if (lineInfo.lineClass == "3") {
                //多人乘车信息
                val bundle = Bundle()
                bundle.putString(
                    "data",
                    Gson().toJson(passengerList)
                )
                bundle.putString("lineClass", lineInfo.lineClass)
                // Skips the navigation when BtnClickUtils reports a fast double click.
                if (!BtnClickUtils.isFastDoubleClick()) {
                    openFragment(
                        requireContext(),
                        MiddleMorePassengerInfoFragment::class.java.name,
                        "添加乘车人",
                        bundle
                    )
                }
            } else {
                val bundle = Bundle()
                bundle.putInt("status", 2)
                bundle.putInt(
                    "allowSingleMaxNum",
                    lineInfo.allowSingleMaxNum
                )
                // The fragment's toString is sent as srcFlag, and passenger() accepts router 256
                // results only when their tag equals that same string. Results meant for another
                // instance are ignored.
                bundle.putString("srcFlag", this.toString())
                // The current selection is passed only when there is at least one passenger.
                if (passengerList.size > 0) {
                    bundle.putString(
                        "data", Gson().toJson(
                            passengerList
                        )
                    )
                }
                RouterForwardUtils.startFragmentRouter(requireContext(), 256, "选择联系人", bundle)
            }
        }

        val llRealPassengerAdd = requireView().findViewById<RelativeLayout>(R.id.rl_real_passenger_add)
        llRealPassengerAdd.setOnClickListener { choseAdditionalInfo() }

        //选择公函图片
        var onImageClick: () -> Unit = {
            val intent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(intent, REQUEST_PICK_IMAGE)
        }

        // Starts the gallery pick with REQUEST_PICK_IMAGE. The chosen image is uploaded from
        // onActivityResult.
        val tvOfficialLetter = requireView().findViewById<Button>(R.id.tv_official_letter)
        tvOfficialLetter.setOnClickListener { onImageClick() }

        requireView().findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            // The agreement page opens only when the line has a ticketAgreement value. That value
            // goes through getFullPath before it is passed as the url argument.
            if (lineInfo.ticketAgreement.isNotEmpty()) {
                val path: String = lineInfo.ticketAgreement.getFullPath()
                val bundle = Bundle()
                bundle.putString("url", path)
                if (!BtnClickUtils.isFastDoubleClick()) {
                    openFragment(requireContext(), WebViewFragment::class.java.name, "购票协议", bundle)
                }
            }
        }

        val buyTickets = requireView().findViewById<Button>(R.id.tv_Buy_tickets)
        // Checks run in this order: passenger count or chosen passengers, then the official
        // letter, then the departure time for dispatchType "1", then agreement in agreeThenBuy.
        // The first failing check shows a message and stops the tap.
        buyTickets.setOnClickListener {
            // When no real name is needed the counter value must be between 1 and
            // allowSingleMaxNum inclusive. Otherwise at least one passenger must have been chosen.
            if (lineInfo.isNeedRealName() == 0) {

                //校验票数
                val value: Int = requireView().findViewById<NumericalView>(R.id.nv_passenger_num).getValue()
                if (value < 1) {
                    showLongToast("请选择需要乘车的人数")
                    return@setOnClickListener
                }
                if (value > lineInfo.allowSingleMaxNum) {
                    showLongToast("单次购买人数不能超过" + lineInfo.allowSingleMaxNum.toString() + "人")
                    return@setOnClickListener
                }

            } else {
                if (passengerList.isEmpty()) {
                    showLongToast("请选择联系人")
                    return@setOnClickListener
                }
            }
            // Lines of class "2" need an uploaded official letter first, marked by a non-empty
            // officialLetterName.
            if (lineInfo.lineClass == "2" && officialLetterName.length == 0) {
                showLongToast("请上传公函")
                return@setOnClickListener
            }

            //调度类型为1时校验发车时间
            if (lineInfo.dispatchType.equals("1")) {
                val nowTime = System.currentTimeMillis()
                // Sorting by the parsed date and time puts the earliest departure first. Because
                // the sort happens in place, later requests also take their date from that
                // earliest ticket.
                if (choseTicketList.size > 1) {
                    //排序，选最小的
                    choseTicketList.sortBy {
                        "${it.date} ${it.shiftTime}".getTimeFromString(dateFormatDateAndMinute)
                    }
                }
                // Indexing throws if the ticket list is empty.
                val ticket = choseTicketList[0]
                val ticketTime = "${ticket.date} ${ticket.shiftTime}".getTimeFromString(dateFormatDateAndMinute)
                // Milliseconds until the earliest departure. Less than an hour ahead prompts as
                // near departure, and any negative value prompts as already departed.
                val s =
                    ticketTime - nowTime
                // Example: a departure 30 minutes ahead gives s = 1,800,000, which lies in 0 until
                // 3,600,000, so the near-departure dialog shows. At exactly 3,600,000 or more
                // there is no prompt and the purchase continues. Confirming either dialog calls
                // agreeThenBuy, so the return here only stops the direct path.
                if (s in 0 until 60 * 60 * 1000L) {
                    alertTips("您所购买的班次已临近发车，请确认您已在乘车站附近")
                    return@setOnClickListener
                } else if (s<0){
                    alertTips("您所购买的班次已发车，请确认您已在车辆附近")
                    return@setOnClickListener
                }
            }

            agreeThenBuy()
        }

    }

    /** Places the order once the agreement is accepted: in its dialog (config customShowAgreementModel "1") or by the checkbox. */
    private fun agreeThenBuy() {
            if (customAgreementModel) {
                val newInstance = WebConfirmFragmentDialog.newInstance(lineInfo.ticketAgreement, "购票协议")
                newInstance.setCallback(object : WebConfirmFragmentDialog.Callback {
                    // Only a true result places the order. Any other answer leaves the screen
                    // unchanged.
                    override fun onModelCallback(boolean: Boolean) {
                        if (boolean) {
                            gouPiao()
                        }
                    }
                })
                newInstance.show(childFragmentManager, "agreementDialog")
                return
            }
            // In checkbox mode an unchecked box blocks the order with a toast.
            val isChecked = requireView().findViewById<CheckBox>(R.id.cb_agreement).isChecked
            if (!isChecked) {
                showLongToast("请阅读并同意购票协议")
                return
            }
            gouPiao()
    }

    /**
     * Uses the counter value when no real name is needed, otherwise the number of chosen
     * passengers. It sums discountPrice times that count over every ticket, divides by 100 and
     * rounds with saveOneBitTwoRound. Example: two tickets at 1250 with 3 passengers give 7500,
     * then 75.0.
     */
    private val totalPrice: Double
        get() {
            val passengerInfos = when {
                lineInfo.isNeedRealName() == 0 -> {
                    requireView().findViewById<NumericalView>(R.id.nv_passenger_num).getValue()
                }
                else -> {
                    passengerList.size
                }
            }
            // With no passengers the total is 0.0 and the tickets are not summed.
            if (passengerInfos < 1) return 0.0
            var priceTotal = 0
            for (info in choseTicketList) {
                priceTotal += info.discountPrice * passengerInfos
            }
            return (priceTotal / 100.00).saveOneBitTwoRound()
        }


    /**
     * Builds the same ChangelessOrderByRequest that gouPiao builds, but only asks for a quote. A
     * loading dialog is shown until the response arrives. Success shows the price block with the
     * server's total, discount and real price. Failure hides the block.
     */
    private fun fixedCalculatePrice() {
        //获取乘车人信息
        val buildRealNamePassengerArray = when {
            // isNeedRealName 1 builds the passenger array from passengerList. Every other value
            // builds it from the counter number.
            lineInfo.isNeedRealName() == 1 -> {
                passengerList.buildRealNamePassengerArray()
            }
            else -> {
                requireView().findViewById<NumericalView>(R.id.nv_passenger_num).getValue()
                    .buildNotRealNamePassengerArray()
            }
        }

        val allTickets = arrayListOf<Ticket>()
        for (item in choseTicketList) {
            allTickets.add(Ticket(item.shiftId, item.ticketId, item.directionType))
        }
        // first() throws when choseTicketList is empty. Several fields are sent as empty strings.
        val changelessOrderByRequest = ChangelessOrderByRequest(
            choseTicketList.first().date,
            "",
            downStation.stationName,
            downStation.stationUuid,
            "",
            officialLetterName,
            totalPrice.toString(),
            lineInfo.lineUuid,
            buildRealNamePassengerArray,
            "",
            allTickets,
            lineInfo.ticketType ?: "1",
            upStation.stationName,
            upStation.stationUuid,
            "",
            lineDrivingDirection,
            requireView().findViewById<EditText>(R.id.et_event).text.toString().trim()
        )
        val calculatePriceFixed = changelessOrderByRequest

        buildDialog()
        // Runs in lifecycleScope, so the request is cancelled with the fragment's lifecycle. The
        // dialog is closed before the result is checked.
        lifecycleScope.launch {
            val httpBean = safeRequest { Http.get(fixedCalculatePriceUrl).body(calculatePriceFixed).execute() }
            closedDialog()
            if (httpBean.isSuccessful) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_price_info).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_ticket_price).setText("￥" + httpBean.data?.totalPrice)
                requireView().findViewById<TextView>(R.id.tv_preferential_amount).setText("￥" + httpBean.data?.discountPrice)
                requireView().findViewById<TextView>(R.id.tv_price).setText("￥" + httpBean.data?.realPrice)
                requireView().findViewById<TextView>(R.id.tv_money_sum).setText("￥" + httpBean.data?.realPrice)
            } else {
                //计算失败，恢复布局
                requireView().findViewById<ConstraintLayout>(R.id.cl_price_info).visibility = View.GONE
            }
        }
    }


    /**
     * Submits the order through the presenter with the same field layout as the quote.
     * onRequestBegin shows the submitting dialog, and the result arrives in
     * changelessOrderBySuccess. It is called from agreeThenBuy once the agreement is accepted.
     */
    fun gouPiao() {
        //获取乘车人信息
        val buildRealNamePassengerArray = when {
            lineInfo.isNeedRealName() == 1 -> {
                passengerList.buildRealNamePassengerArray()
            }
            else -> {
                requireView().findViewById<NumericalView>(R.id.nv_passenger_num).getValue().buildNotRealNamePassengerArray()

            }
        }

        val allTickets = arrayListOf<Ticket>()
        for (item in choseTicketList) {
            allTickets.add(Ticket(item.shiftId, item.ticketId, item.directionType))
        }
        val changelessOrderByRequest = ChangelessOrderByRequest(
            choseTicketList.first().date,
            "",
            downStation.stationName,
            downStation.stationUuid,
            "",
            officialLetterName,
            totalPrice.toString(),
            lineInfo.lineUuid,
            buildRealNamePassengerArray,
            "",
            allTickets,
            lineInfo.ticketType ?: "1",
            upStation.stationName,
            upStation.stationUuid,
            "",
            lineDrivingDirection,
            requireView().findViewById<EditText>(R.id.et_event).text.toString().trim()
        )

        changelessOrderByPresenter.changelessOrderBy(changelessOrderByRequest)
    }


    /**
     * A non-cancelable prompt. Confirming goes straight to agreeThenBuy without repeating the
     * buy-button checks, and cancelling does nothing.
     */
    private fun alertTips(msg: String) {
        AlertDialog.Builder(requireContext())
            .setTitle("提示")
            .setMessage(msg)
            .setNegativeButton("取消") { _, _ -> }
            .setPositiveButton("确定") { _, _ ->
                agreeThenBuy()
            }
            .setCancelable(false)
            .show()
    }


    /**
     * Code 0 stores the returned file name, force-unwrapped, for later requests. It then loads the
     * local imagePath into the preview with a placeholder and center crop. Any other code only
     * shows the server message.
     */
    override fun uploadIconSuccess(data: ResultBean<UploadPhotoResponse>) {
        if (data.code == 0) {
            officialLetterName = data.data.fileName!!
            val options = RequestOptions().placeholder(R.mipmap.icon_custom_add).centerCrop()
            requireView().findViewById<ImageView>(R.id.imageView).visibility = View.VISIBLE
            Glide.with(requireContext()).load(imagePath).apply(options)
                .into(requireView().findViewById<ImageView>(R.id.imageView))
        } else {
            showLongToast(data.message)
        }
    }

    //用来记录图片的存储路径
    private var imagePath = ""
    /**
     * For a gallery pick, converts the returned URI to a file path and uploads it with type 1 when
     * the path is non-empty. The path is kept so that uploadIconSuccess can show the preview.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (data != null && data.data != null) {
                imagePath = RealPathFromUriUtils.getRealPathFromUri(context, data.data)
                if (!TextUtils.isEmpty(imagePath)) {
                    //上传图片
                    uploadPhoto.uploadIcon(1, imagePath)
                }
            }
        }
    }

    /**
     * On code 0 the fragment's own arguments bundle is reused with orderUuid and openType "1"
     * added, and the detail screen is opened with it. Posting ClosePayResult also reaches eventPay
     * here, so this fragment finishes after opening the detail screen.
     */
    override fun changelessOrderBySuccess(data: ResultBean<OrderByResponse>) {
        if (data.code == 0) {
            val bundle = arguments
            if (bundle == null) {
                showLongToast("信息错误")
                finishThis()
                return
            }
            bundle.putString("orderUuid", data.data.orderId)
            bundle.putString("openType", "1")
            if (!BtnClickUtils.isFastDoubleClick()) {
                openFragment(requireContext(), OrderDetailManagerFragment::class.java.name, "支付", bundle)
            }
            //关闭支付界面
            EventBus.getDefault().post(ClosePayResult(1))
        } else {
            showLongToast(data.message)
        }
    }

    /**
     * Fills the shared fields from the scan response and appends its single shift ticket to the
     * list, which starts empty on this path. It then builds the UI. A failed code shows the empty
     * page state instead.
     */
    override fun scanChangelessSuccess(data: ResultBean<ScanTikesResponse>) {
        if (data.code == 0) {
            lineInfo = data.data.lineInfo
            choseTicketList.add(data.data.shiftTicket)
            lineDrivingDirection = data.data.direction
            upStation = data.data.firstStation
            downStation = data.data.lastStation
            initViewUiByScan()
        } else {
            showPageEmptyStatus()
        }

    }

    /**
     * Builds the screen in four steps: times by dispatch type, line and station text, the
     * official-letter button, and passenger input by real-name need. Time rows are appended to
     * ll_shift_time without removing earlier rows.
     */
    private fun initViewUiByScan() {
        //第一步：根据调度类型显示日期
        when (lineInfo.dispatchType) {
            "2" -> {
                //按日期显示
                requireView().findViewById<TextView>(R.id.tv_shift_time).text = "乘车日期"
                // Dispatch type "2" adds one row per ticket showing only its date.
                for (item in choseTicketList) {
                    val textView = TextView(requireContext())
                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    textView.text = item.date
                    textView.textSize = sp2px(requireContext(), 8.0f).toFloat()
                    textView.setTextColor(resources.getColor(R.color.black_35))
                    requireView().findViewById<LinearLayout>(R.id.ll_shift_time).addView(textView, layoutParams)
                }
            }
            "3" -> {
                //使用期限
                val ticket = choseTicketList.first()
                requireView().findViewById<TextView>(R.id.tv_shift_time).text = "使用期限："
                val textView = TextView(requireContext())
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Keeps only the text before the first space of each use-time string, so a value
                // made of a date and a time shows just the date.
                val startTime = ticket.startUseTime.split(" ").first()
                val endTime = ticket.endUseTime.split(" ").first()
                textView.text = "$startTime 至 $endTime"
                textView.textSize = sp2px(requireContext(), 8.0f).toFloat()
                textView.setTextColor(resources.getColor(R.color.black_35))
                requireView().findViewById<LinearLayout>(R.id.ll_shift_time).addView(textView, layoutParams)
            }
            else -> {
                //按发车时刻显示
                requireView().findViewById<TextView>(R.id.tv_shift_time).text = "首站发车时刻"
                // Any other dispatch type adds one row per ticket with its date and shift time.
                for (item in choseTicketList) {
                    val textView = TextView(requireContext())
                    textView.setTextColor(resources.getColor(R.color.black_35))
                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    textView.text = "${item.date} ${item.shiftTime}"
                    textView.textSize = sp2px(requireContext(), 8.0f).toFloat()
                    requireView().findViewById<LinearLayout>(R.id.ll_shift_time).addView(textView, layoutParams)
                }
            }
        }


        //第二步：显示线路名称和站点信息及钱
        requireView().findViewById<TextView>(R.id.tv_line_name).text = lineInfo.lineName

        //起始站
        requireView().findViewById<TextView>(R.id.tv_up_bus_station).text = upStation.stationName
        //终点站
        requireView().findViewById<TextView>(R.id.tv_down_bus_station).text = downStation.stationName

        //如果车票说明不为空，显示，如果为空不显示
        val value = if (lineDrivingDirection.toIntSafely(1) == 1) {
            //1-上行 2-下行
            lineInfo.upTicketExplain
        } else {
            // Any direction value other than 1 uses the down explanation. toIntSafely(1) above
            // makes unparsable values count as 1, the up direction.
            lineInfo.downTicketExplain
        }
        // An empty explanation hides the description row.
        if (TextUtils.isEmpty(value)) {
            requireView().findViewById<TextView>(R.id.tv_ticket_description).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_ticket_description).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_ticket_description).text = value
        }

        //第三步：判断线路的类型，显示或隐藏公函上传
        if (lineInfo.lineClass == "2") {
            // Only lineClass "2" shows the official-letter upload button, matching the buy check
            // that requires the letter for that class.
            requireView().findViewById<Button>(R.id.tv_official_letter).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button>(R.id.tv_official_letter).visibility = View.GONE
        }
        //第四步：判断是否实名
        //购票协议文字画笔标志
        requireView().findViewById<TextView>(R.id.tv_agreement).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
        requireView().findViewById<TextView>(R.id.tv_agreement).getPaint().setFlags(Paint.ANTI_ALIAS_FLAG)

        // Without real names, the counter is capped at allowSingleMaxNum and the local total is
        // shown. With real names, the chosen-passenger section is shown instead.
        if (lineInfo.isNeedRealName() == 0) {
            val findViewById = requireView().findViewById<NumericalView>(R.id.nv_passenger_num)
            findViewById.setValueSetting(maxValue = lineInfo.allowSingleMaxNum.toString())
            requireView().findViewById<TextView>(R.id.tv_money_sum).setText(stringReplaceNull(totalPrice.toString()))
            requireView().findViewById<LinearLayout>(R.id.ll_no_auth_passenger).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_auth_passenger).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_no_auth_passenger).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_auth_passenger).visibility = View.VISIBLE
        }
        //协议确认方式
        if (customAgreementModel) {
            // In dialog mode the agreement checkbox row is hidden, because agreeThenBuy uses the
            // dialog instead.
            requireView().findViewById<LinearLayout>(R.id.ll_agreement).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_agreement).visibility = View.VISIBLE
        }

    }

    /**
     * Upload and order submission get their own progress dialogs. Scan requests open none here.
     */
    override fun onRequestBegin(presenter: Any?) {
        if (presenter is UploadPhotoPresenter) {
            buildDialog("提示", "正在上传...")
        } else if (presenter is ChangelessOrderByPresenter) {
            buildDialog("提示", "正在提交订单...")
        }
    }

    /**
     * Closes the dialog after any presenter's request.
     */
    override fun onRequestFinish(presenter: Any?) {
        closedDialog()
    }

    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }


    /**
     * Every ClosePayResult closes this screen, including the one this fragment posts after a
     * successful order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPay(event: ClosePayResult) {
        finishThis()
    }

    /**
     * Selected real-name passengers. The picker events fill it, setPassenger draws it, and
     * totalPrice and the requests read its size and contents.
     */
    private val passengerList = arrayListOf<PassengerInfoResponse>()

    //购票乘车人附加消息选择回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun passenger(routeData: RouteData) {
        // Accepts only contact-picker results for router 256 whose tag matches this fragment's
        // srcFlag and whose content is non-empty. The list is replaced only when parsing gives at
        // least one passenger.
        if (routeData.router == 256
            && routeData.tag == this.toString()
            && routeData.content.isNotEmpty()
        ) {
            val parsePassenger = BaseModelApplication.getGson().fromJson<ArrayList<PassengerInfoResponse>>(
                routeData.content,
                object : TypeToken<ArrayList<PassengerInfoResponse>>() {}.type
            )
            if (parsePassenger != null && parsePassenger.isNotEmpty()) {
                passengerList.clear()
                passengerList.addAll(parsePassenger)
                requireView().findViewById<TextView>(R.id.tv_money_sum).setText(
                    stringReplaceNull(
                        totalPrice.toString()
                    )
                )
                setPassenger()
            }
        }
    }

    //购票乘车人附加消息选择回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun AaditionalInfoEvent(event: AdditionalInfoEvent) {
        // Replaces the whole selection with the single passenger carried by the event, then
        // refreshes the total and the rows.
        passengerList.clear()
        passengerList.add(event.passengerInfo)
        requireView().findViewById<TextView>(R.id.tv_money_sum).setText(
            stringReplaceNull(
                totalPrice.toString()
            )
        )
        setPassenger()
    }

    //移除乘车人回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun removePassenger(event: RemovePassengerEvent) {
        // Uses the index that setPassenger gave each row. An index outside the list throws.
        // Redrawing right after removal renumbers the remaining rows.
        passengerList.removeAt(event.position)
        setPassenger()
        requireView().findViewById<TextView>(R.id.tv_money_sum).setText(
            stringReplaceNull(
                totalPrice.toString()
            )
        )
    }

    /**
     * Clears and redraws every row on each call, so each row's index matches its position in
     * passengerList.
     */
    private fun setPassenger() {
        requireView().findViewById<LinearLayout>(R.id.ll_real_passenger).removeAllViews()
        for ((itemIndex, item) in passengerList.withIndex()) {
            val emptyRealName = ItemPassengerView(requireContext())
            emptyRealName.setInfo(itemIndex, item)
            requireView().findViewById<LinearLayout>(R.id.ll_real_passenger).addView(emptyRealName)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops event delivery before the presenters are unbound, matching the registration and
        // binding in onCreate.
        EventBus.getDefault().unregister(this)
        changelessOrderByPresenter.unBindView()
        uploadPhoto.unBindView()
        scanPresenter.unBindView()
    }
}
