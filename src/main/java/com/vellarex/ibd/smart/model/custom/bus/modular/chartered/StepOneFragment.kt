/*
 * Collects the first step of a chartered-bus booking: a start point, optional middle stops, an end
 * point, a vehicle type, one of two booking modes, a return option and the times, then packs them
 * into a PriceBudgetRequest serialized as JSON for StepTwoFragment. Location picks open
 * PoiSearchFragment, and their results come back as SearchPoiEvent over EventBus; the chosen
 * PoiInfo is stored in each station view's tag. The vehicle list comes from CarTypePresenter and
 * is shown in a single-choice dialog. The next button reads everything back from the views, checks
 * each required field in turn, and then builds the request.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.chartered

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.children

import com.vellarex.customize.bus.http.bean.PriceBudget
import com.vellarex.customize.bus.http.bean.PriceBudgetRequest
import com.vellarex.customize.bus.http.bean.RentalCarType
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.StationArray
import com.vellarex.customize.bus.http.presenter.custom.chartered.TripCharteredCarPresenter
import com.vellarex.customize.bus.http.presenter.custom.home.CarTypePresenter
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.poi.PoiSearchFragment
import com.vellarex.ibd.base.model.poi.event.SearchPoiEvent
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.TimePickerHelper
import com.vellarex.ibd.base.model.util.checkDateIsOverStart
import com.vellarex.ibd.base.model.util.dateDifferenceValue
import com.vellarex.ibd.base.model.util.dateFormatDate
import com.vellarex.ibd.base.model.util.dateFormatDateAndMinute
import com.vellarex.ibd.base.model.util.getTimeFromString
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.CloseCharteredCarEvent
import com.google.gson.Gson

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives callbacks from both presenters, which are bound in onCreate and unbound in onDestroy.
 */
