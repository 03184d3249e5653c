/*
 * Loads the tickets for a line between a chosen boarding and alighting station, and lists them
 * through a delegating RecyclerView adapter. The line, direction and both stations arrive as JSON
 * strings in the arguments. initChildView parses them into a FlowScheduleLineTicketRequest for
 * LineTicketPresenter, which reports back through onLineTicketSuccess or onFail. Choosing a ticket
 * arrives as an EventBus ChoseTicketEvent, which opens the passenger screen. A ClosePayResult
 * event closes this screen, so the bus subscription spans the fragment's whole life from onCreate
 * to onDestroy.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket.longterm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellarex.customize.bus.http.bean.DynamicCarLinesResponse
import com.vellarex.customize.bus.http.bean.FlowScheduleLineTicketRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.ShiftTicketInfo
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.customize.bus.http.presenter.custom.changeless.ChangelessOrderByPresenter
import com.vellarex.customize.bus.http.presenter.custom.ticket.LineTicketPresenter
import com.vellarex.ibd.base.model.base.BaseMvpFragment
import com.vellarex.ibd.base.model.event.ClosePayResult
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.ChoseTicketEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.passenger.ChosePassengerFragment
import com.google.gson.Gson
import com.kevin.delegationadapter.DelegationAdapter
import kotlinx.android.synthetic.main.custom_fragment_long_term_ticket.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LongTermTicketFragment : BaseMvpFragment<LineTicketPresenter.LineTicketCallback, LineTicketPresenter>(),
    LineTicketPresenter.LineTicketCallback {

    private var adapter: LongTermTicketAdapter? = null
    private val delegationAdapter = DelegationAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here rather than per view means events are still received while the view is
        // torn down but the fragment lives.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.custom_fragment_long_term_ticket, container, false)
    }

    override fun initPresenter(): LineTicketPresenter {
        return LineTicketPresenter()
    }

    override fun initChildView() {
        // The loading state stays until the presenter answers with onLineTicketSuccess or onFail.
        showPageLoadingStatus()
        if (arguments == null) {
            showLongToast("参数错误，请重新获取线路信息")
            finishThis()
            return
        }

        val gson = Gson()
        val lineBaseInfo =
            gson.fromJson(arguments?.getString("LineBaseInfo"), DynamicCarLinesResponse::class.java)
        // The direction falls back to "1" when it is absent, while the line and station JSON
        // strings have no fallback.
        val direction = arguments?.getString("LineDrivingDirection") ?: "1"
        val upStation = gson.fromJson(arguments?.getString("UpStation"), Station::class.java)
        val downStation = gson.fromJson(arguments?.getString("DownStation"), Station::class.java)

        presenter.getLineTicket(
            FlowScheduleLineTicketRequest(
                lineBaseInfo.lineUuid,
                direction,
                upStation.stationUuid,
                downStation.stationUuid,
                "",
                ""
            )
        )
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = LongTermTicketAdapter()
        this.adapter = adapter
        delegationAdapter.addDelegate(adapter)
        recyclerView.adapter = delegationAdapter
    }

    /**
     * A code of 0 with an empty but non-null list still shows the content state, just with no
     * rows. Any other code, or null data, shows the empty state.
     */
    override fun onLineTicketSuccess(data: ResultBean<ArrayList<ShiftTicketInfo>>) {
        if (data.code == 0 && data.data != null) {
            showPageContentStatus()
            delegationAdapter.setDataItems(data.data)
        } else {
            showPageEmptyStatus()
        }
    }

    override fun initListener() {

    }

    /**
     * Only the order-submitting presenter raises a blocking dialog, but onRequestFinish closes the
     * dialog after every request.
     */
    override fun onRequestBegin(presenter: Any?) {
        when (presenter) {
            is ChangelessOrderByPresenter -> {
                buildDialog("提示", "正在提交订单...")
            }
        }
    }

    override fun onRequestFinish(presenter: Any?) {
        closedDialog()
    }

    override fun onFail(presenter: Any?, msg: String?) {
        when (presenter) {
            is LineTicketPresenter -> {
                showPageErrorStatus()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTicketChoseEvent(event: ChoseTicketEvent) {
        val arguments = requireArguments()
        val list = ArrayList<Any>()
        // The date is the text before the first space of startUseTime, so "a b" gives "a". The
        // shift time is fixed at "00:00" for these tickets.
        event.bean.date = event.bean.startUseTime.split(" ")[0]
        event.bean.shiftTime = "00:00"
        list.add(event.bean)
        // The single ticket is wrapped in a list and written into this fragment's own arguments,
        // which are then passed on whole to the next screen.
        arguments.putString("LineShiftTicket", Gson().toJson(list))
        val context = requireContext()
        // The bundle has already been changed when a fast repeat click returns here, so only the
        // navigation is skipped.
        if (BtnClickUtils.isFastDoubleClick()) {
            return
        }
        openFragment(context, ChosePassengerFragment::class.java.name, "购票", arguments)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPay(event: ClosePayResult) {
        finishThis()
    }
}
