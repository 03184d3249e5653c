/*
 * Lets the rider pick one departure shift of a fixed line from a five-column grid and one or more
 * travel dates on a calendar, then passes the matching tickets on to passenger selection.
 * initChildView reads the line and station JSON from the arguments and asks ShiftInfoPresenter for
 * shifts, and onShiftInfoSuccess fills the grid. Tapping a shift arrives as a
 * ChoseTicketPositionEvent, which stores currentShift and requests that shift's tickets.
 * shiftTicketSuccess keeps them in ticketList and rebuilds the calendar, whose daily price and
 * seat labels are filled by an AsyncTask. The buy button reads currentShift, ticketList and the
 * calendar selection together.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket.shiftsection

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.vellarex.customize.bus.http.bean.DynamicCarLinesResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.ShiftSectionTicketRequest
import com.vellarex.customize.bus.http.bean.ShiftTicketInfo
import com.vellarex.customize.bus.http.bean.ShiftsRequest
import com.vellarex.customize.bus.http.bean.ShiftsTime
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.presenter.custom.changeless.ShiftInfoPresenter
import com.vellarex.customize.bus.http.presenter.custom.ticket.ShiftTicketPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.event.ClosePayResult
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.LogUtil
import com.vellarex.ibd.base.model.util.saveOneBitTwoRound
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.stringReplaceNull
import com.vellarex.ibd.base.model.util.getTimeToString
import com.vellarex.ibd.base.model.util.getNewData
import com.vellarex.ibd.base.model.util.dateFormatDate
import com.vellarex.ibd.base.model.util.currentDate
import com.vellarex.ibd.base.model.weidget.calendarView.CalendarDay
import com.vellarex.ibd.base.model.weidget.calendarView.bean.DateTicketInfo
import com.vellarex.ibd.base.model.weidget.calendarView.decorators.HighlightWeekendsDecorator
import com.vellarex.ibd.base.model.weidget.calendarView.format.MySelectorDecorator
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.ChoseTicketPositionEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.passenger.ChosePassengerFragment
import com.google.gson.Gson
import com.kevin.delegationadapter.DelegationAdapter


import kotlinx.android.synthetic.main.customized_fragment_select_date.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.threeten.bp.LocalDate

/**
 * 班次固定，日期多选
 */
