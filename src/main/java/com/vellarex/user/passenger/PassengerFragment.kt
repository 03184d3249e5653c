/*
 * Shows the user's saved passengers in a pull-to-refresh list, either for editing them or for
 * choosing some of them. Arguments set the mode, the initial list (as JSON), the most passengers
 * that may be chosen and a source flag. A presenter loads the list on resume and on pull-down and
 * reports back through the callback methods. Taps arrive as PassengerChoseEvent on the EventBus,
 * which is registered in onCreate and unregistered in onDestroy. The confirm button posts the
 * chosen passengers as a RouteData event and closes the screen.
 */
package com.vellarex.user.passenger

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.vellarex.customize.bus.http.bean.PassengerInfoResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.user.passenger.PassengerListPresenter
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.router.RouteData
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.user.R
import com.vellarex.user.event.PassengerChoseEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kevin.delegationadapter.DelegationAdapter
import kotlinx.android.synthetic.main.fragment_select_passenger.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PassengerFragment : BaseFragment(), PassengerListPresenter.PassengerListCallback,
    SwipeRefreshLayout.OnRefreshListener {
    private val delegationAdapter = DelegationAdapter()
    private lateinit var adapter: PassengerAdapter
    private lateinit var passengerListPresenter: PassengerListPresenter
    /**
     * Limit on chosen passengers, read from arguments; 1 means a new pick replaces the previous
     * one.
     */
    private var allowSingleMaxNum = 1
    override fun onRefresh() {
        passengerListPresenter.getPassengerList()
    }

    // 1: tapping a passenger opens it for editing; otherwise passengers are being chosen
    private var status: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is bound before any request, so callbacks can reach this fragment; it is
        // unbound in onDestroy.
        passengerListPresenter = PassengerListPresenter().apply { bindView(this@PassengerFragment) }
        EventBus.getDefault().register(this)
    }

    override fun initRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_select_passenger, container, false)
    }

    override fun initChildView() {
        // A missing "status" argument falls back to 1, the edit mode. The arguments bundle itself
        // must be present.
        status = arguments!!.getInt("status", 1)

        // The confirm button is only useful when choosing, so it is hidden in edit mode.
        if (status == 1) {
            btn_select_determine.visibility = View.GONE
        } else {
            btn_select_determine.visibility = View.VISIBLE
        }

        adapter = PassengerAdapter(status)

        var gson = Gson()
        // Seeds the adapter with the list passed in the "data" argument before the first network
        // load arrives.
        var list = gson.fromJson<ArrayList<PassengerInfoResponse>>(
            arguments?.getString("data"), object : TypeToken<ArrayList<PassengerInfoResponse>>() {}.type
        )

        adapter.addPassengerList(
            list
        )
        allowSingleMaxNum = arguments!!.getInt("allowSingleMaxNum", 1)

        sl_passenger.setOnRefreshListener(this)
        sl_passenger.setColorSchemeResources(R.color.colorPrimary)
        rl_select_passenger.layoutManager =
            LinearLayoutManager(context)
        delegationAdapter.addDelegate(adapter)
        rl_select_passenger.adapter = delegationAdapter
    }

    override fun initListener() {
        btn_select_determine.setOnClickListener {
            // A missing "srcFlag" is sent as an empty string, so receivers always get a non-null
            // flag.
            val srcFlag = arguments!!.getString("srcFlag") ?: ""
            // Event code 256 carries the chosen list as JSON back to whoever opened this screen.
            EventBus.getDefault().post(
                RouteData(
                    256,
                    BaseModelApplication.getGson().toJson(adapter.choseList),
                    srcFlag
                )
            )
            finishThis()
        }
        btn_add_new_passenger.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 1)
            val context: Context = context!!
            // The bundle is built before this check, but a fast repeat tap opens nothing.
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            context.openFragment(
                EditPassengerFragment::class.java.name,
                "编辑联系人",
                bundle
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first show and again after returning from the edit screen, so edits show up
        // in the list.
        passengerListPresenter.getPassengerList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPassengerChoseEvent(event: PassengerChoseEvent) {
        // Edit mode opens the tapped passenger as JSON with type 2, while the add button uses type
        // 1.
        if (status == 1) {
            val bundle = Bundle()
            bundle.putString("passenger", BaseModelApplication.getGson().toJson(event.passenger))
            bundle.putInt("type", 2)
            val context: Context = context!!
            if (BtnClickUtils.isFastDoubleClick()) return
            context.openFragment(
                EditPassengerFragment::class.java.name,
                "编辑联系人",
                bundle
            )
        } else {
            // With a limit of 1, all chosen passengers are cleared first, so a tap swaps the
            // choice instead of being refused.
            if (allowSingleMaxNum == 1) {
                adapter.removeAllChosePassenger()
                adapter.addPassenger(event.passenger, 1)
                delegationAdapter.notifyDataSetChanged()
            } else {
                // When addPassenger returns false, the list is left unchanged and a toast shows
                // the limit, for example 3.
                if (adapter.addPassenger(event.passenger, allowSingleMaxNum)) {
                    delegationAdapter.notifyDataSetChanged()
                } else {
                    showLongToast("可选人数不能超过${allowSingleMaxNum}")
                }
            }

        }

    }

    override fun getPassengerListSuccess(data: ResultBean<ArrayList<PassengerInfoResponse>>) {
        // Only code 0 replaces the rows. Other codes leave the current list on screen.
        if (data.code == 0) delegationAdapter.setDataItems(data.data)
    }

    override fun onRequestBegin(presenter: Any?) {
        // Safe calls are used because the layout may already be gone when a request starts or
        // ends.
        sl_passenger?.isRefreshing = true
    }

    override fun onRequestFinish(presenter: Any?) {
        sl_passenger?.isRefreshing = false
    }

    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        passengerListPresenter.unBindView()
        EventBus.getDefault().unregister(this)
    }
}
