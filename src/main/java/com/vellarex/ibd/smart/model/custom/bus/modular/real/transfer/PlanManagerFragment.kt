/*
 * Shows transit plans between two places passed in as JSON arguments "start" and "end".
 * initChildView parses both into PoiInfo, shows their names, saves the pair as transfer history
 * and asks the presenter for a bus route. The presenter answers through SearchPlanCallback, and
 * onBusRouteSearched then builds the tabbed pager of BusPlanFragment pages. The tabs therefore
 * appear only after a non-null bus result comes back.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.WalkRouteResult
import com.vellarex.customize.bus.http.presenter.custom.SearchPlanPresenter
import com.vellarex.customize.bus.http.presenter.custom.SearchPlanPresenter.SearchPlanCallback
import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.BaseMvpFragment
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.app.CustomBusApplication
import com.vellarex.ibd.smart.model.custom.bus.dao.TransferDao
import com.vellarex.ibd.smart.model.custom.bus.event.TransferInfo
import com.vellarex.ibd.smart.model.custom.bus.event.getLatLngPoint
import kotlinx.android.synthetic.main.custom_fragment_plan_search.*

class PlanManagerFragment : BaseMvpFragment<SearchPlanCallback,SearchPlanPresenter>(),SearchPlanCallback{


    override fun getTabName(): String {
        return "查询计划"
    }

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.custom_fragment_plan_search,container,false)
    }


    // Both stay null until initChildView parses the arguments, and the search runs only when both
    // parse to a non-null PoiInfo.
    private var start:PoiInfo?=null
    private var end:PoiInfo?=null
    override fun initChildView() {
        super.initChildView()
        start = CustomBusApplication.getGson().fromJson(arguments?.getString("start","") ?: "",PoiInfo::class.java)
        end = CustomBusApplication.getGson().fromJson(arguments?.getString("end","") ?: "",PoiInfo::class.java)
        if(start!=null&&end!=null){
            tv_plan_start_location.text=start!!.name
            tv_plan_end_location.text=end!!.name
            // History is saved before the search starts, so the pair is recorded even if the
            // search later fails.
            TransferDao.saveTransferHistory(TransferInfo(start!!,end!!))
            // The result comes back in onBusRouteSearched, which builds the tabs.
            presenter.search(start!!.getLatLngPoint(),end!!.getLatLngPoint(),SearchPlanPresenter.PlanType.BUS,0,requireContext())
        }
    }

    // Builds one tab per planning mode; the walking tab only when no bus route was found
    private fun initViewPager(isWalk:Boolean){
        val list = ArrayList<BaseFragment>()
        if(isWalk){
            // The walking page is added first when present. A bus result with no paths gives four
            // tabs (步行, 最快捷, 少步行, 少换乘); otherwise there are three.
            list.add(BusPlanFragment.getInstance(arguments!!, 1, "步行", 1))
        }
        list.add(BusPlanFragment.getInstance(arguments!!, 0, "最快捷"))
        list.add(BusPlanFragment.getInstance(arguments!!, 3, "少步行"))
        list.add(BusPlanFragment.getInstance(arguments!!, 2, "少换乘"))
        val fragmentAdapter = TabFragmentAdapter(childFragmentManager,1)
        fragmentAdapter.setNewData(list)
        container_viewPager.adapter = fragmentAdapter
        // Setting the limit to the page count, 3 or 4, keeps every plan page alive while switching
        // tabs.
        container_viewPager.offscreenPageLimit = list.size
        for(info in list){
            trip_top_menu_tab.addTab(trip_top_menu_tab.newTab().setText(info.getTabName()))
        }
        trip_top_menu_tab.setupWithViewPager(container_viewPager)
    }
    // The presenter is set up with the application context rather than this fragment's.
    override fun initPresenter(): SearchPlanPresenter {
       return SearchPlanPresenter().apply {
            initSearchPlanPresenter(CustomBusApplication.getContext()!!)
        }
    }

    override fun onBusRouteSearched(result: BusRouteResult?) {
        // A null result builds no tabs, so the pager stays empty.
        if(result!=null){
            if(result.paths.isNullOrEmpty()) initViewPager(true) else initViewPager(false)
        }
    }


    override fun onRideRouteSearched(result: RideRouteResult?) {

    }

    override fun onWalkRouteSearched(result: WalkRouteResult?) {

    }


    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    // On failure only the message is shown and no tabs are built.
    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }



}