class ChangelessDateFragment : BaseFragment(), ShiftTicketPresenter.ShiftTicketCallback,
    ShiftInfoPresenter.ShiftInfoCallback {

    /**
     * Rebuilt on each successful ticket response with one date string per returned ticket.
     */
    private lateinit var date: ArrayList<String>

    private lateinit var upStation: Station
    private lateinit var downStation: Station
    private lateinit var lineInfo: DynamicCarLinesResponse
    /**
     * Falls back to "1" when the argument is absent and is sent with both the shift request and
     * the ticket request.
     */
    private lateinit var lineDrivingDirection: String

    //购票请求
    private lateinit var shiftTicketPresenter: ShiftTicketPresenter
    private lateinit var shiftTimePresenter: ShiftInfoPresenter

    /**
     * Tickets for the currently chosen shift, one entry per sale date; the buy button and the
     * calendar labels are both built from this list.
     */
    private val ticketList = ArrayList<com.vellarex.customize.bus.http.bean.ShiftTicketInfo>()

    //当前时间选中
    private var currentShift: Int = -1

    //班次列表adapter
    private val delegationAdapter = DelegationAdapter()
    /**
     * Registered as the delegate of delegationAdapter and told the chosen position so it can draw
     * the highlighted shift.
     */
    private var shiftAdapter = ShiftTimeAdapter()

    /**
     * Presenters are bound and EventBus is registered here and released in onDestroy, so callbacks
     * and events reach this fragment only while it exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.d("ChangelessDateFragment")
        shiftTicketPresenter = ShiftTicketPresenter()
        shiftTicketPresenter.bindView(this)
        shiftTimePresenter = ShiftInfoPresenter()
        shiftTimePresenter.bindView(this)
        EventBus.getDefault().register(this)
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.customized_fragment_select_date, container, false)
    }

    override fun initChildView() {
        // Without arguments the fragment closes before any lateinit field is set, since every
        // later step reads those fields.
        if (arguments == null) {
            showLongToast("参数错误，请重新获取线路信息")
            finishThis()
            return
        }
        // Line, up station and down station arrive as JSON strings under these keys and are parsed
        // with Gson.
        lineInfo = Gson().fromJson(arguments?.getString("LineBaseInfo"), DynamicCarLinesResponse::class.java)
        lineDrivingDirection = arguments?.getString("LineDrivingDirection") ?: "1"
        upStation = Gson().fromJson(arguments?.getString("UpStation"), Station::class.java)
        downStation = Gson().fromJson(arguments?.getString("DownStation"), Station::class.java)

        val layoutManager = GridLayoutManager(context, 5)
        delegationAdapter.addDelegate(shiftAdapter)
        rv_shift_time.adapter = delegationAdapter
        rv_shift_time.layoutManager = layoutManager

        val lineUuid = lineInfo.lineUuid
        // The query window runs from today to allowSearchMaxDays ahead, both formatted as date
        // strings.
        val date = getTimeToString(format = dateFormatDate)
        val endDate = getNewData(lineInfo.allowSearchMaxDays)
        shiftTimePresenter.getShiftInfo(ShiftsRequest(endDate, lineDrivingDirection, lineUuid, date))
    }

    override fun initListener() {
        tv_buy_tickets.setOnClickListener {
            // -1 means no shift chosen; onShiftInfoSuccess resets to it whenever the grid is
            // refilled.
            if (currentShift == -1) {
                showLongToast("请选择发车班次")
                return@setOnClickListener
            }
            val data = ArrayList<ShiftTicketInfo>()
            val shiftsTime = delegationAdapter.dataItems[currentShift] as ShiftsTime

            // For each selected day the first ticket whose date equals the day's dateToString is
            // stamped with the shift time and kept; days with no ticket are dropped silently, so
            // selecting 3 days where only 2 have tickets gives 2 entries.
            calendarView.selectedDates.forEach { day ->
                for (info in ticketList) {
                    if (info.date == day.dateToString) {
                        info.shiftTime = shiftsTime.shiftTime
                        data.add(info)
                        break
                    }
                }
            }
            // The limit is checked against matched tickets, not against the raw number of selected
            // days.
            val days = data.size
            if (days > lineInfo.allowBuyMaxDays) {
                showLongToast("购买日期不能超过${lineInfo.allowBuyMaxDays}天")
                return@setOnClickListener
            }
            if (data.size > 0) {
                // The ticket JSON is written into this fragment's own arguments, and that same
                // bundle is handed on, so the next screen gets line, stations and tickets
                // together.
                arguments!!.putString("LineShiftTicket", Gson().toJson(data))
                val context = context!!
                // The double-click check comes after the bundle is written, so a rapid second tap
                // only rewrites the same data without opening a second screen.
                if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
                openFragment(
                    context,
                    ChosePassengerFragment::class.java.name,
                    "购票",
                    requireArguments()
                )
            } else {
                showLongToast("请选择购买日期")
            }
        }
    }

    override fun onShiftInfoSuccess(data: ResultBean<List<ShiftsTime>>) {
        if (data.code == 0) {
            // Old positions would point at different shifts in the new list, so the selection is
            // cleared.
            currentShift = -1
            delegationAdapter.setDataItems(data.data.toMutableList())
        } else {
            showLongToast("暂无班次信息")
        }
    }

    /**
     * 班次改变后，更新对应的班次车票信息
     */
    private fun getShiftTicket() {
        // Without a chosen shift there is no index into the grid data, so no request is made.
        if (currentShift == -1) {
            showLongToast("暂无班次信息")
            return
        }
        val shiftTime = delegationAdapter.dataItems[currentShift] as ShiftsTime
        val lineUUid = lineInfo.lineUuid
        val upStationID = upStation.stationUuid
        val downStationID = downStation.stationUuid
        // Uses the same today-to-allowSearchMaxDays window as the shift request.
        val date = getTimeToString(format = dateFormatDate)
        val endDate = getNewData(lineInfo.allowSearchMaxDays)

        shiftTicketPresenter.shiftTicket(
            ShiftSectionTicketRequest(
                downStationID,
                endDate,
                lineUUid,
                shiftTime.shiftTime,
                date,
                upStationID,
                lineDrivingDirection
            )
        )
    }

    override fun shiftTicketSuccess(data: ResultBean<ArrayList<com.vellarex.customize.bus.http.bean.ShiftTicketInfo>>) {
        // Cleared before the code check, so a failed response also leaves no stale tickets behind.
        ticketList.clear()
        if (data.code == 0) {
            ticketList.addAll(data.data)
            date = ArrayList()
            data.data.forEach {
                date.add(it.date)
            }
        } else {
            showLongToast("暂无可购买车票")
        }
        // Runs on success and failure alike, resetting the calendar and clearing its selection.
        addDate()
    }

    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

    override fun onRequestBegin(presenter: Any?) {

    }

    override fun onRequestFinish(presenter: Any?) {

    }

    private fun addDate() {
        // Selection mode 2 allows several days when more than one day may be bought; otherwise
        // mode 1 allows a single day.
        val today = LocalDate.now()
        calendarView.setSelectedDate(today)
        //可购买多天时日期可以多选
        if (lineInfo.allowBuyMaxDays > 1) calendarView.selectionMode =
            2 else calendarView.selectionMode =
            1
        calendarView.showOtherDates = 1
        // Both bounds are split on "-" into year, month and day; the visible range is today
        // through 32 days ahead, whatever allowSearchMaxDays is.
        val minDate = currentDate.split("-")
        val maxDate = getNewData(32).split("-")
        calendarView.state().edit()
            .setMinimumDate(
                CalendarDay.from(
                    minDate[0].toInt(),
                    minDate[1].toInt(),
                    minDate[2].toInt()
                )
            )
            .setMaximumDate(
                CalendarDay.from(
                    maxDate[0].toInt(),
                    maxDate[1].toInt(),
                    maxDate[2].toInt()
                )
            )
            .commit()
        calendarView.addDecorators(HighlightWeekendsDecorator(), MySelectorDecorator(activity))
        //清除一下原本的选择
        calendarView.clearSelection()

        // SERIAL_EXECUTOR runs these tasks one at a time in the order they are started.
        try {  //填入每日票价与余票
            ApiSimulator().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 根据车票列表给日历添加每日票价与余票
     */
    @SuppressLint("StaticFieldLeak")
    private inner class ApiSimulator : AsyncTask<Void, Void, List<CalendarDay>>() {

        /**
         * A copy is taken when the task is created, so the background thread does not walk the
         * list while the main thread changes it.
         */
        private val tickets = ArrayList(ticketList)

        /**
         * Turns each ticket date string into a CalendarDay by splitting on "-" into year, month
         * and day.
         */
        override fun doInBackground(vararg voids: Void?): List<CalendarDay> {
            val dates = ArrayList<CalendarDay>()
            tickets.forEach {
                val split = it.date.split("-")
                dates.add(
                    CalendarDay.from(
                        split[0].toInt(),
                        split[1].toInt(),
                        split[2].toInt()
                    )
                )
            }
            return dates
        }

        override fun onPostExecute(calendarDays: List<CalendarDay>) {
            val descriptors = ArrayList<DateTicketInfo>()
            // Runs on the main thread, reading the live ticketList and the current shift; a
            // discountPrice of 1250 becomes 12.5 before saveOneBitTwoRound formats it.
            val shiftsTime = delegationAdapter.dataItems[currentShift] as ShiftsTime
            ticketList.forEach {
                val date = stringReplaceNull(it.date)
                val price = saveOneBitTwoRound(it.discountPrice / 100.0).toString()
                val ticketSurplus = it.ticketSurplus!!.toInt()
                val shiftTime = shiftsTime.shiftTime!!
                descriptors.add(DateTicketInfo(date, price, ticketSurplus, shiftTime))
            }
            calendarView.addDayDescription(descriptors)
        }

        override fun onPreExecute() {
        }
    }

    /**
     * 选择班次
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun choseShiftTimeEvent(event: ChoseTicketPositionEvent) {
        // The event position is an index into delegationAdapter.dataItems, matching how the buy
        // button and getShiftTicket read it.
        currentShift = event.position
        shiftAdapter.setChosePosition(currentShift)
        // The whole list is refreshed so the previously highlighted shift is redrawn unselected.
        delegationAdapter.notifyDataSetChanged()
        getShiftTicket()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPay(event: ClosePayResult) {
        // When the payment flow signals it has closed, this screen closes too.
        finishThis()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinding here pairs with the binding in onCreate so presenter callbacks stop reaching a
        // destroyed fragment.
        shiftTicketPresenter.unBindView()
        shiftTimePresenter.unBindView()
        EventBus.getDefault().unregister(this)
    }
}