class StepOneFragment : BaseFragment(), TripCharteredCarPresenter.TripCharteredCarCallback,
    CarTypePresenter.CarTypeCallback {
    private lateinit var tripCharteredCarPresenter: TripCharteredCarPresenter
    private lateinit var carTypePresenter: CarTypePresenter

    /**
     * These three ids are sent as "posMode" to the search screen and compared with
     * SearchPoiEvent.type. That is how searchLineResult decides whether a result fills the start,
     * the end or a new middle stop, so the three values must stay distinct.
     */
    private val poiStartId = 337;
    private val poiEndId = 1298;
    private val poiMiddleId = 1808;

    /**
     * The value is sent as the mode field of the request. Mode 1 also shows the day-range panel
     * and makes the time pickers choose only a time.
     */
    private var charteredCarType: Int = 0 //0时点时按，1包天
    private var carType: RentalCarType? = null //车型类
    /**
     * This flag is inverted: 0 means a return trip is wanted and 1 means it is not. It is passed
     * to the request in this form.
     */
    private var isReturn = 0//是否返程 0是 1否
    private var cardName: String? = null //车牌号
    /**
     * Set only when a valid end date is picked in mode 1, as the absolute day difference. It is
     * sent as intervalTime only in mode 1; mode 0 always sends "1".
     */
    private var timeInterval: Int = 1 //时间间隔,默认1，包天时有效

    /**
     * Assigned only in the next-button handler, so any code that reads it must run after that
     * handler.
     */
    private lateinit var request: PriceBudgetRequest //生成的预算请求类


    /**
     * Registering here, before any view exists, means a late event could still reach the
     * subscribers. The subscribers call requireView, which throws if no view is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        tripCharteredCarPresenter = TripCharteredCarPresenter()
        tripCharteredCarPresenter.bindView(this)
        carTypePresenter = CarTypePresenter()
        carTypePresenter.bindView(this)
    }

    /**
     * Reverses every registration made in onCreate, so the presenters stop calling back into this
     * fragment once it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        tripCharteredCarPresenter.unBindView()
        carTypePresenter.unBindView()
    }

    companion object {
        /**
         * 初始化获取fragment
         * @param cardName 车牌号
         * @param cardId 车辆Id
         * @param carType 车辆类型
         */
        fun newInstance(cardName: String, cardId: String, carType: String) =
            StepOneFragment().apply {
                // The vehicle type arrives as a JSON string under "carType", and initChildView
                // parses it. cardName also becomes the tab name.
                tabName = cardName
                arguments = Bundle().apply {
                    putString("cardName", cardName)
                    putString("cardId", cardId)
                    putString("carType", carType)
                }
            }
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.fragment_chartered_car_step_one_new, container, false);
    }

    /**
     * Gson returns null for a missing "carType" string, which leaves carType null. The next button
     * then refuses to continue until a type is picked from the dialog.
     */
    override fun initChildView() {
        val gson: Gson = BaseModelApplication.getGson()
        carType = gson.fromJson(arguments?.getString("carType"), RentalCarType::class.java)
        requireView().findViewById<TextView>(R.id.car_type_tv).text = carType?.carTypeName
    }


    /**
     * Every handler looks its views up again with requireView, so this must run only after the
     * root view exists.
     */
    override fun initListener() {
        //时间类型切换
        requireView().findViewById<RadioGroup>(R.id.chartered_car_type_rg)
            .setOnCheckedChangeListener { group, checkedId ->
                if (checkedId == R.id.left_rb) {
                    // Mode 0 hides the day-range panel, and the checked button gets the larger,
                    // bold text.
                    requireView().findViewById<ConstraintLayout>(R.id.time_loop_cl).visibility =
                        View.GONE
                    charteredCarType = 0;
                    requireView().findViewById<RadioButton>(R.id.left_rb).textSize = 16F
                    requireView().findViewById<RadioButton>(R.id.right_rb).textSize = 14F
                    requireView().findViewById<RadioButton>(R.id.left_rb).paint.isFakeBoldText =
                        true
                    requireView().findViewById<RadioButton>(R.id.right_rb).paint.isFakeBoldText =
                        false
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.time_loop_cl).visibility =
                        View.VISIBLE
                    charteredCarType = 1;
                    requireView().findViewById<RadioButton>(R.id.right_rb).textSize = 16F
                    requireView().findViewById<RadioButton>(R.id.left_rb).textSize = 14F
                    requireView().findViewById<RadioButton>(R.id.right_rb).paint.isFakeBoldText =
                        true
                    requireView().findViewById<RadioButton>(R.id.left_rb).paint.isFakeBoldText =
                        false
                }
                //清空开始时间、结束时间
                requireView().findViewById<TextView>(R.id.time_start_tv).text = null
                // Times are cleared on every mode change because the formats differ. Mode 0 stores
                // "date time", while mode 1 stores only the time and takes the date from the
                // day-range panel. A value left over from one mode would be joined wrongly in the
                // other.
                requireView().findViewById<TextView>(R.id.time_end_tv).text = null
            }
        // Set after the listener is attached, so the state change runs through the listener and
        // sets the mode and styling.
        requireView().findViewById<RadioButton>(R.id.left_rb).isChecked = true

        //车型点击事件
        requireView().findViewById<TextView>(R.id.car_type_tv).setOnClickListener {
            // Only requests the list; the selection dialog is built later in carTypeSuccess.
            carTypePresenter.getCarType()
        }

        //出发点点击事件
        requireView().findViewById<TextView>(R.id.start_station_tv).setOnClickListener {
            val mBundle = Bundle()
            mBundle.putInt("posMode", poiStartId)
            // A rapid second tap is dropped before a second search screen can be opened.
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            openFragment(
                requireContext(),
                PoiSearchFragment::class.java.name,
                "选择地点",
                mBundle
            )
        }

        //目的点点击事件
        requireView().findViewById<TextView>(R.id.end_station_tv).setOnClickListener {
            val mBundle = Bundle()
            mBundle.putInt("posMode", poiEndId)
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            openFragment(
                requireContext(),
                PoiSearchFragment::class.java.name,
                "选择地点",
                mBundle
            )
        }

        //中间点点击事件
        requireView().findViewById<ImageButton>(R.id.tv_order_status).setOnClickListener {
            // A middle stop cannot be added until the start tag holds a PoiInfo, and that tag is
            // set only by searchLineResult.
            if (requireView().findViewById<TextView>(R.id.start_station_tv).tag == null) {
                showLongToast("请先添加出发地点")
                return@setOnClickListener
            }
            val mBundle = Bundle()
            mBundle.putInt("posMode", poiMiddleId)
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            openFragment(
                requireContext(),
                PoiSearchFragment::class.java.name,
                "选择地点",
                mBundle
            )
        }

        //是否返程选项
        requireView().findViewById<SwitchCompat>(R.id.car_return_rg)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // Turning the return switch on shows the end-time group. Turning it off hides
                    // it, and the next button then skips every end-time check.
                    isReturn = 0;
                    requireView().findViewById<Group>(R.id.time_end_group).visibility = View.VISIBLE
                } else {
                    isReturn = 1;
                    requireView().findViewById<Group>(R.id.time_end_group).visibility = View.GONE
                }
            }
        // Checked after the listener is attached so the initial state goes through the handler:
        // isReturn becomes 0 and the end group is shown.
        requireView().findViewById<SwitchCompat>(R.id.car_return_rg).isChecked = true


        //开始日期点击事件
        requireView().findViewById<LinearLayout>(R.id.lin_start).setOnClickListener {
            // The date text doubles as the "start chosen" marker. The end-date handler and the
            // next button both test it against empty text and the placeholder "开始日期".
            TimePickerHelper.showDatePicker(requireContext()) { year, month, day, dateStr ->
                requireView().findViewById<TextView>(R.id.time_start_date_tv).text = dateStr
                requireView().findViewById<TextView>(R.id.time_start_date_sub).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.time_start_date_sub).text = "开始"
            }
        }
        //结束日期点击事件
        requireView().findViewById<LinearLayout>(R.id.lin_end).setOnClickListener {
            // The end date is compared with the start, so a start date must exist first.
            if (TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.time_start_date_tv).text.toString())
                || requireView().findViewById<TextView>(R.id.time_start_date_tv).text.toString()
                    .equals("开始日期")
            ) {
                showLongToast("请先选择开始日期")
                return@setOnClickListener
            }
            TimePickerHelper.showDatePicker(requireContext()) { year, month, day, dateStr ->
                val startTime =
                    requireView().findViewById<TextView>(R.id.time_start_date_tv).text.toString()
                // Both dates are parsed with dateFormatDate. Only when the end is not before the
                // start is the end stored, the day count shown, and the end subtitle made visible.
                if (checkDateIsOverStart(startTime, dateStr, dateFormatDate)) {
                    requireView().findViewById<TextView>(R.id.time_end_date_tv).text = dateStr
                    requireView().findViewById<TextView>(R.id.time_duration).text =
                        "共" + dateDifferenceValue(
                            requireView().findViewById<TextView>(R.id.time_start_date_tv).text.toString(),
                            dateStr, dateFormatDate
                        ) + "天"
                    //显示结束时间
                    requireView().findViewById<TextView>(R.id.time_end_date_sub).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.time_end_date_sub).text = "结束"
                    // This calls dateDifferenceValue without the format argument, unlike the
                    // displayed count above. abs keeps the interval positive whichever order the
                    // helper subtracts in.
                    timeInterval = abs(
                        dateDifferenceValue(
                            requireView().findViewById<TextView>(R.id.time_start_date_tv).text.toString(),
                            dateStr
                        )
                    )
                } else {
                    showLongToast("结束日期不能小于开始日期")
                }
            }
        }
        //开始时间点击事件
        requireView().findViewById<TextView>(R.id.time_start_tv).setOnClickListener {
            // The mode is read at tap time. Mode 0 chains a date picker into a time picker and
            // writes "date time"; mode 1 writes the time alone.
            if (charteredCarType == 0) {
                TimePickerHelper.showDatePicker(requireContext()) { year, month, day, dateStr ->
                    TimePickerHelper.showTimePicker(requireContext()) { hour, minute, timeStr ->
                        requireView().findViewById<TextView>(R.id.time_start_tv).text =
                            "$dateStr $timeStr"
                    }
                }
            } else {
                TimePickerHelper.showTimePicker(requireContext()) { hour, minute, timeStr ->
                    requireView().findViewById<TextView>(R.id.time_start_tv).text = timeStr
                }
            }
        }

        //结束时间点击事件
        requireView().findViewById<TextView>(R.id.time_end_tv).setOnClickListener {
            if (charteredCarType == 0) {
                TimePickerHelper.showDatePicker(requireContext()) { year, month, day, dateStr ->
                    TimePickerHelper.showTimePicker(requireContext()) { hour, minute, timeStr ->
                        requireView().findViewById<TextView>(R.id.time_end_tv).text =
                            "$dateStr $timeStr"
                    }
                }
            } else {
                TimePickerHelper.showTimePicker(requireContext()) { hour, minute, timeStr ->
                    requireView().findViewById<TextView>(R.id.time_end_tv).text = timeStr
                }
            }
        }

        // 点击下一步
        requireView().findViewById<Button>(R.id.next_btn).setOnClickListener {
            // The checks run in a fixed order, and each failure shows one toast and stops. Start,
            // type, end and start time are always required; the end time is required only when
            // isReturn is 0.
            if (requireView().findViewById<TextView>(R.id.start_station_tv).tag == null) {
                showLongToast("请选择出发点")
                return@setOnClickListener
            }

            if (carType == null) {
                showLongToast("请选择车型")
                return@setOnClickListener
            }

            if (requireView().findViewById<TextView>(R.id.end_station_tv).tag == null) {
                showLongToast("请选择目的点")
                return@setOnClickListener
            }

            // This catches only an empty field. Whether the text matches the mode's format is not
            // checked here.
            if (requireView().findViewById<TextView>(R.id.time_start_tv).text.isNullOrEmpty()) {
                showLongToast("请选择出发时刻")
                return@setOnClickListener
            }

            // The end time is ignored when no return trip is wanted.
            if (isReturn == 0 &&
                requireView().findViewById<TextView>(R.id.time_end_tv).text.isNullOrEmpty()
            ) {
                showLongToast("请选择返程时刻")
                return@setOnClickListener
            }
            //所有信息都填写完毕
            val stationArray = ArrayList<StationArray>();//站点的数组
            // Stops are numbered in order. Start takes 1, each middle child takes the next number,
            // and the end reuses the post-loop value without incrementing. For example, with two
            // middle stops the order is start 1, middles 2 and 3, end 4.
            var sort = 1
            var startInfo = requireView().findViewById<TextView>(R.id.start_station_tv).tag as PoiInfo
            val start = StationArray(
                startInfo.lat.toString(),
                startInfo.lng.toString(),
                sort++.toString(),
                startInfo.name,
                startInfo.adress
            )
            stationArray.add(start)
            // Children are read in layout order, which is the order they were added. Each child is
            // cast to MiddleStationView, so only those views may be placed in this layout.
            for (middle in requireView().findViewById<LinearLayout>(R.id.middle_station_ll).children) {
                var poiInfo = (middle as MiddleStationView).middleStationInfo
                val middleInfo = StationArray(
                    poiInfo.lat.toString(),
                    poiInfo.lng.toString(),
                    sort++.toString(),
                    poiInfo.name,
                    poiInfo.adress
                )
                stationArray.add(middleInfo)
            }
            // The end tag was already checked for null above, so this cast applies to the PoiInfo
            // set by searchLineResult.
            var endInfo = requireView().findViewById<TextView>(R.id.end_station_tv).tag as PoiInfo
            val end = StationArray(
                endInfo.lat.toString(),
                endInfo.lng.toString(),
                sort.toString(),
                endInfo.name,
                endInfo.adress
            )
            stationArray.add(end)


            val startTime: String  /*开始时间"yyyy-MM-dd HH:mm:ss"*/
            val intervalTime: String  /*时间间隔*/
            var endTime = ""  /*返程时间"yyyy-MM-dd HH:mm:ss"*/
            // In mode 0 the start text is already a full "date time" string, so it is used as is.
            if (charteredCarType == 0) {
                startTime = requireView().findViewById<TextView>(R.id.time_start_tv).text.toString()
                intervalTime = "1"
                if (isReturn == 0) {
                    endTime = requireView().findViewById<TextView>(R.id.time_end_tv).text.toString()
                    // Both strings are parsed with dateFormatDateAndMinute. Equal times pass; only
                    // an end strictly before the start is rejected.
                    val startLong = getTimeFromString(startTime, dateFormatDateAndMinute)
                    val endLong = getTimeFromString(endTime, dateFormatDateAndMinute)
                    if (endLong < startLong) {
                        showLongToast("返程时刻需要大于去程时刻")
                        return@setOnClickListener
                    }
                }
            } else {
                // Mode 1 repeats the start-date check because the start date lives in a separate
                // field from the time.
                if (TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.time_start_date_tv).text.toString())
                    || requireView().findViewById<TextView>(R.id.time_start_date_tv).text.toString()
                        .equals("开始日期")
                ) {
                    showLongToast("请先选择开始日期")
                    return@setOnClickListener
                }
                // The end subtitle becomes visible only after a valid end date is picked. Its
                // visibility therefore stands in for "end date chosen".
                if (isReturn == 0 &&
                    requireView().findViewById<TextView>(R.id.time_end_date_sub).visibility != View.VISIBLE
                ) {
                    showLongToast("请选择结束日期")
                    return@setOnClickListener
                }
                //将开始日期和开始时间合到一起
                var mTime =
                    requireView().findViewById<TextView>(R.id.time_start_date_tv).text.toString()
                // Joins the date and the time with one space, for example date D and time T give
                // "D T".
                startTime =
                    mTime + " " + requireView().findViewById<TextView>(R.id.time_start_tv).text
                if (isReturn == 0) {
                    //将结束日期和结束时间合到一起
                    mTime =
                        requireView().findViewById<TextView>(R.id.time_end_date_tv).text.toString()
                    endTime =
                        mTime + " " + requireView().findViewById<TextView>(R.id.time_end_tv).text
                }
                intervalTime = timeInterval.toString()
            }

            // The arguments are positional, so their order must match the PriceBudgetRequest
            // constructor. endTime stays empty when no return trip is wanted.
            request = PriceBudgetRequest(
                carType!!.carType, charteredCarType.toString(), startTime, isReturn.toString(),
                "", endTime, stationArray, intervalTime, "0", "0", "0",
                "", "", "", "", "", ""
            )

            val bundle: Bundle = Bundle()
            bundle.putString("request", Gson().toJson(request))
            // The request is built and serialized before this guard, so a dropped double tap only
            // skips opening the next screen.
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            openFragment(requireContext(), StepTwoFragment::class.java.name, "信息确认", bundle)
        }
    }


    /**
     * When code is 0, it copies the price, seconds and miles from the response into the stored
     * request and opens StepTwoFragment with the updated JSON. It depends on request having been
     * built already.
     */
    override fun onTripCharteredCarSeccuss(data: ResultBean<PriceBudget>) {
        if (data.code == 0) {
            request.estimate = data.data.sumPrice
            request.duration = data.data.sumSeconds
            request.distance = data.data.sumMiles
            val bundle: Bundle = Bundle()
            bundle.putString("request", Gson().toJson(request))
            if (BtnClickUtils.isFastDoubleClick()) {
                return
            }
            openFragment(requireContext(), StepTwoFragment::class.java.name, "包车信息确认", bundle)
        } else {
            showLongToast("获取价格预算失败，请重新提交")
        }
    }

    override fun onFail(presenter: Any?, msg: String?) {
    }

    /**
     * Item labels are built in the same order as data.data, so the dialog's `which` index picks
     * the matching RentalCarType.
     */
    override fun carTypeSuccess(data: ResultBean<List<RentalCarType>>) {
        if (data.code == 0) {
            val carTypes = data.data
            val charSequence: MutableList<CharSequence> = ArrayList()
            for (rentalCarType in carTypes) {
                charSequence.add(rentalCarType.carTypeName)
            }
            val charSequenceArr = charSequence.toTypedArray()
            // Item 0 is preselected, but carType changes only when an item is tapped. Cancelling
            // keeps the previous choice.
            val alert: AlertDialog = AlertDialog.Builder(requireContext())
                .setTitle("请选择候车站")
                .setSingleChoiceItems(charSequenceArr, 0) { dialog, which ->
                    carType = data.data[which]
                    requireView().findViewById<TextView>(R.id.car_type_tv).text =
                        carType!!.carTypeName
                    dialog?.dismiss()
                }
                .create()
            alert.setCancelable(true)
            alert.show()
        } else {
            showLongToast(data.message)
        }
    }

    /**
     * The progress dialog is shown only for the price request. onRequestFinish closes the dialog
     * for either presenter.
     */
    override fun onRequestBegin(presenter: Any?) {
        if (presenter is TripCharteredCarPresenter) {
            buildDialog("提示", "正在获取预估价格...")
        }
    }

    /**
     * closedDialog runs even when the car-type request opened no dialog.
     */
    override fun onRequestFinish(presenter: Any?) {
        closedDialog()
    }

    /**
     * Runs on the main thread, and the event type picks which field it fills. The text shows the
     * name, while the tag keeps the whole PoiInfo that the next button reads. An unknown type is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun searchLineResult(event: SearchPoiEvent) {
        if (event.type == poiStartId) {
            requireView().findViewById<TextView>(R.id.start_station_tv).text = event.poiInfo.name
            requireView().findViewById<TextView>(R.id.start_station_tv).tag = event.poiInfo
        } else if (event.type == poiEndId) {
            requireView().findViewById<TextView>(R.id.end_station_tv).text = event.poiInfo.name
            requireView().findViewById<TextView>(R.id.end_station_tv).tag = event.poiInfo
        } else if (event.type == poiMiddleId) {
            // Each middle result adds a new row at the end of the layout, so stops accumulate in
            // the order they were picked.
            val view = MiddleStationView(requireContext())
            view.setStationInfo(event.poiInfo)
            // Tapping a row removes it. This renumbers the stops that follow the next time the
            // request is built.
            requireView().findViewById<LinearLayout>(R.id.middle_station_ll).addView(
                view,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            //删除中间点
            view.setOnClickListener { v ->
                requireView().findViewById<LinearLayout>(R.id.middle_station_ll)
                    .removeView(v)
            }
        }
    }

    /**
     * Closes this screen when a CloseCharteredCarEvent is posted on EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun close(event: CloseCharteredCarEvent) {
        finishThis()
    }
}
