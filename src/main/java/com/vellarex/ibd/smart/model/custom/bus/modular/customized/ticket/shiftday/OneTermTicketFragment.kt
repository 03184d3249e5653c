/*
 * Shows the shift tickets of one fixed line for a single day, between a boarding and an alighting
 * station that arrive as JSON in the fragment arguments. initChildView parses those arguments,
 * builds the list with one delegate and calls getTicket. getTicket turns the day index current
 * into a date, toggles the previous/next arrows and asks the presenter for tickets, and the
 * callbacks clear and refill the list. The arrows and a date picker move current. A ticket choice
 * arrives as an EventBus event and forwards the ticket with the shown date to the passenger
 * screen, while a pay-close event finishes this fragment.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket.shiftday

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.customize.bus.http.bean.DynamicCarLinesResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.ShiftTicketFromDayRequest
import com.vellarex.customize.bus.http.bean.ShiftTicketInfo
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.presenter.custom.changeless.ChangelessLineShiftTicketPresenter
import com.vellarex.customize.bus.http.presenter.custom.changeless.ChangelessLineShiftTicketPresenter.ChangelessLineShiftTicketCallback
import com.vellarex.ibd.base.model.base.BaseMvpFragment
import com.vellarex.ibd.base.model.event.ClosePayResult
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.LogUtil
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.TimePickerHelper
import com.vellarex.ibd.base.model.util.getDateFormatDate
import com.vellarex.ibd.base.model.util.getGapCount
import com.vellarex.ibd.base.model.util.getNewData
import com.vellarex.ibd.base.model.util.getTimeFromString
import com.vellarex.ibd.base.model.util.toDoubleSafely
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.weidget.LibAlertDialog
import com.vellarex.ibd.base.model.weidget.LibAlertDialog.DialogData
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.ChoseTicketEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.passenger.ChosePassengerFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.station.TimeInfo
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.station.getDayFromAttr
import com.vellarex.ibd.smart.model.custom.bus.util.getFriendlyLength
import com.vellarex.ibd.smart.model.custom.bus.util.getFriendlyTime
import com.google.gson.Gson
import com.kevin.delegationadapter.DelegationAdapter
import java.util.Date
import kotlin.math.absoluteValue
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OneTermTicketFragment : BaseMvpFragment<ChangelessLineShiftTicketCallback, ChangelessLineShiftTicketPresenter>(),ChangelessLineShiftTicketCallback {
    private lateinit var lineInfo: DynamicCarLinesResponse
    private lateinit var lineDrivingDirection: String
    private lateinit var upStation: Station
    private lateinit var downStation: Station

    /**
     * One-based day index handed to getDayFromAttr; the arrows stop at 1 and at
     * lineInfo.allowSearchMaxDays.
     */
    private var current = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration spans onCreate to onDestroy, so the subscribers below receive events even
        // while the view is being recreated.
        EventBus.getDefault().register(this);
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
    }

    private val delegationAdapter = DelegationAdapter()

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.custom_fragment_one_term_ticket, container, false)
    }
    override fun initChildView() {
        if (arguments == null) {
            showLongToast("参数错误，请重新获取线路信息")
            finishThis()
            return
        }
        // These lateinit fields must be set here before getTicket, the click handlers or the event
        // handlers read them.
        lineInfo = Gson().fromJson(arguments?.getString("LineBaseInfo"), DynamicCarLinesResponse::class.java)
        // A missing direction defaults to "1", which selects the up distance and duration below;
        // any other value selects the down ones.
        lineDrivingDirection = arguments?.getString("LineDrivingDirection")?:"1"
        upStation = Gson().fromJson(arguments?.getString("UpStation"), Station::class.java)
        downStation = Gson().fromJson(arguments?.getString("DownStation"), Station::class.java)


        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        // The distance string is parsed to Double and truncated to Int before formatting; the text
        // is computed once and fixed inside the adapter delegate.
        var lineBaseInfoString = if (lineDrivingDirection == "1") {
            getFriendlyLength(lineInfo.upDistance.toDoubleSafely().toInt()) + " | " +getFriendlyTime((lineInfo.upDuration.toIntSafely()))
        } else {
            getFriendlyLength(lineInfo.downDistance.toDoubleSafely().toInt()) + " | " +getFriendlyTime((lineInfo.downDuration.toIntSafely()))
        }
        delegationAdapter.addDelegate(OneTermTicketAdapter(lineBaseInfoString));
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = delegationAdapter

        // Defaults to 1 when the arguments carry no "current" entry.
        current = requireArguments().getInt("current",1)
        getTicket()
    }

    /**
     * Reassigned on every getTicket; onTicketChoseEvent reads its realDay, so an event arriving
     * before the first getTicket would throw.
     */
    private lateinit var timeInfo: TimeInfo
    private fun getTicket(){
        timeInfo = getDayFromAttr(current)
        requireView().findViewById<TextView>(R.id.tv_show_day_info).text = timeInfo.showDay
        // INVISIBLE rather than GONE keeps the arrow's space in the layout while hiding it on the
        // first day.
        if(current == 1){
            requireView().findViewById<TextView>(R.id.tv_before_yesterday).visibility = View.INVISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.tv_before_yesterday).visibility = View.VISIBLE
        }
        // Equality test only, so a current above allowSearchMaxDays leaves the next arrow visible.
        if(current == lineInfo.allowSearchMaxDays){
            requireView().findViewById<TextView>(R.id.tv_next_day).visibility = View.INVISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.tv_next_day).visibility = View.VISIBLE
        }
        val request =  ShiftTicketFromDayRequest(
            downStation = downStation.stationUuid,
            drivingDirection = lineDrivingDirection,
            lineUuid = lineInfo.lineUuid,
            searchDate = timeInfo.realDay,
            upStation = upStation.stationUuid)
        LogUtil.d(request)
        // The answer comes back through onRequestBegin, then onShiftTicketSuccess or onFail, then
        // onRequestFinish.
        presenter.getShiftTicket(request)
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_before_yesterday).setOnClickListener {
            // Same bound as the visibility rule in getTicket, so a click cannot take the index
            // below 1.
            if(current == 1){
                return@setOnClickListener
            }
            current--
            getTicket() }
        requireView().findViewById<TextView>(R.id.tv_next_day).setOnClickListener {
            if(current == lineInfo.allowSearchMaxDays){
                return@setOnClickListener
            }
            current++
            getTicket()
        }
        requireView().findViewById<TextView>(R.id.tv_show_day_info).setOnClickListener {
            // The picker is limited to the dates of day 1 through day allowSearchMaxDays.
            val startDate = getTimeFromString(getNewData(1), getDateFormatDate())
            val endDate = getTimeFromString(getNewData(lineInfo.allowSearchMaxDays), getDateFormatDate())
            TimePickerHelper.showDatePicker(requireContext(),endDate,startDate){
                    year: Int, month: Int, dayOfMonth: Int,dateString: String ->
                val  startDate = Date( System.currentTimeMillis())
                val endDate = getDateFormatDate().parse(dateString)
                // absoluteValue plus one is at least 1, so only the upper bound can reject; a gap
                // of 2 gives seekDays 3, which becomes current if allowSearchMaxDays is 3 or more.
                var seekDays = getGapCount(startDate,endDate).absoluteValue+1
                if(seekDays > 0 && seekDays <= lineInfo.allowSearchMaxDays){
                    current = seekDays
                    getTicket()
                    return@showDatePicker
                }
                // Reached only when the picked date lies further than allowSearchMaxDays away.
                showLongToast("选择的日期无效")
            }

        }
    }

    override fun initPresenter(): ChangelessLineShiftTicketPresenter {
        return ChangelessLineShiftTicketPresenter()
    }

    override fun onShiftTicketSuccess(data: ResultBean<ArrayList<ShiftTicketInfo>>) {
        // A non-zero code and an empty list both show the dialog, and the list stays empty because
        // onRequestBegin already cleared it.
        if (data.code == 0 && data.data.isNotEmpty()) {
            delegationAdapter.setDataItems(data.data)
        }else{
            LibAlertDialog().setDialogData(
                DialogData("提示 ", "暂无班次信息！")
            )
                .setIsCancelable(false)
                .setSingleButton("确定") {  }
                .show(childFragmentManager)
        }
    }

    override fun onRequestBegin(presenter: Any?) {
        // Clearing at request start keeps the previous day's tickets from showing under the new
        // day's label or after a failure.
        delegationAdapter.setDataItems(mutableListOf())

    }

    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

    override fun onRequestFinish(presenter: Any?) {
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTicketChoseEvent(event: ChoseTicketEvent) {
        // requireArguments returns this fragment's own bundle, so the ticket is added to it, and
        // the line, station and direction entries pass on unchanged.
        var sendInfo = requireArguments()

        val ticketInfo = event.bean
        // ticketInfo and event.bean are the same object, so the serialized list below carries the
        // date of the day on display.
        ticketInfo.date = timeInfo.realDay
        val realInfoList = ArrayList<ShiftTicketInfo>()
        realInfoList.add(event.bean)
        sendInfo.putString("LineShiftTicket", Gson().toJson(realInfoList))

        val context = requireContext()
        // The bundle has already been updated when a fast double click returns here; only the
        // navigation is skipped.
        if (BtnClickUtils.isFastDoubleClick()) {
            return
        }
        // Opens the passenger screen with the ticket list under "LineShiftTicket".
        openFragment(context, ChosePassengerFragment::class.java.name, "购票", sendInfo)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPay(event: ClosePayResult) {
        // Any ClosePayResult posted while this fragment is registered closes it.
        finishThis()
    }
}
