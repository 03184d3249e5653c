/*
 * Shows transit plans between a start and an end place as a pull-to-refresh list of bus routes or
 * walking routes. On setup it reads the two places from JSON in the arguments, adds a bus delegate
 * and a walk delegate to one adapter, and asks the presenter to search. The presenter replies
 * through the callback methods, which stop the refresh spinner, sort the paths and fill the
 * adapter. Tapping a bus plan caches the listed paths and opens a details page for that position.
 * Tapping a walk plan opens a map page with that path's points as JSON.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.amap.api.maps.model.LatLng
import com.amap.api.services.route.BusPath
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.WalkRouteResult
import com.vellarex.customize.bus.http.bean.getLatLng
import com.vellarex.customize.bus.http.presenter.custom.SearchPlanPresenter
import com.vellarex.customize.bus.http.presenter.custom.SearchPlanPresenter.PlanType
import com.vellarex.customize.bus.http.presenter.custom.SearchPlanPresenter.SearchPlanCallback
import com.vellarex.ibd.base.domain.data.WalkPlanData
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseMvpFragment
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.app.CustomBusApplication
import com.vellarex.ibd.smart.model.custom.bus.event.getLatLngPoint
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.adapter.BusPlanDelegate
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.adapter.WalkPlanDelegate
import com.kevin.delegationadapter.DelegationAdapter

/**
 * 换乘规划页面中展示公交/步行方案列表的Fragment
 */
class BusPlanFragment : BaseMvpFragment<SearchPlanCallback, SearchPlanPresenter>(),
    SearchPlanCallback, OnRefreshListener {

    companion object {
        /**
         * Builds the fragment from a copy of the caller's bundle, so the start and end entries
         * carry over and the caller's bundle is left as it was. searchModel 1 asks for walking
         * plans and any other value asks for bus plans, as requestData shows.
         */
        fun getInstance(
            bundle: Bundle,
            searchType: Int,
            tabName: String,
            searchModel: Int = 0
        ): BusPlanFragment {
            val busClassify = BusPlanFragment()
            val args = Bundle(bundle).apply {
                putInt("searchType", searchType)
                putString("tabName", tabName)
                putInt("searchModel", searchModel)
            }
            busClassify.arguments = args
            return busClassify
        }
    }

    /**
     * Returns an empty string when there are no arguments or no tabName entry.
     */
    override fun getTabName() = arguments?.getString("tabName") ?: ""


    private val delegationAdapter by lazy { DelegationAdapter() }
    private var start: PoiInfo? = null
    private var end: PoiInfo? = null
    /**
     * Chooses which click branch runs. Nothing shown here assigns it again, so it stays BUS.
     */
    private var searchModel = PlanType.BUS
    private lateinit var walkPlanDelegate: WalkPlanDelegate
    private var searchType = 0
    override fun initPresenter() =
        SearchPlanPresenter().apply { initSearchPlanPresenter(CustomBusApplication.getContext()) }

    /**
     * Inflates the shared recycler layout without attaching it, because the fragment framework
     * attaches the returned view.
     */
    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.custom_fragment_recycler,container,false)
    }
    override fun initChildView() {
        super.initChildView()
        // Start and end come from JSON strings under "start" and "end". If either is missing after
        // parsing, searchBus does nothing and the list stays empty.
        start =
            CustomBusApplication.getGson().fromJson(arguments?.getString("start", "") ?: "", PoiInfo::class.java)
        end =
            CustomBusApplication.getGson().fromJson(arguments?.getString("end", "") ?: "", PoiInfo::class.java)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        requireView()
            .findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setColorSchemeResources(R.color.colorPrimary)
        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        val planDelegate = BusPlanDelegate(PlanType.BUS)
        // The data argument is the tapped adapter position. The bus list is sorted before it is
        // shown, so this position indexes the sorted paths that are cached next.
        planDelegate.setOnItemClick { _, data ->
            when (searchModel) {
                PlanType.BUS -> {
                    // requireArguments returns this fragment's own bundle, so "position" and
                    // "model" are written into it and stay there for later taps.
                    val bundle = requireArguments()
                TransferPlanCache.setCache(delegationAdapter.getDataItems() as List<BusPath>)
                    bundle.putInt("position", data)
                    bundle.putInt("model", 0)
                    val context = requireContext()
                    // Fast repeated taps are ignored so that only one details page opens.
                    if (!BtnClickUtils.isFastDoubleClick()) {
                        openFragment(
                            context,
                            DetailsManagerFragment::class.java.name,
                            "线路详情",
                            bundle
                        )
                    }
                }
                // Matches the BUS branch, but sends model 1 instead of 0 to the details page.
                PlanType.ALL -> {
                    val bundle = requireArguments()
                TransferPlanCache.setCache(delegationAdapter.getDataItems() as List<BusPath>)
                    bundle.putInt("position", data)
                    bundle.putInt("model", 1)
                    val context = requireContext()
                    if (!BtnClickUtils.isFastDoubleClick()) {
                        openFragment(
                            context,
                            DetailsManagerFragment::class.java.name,
                            "线路详情",
                            bundle
                        )
                    }
                }
                else -> {}
            }

        }
        delegationAdapter.addDelegate(planDelegate)
        walkPlanDelegate = WalkPlanDelegate(PlanType.WALK)
        delegationAdapter.addDelegate(walkPlanDelegate)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = delegationAdapter
        // Read before requestData, because searchBus passes it to the presenter.
        searchType = arguments?.getInt("searchType",0) ?: 0
        requestData()
    }


    /**
     * Runs only when both places are present. It turns the spinner on here, and the callbacks turn
     * it off. The search result does not come back from this call. It arrives later through
     * onBusRouteSearched, onWalkRouteSearched or onFail.
     */
    private fun searchBus(searchType: Int, searchModel: PlanType) {
        start?.let { poiInfo ->
            end?.let { poiInfo2 ->
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                    true
                val latLngPoint1 = poiInfo.getLatLngPoint()
                val latLngPoint2 = poiInfo2.getLatLngPoint()
                presenter.search(latLngPoint1, latLngPoint2, searchModel,searchType, requireContext())
            }
        }
    }

    private fun requestData() {
        // Any value other than 1, including a missing entry, searches for bus plans.
        val type = requireArguments().getInt("searchModel", 0)
        if (type == 1) {//步行模式搜索
            searchBus(searchType,PlanType.WALK)
        } else {
            searchBus(searchType,PlanType.BUS)
        }
    }

    /**
     * Left empty. The refresh indicator is handled in searchBus and in the result callbacks
     * instead.
     */
    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    /**
     * Pull-to-refresh runs the same search again with the same mode and places.
     */
    override fun onRefresh() {
        requestData()
    }

    /**
     * A null result only stops the spinner. An empty path list shows a toast and keeps whatever
     * items the adapter already had.
     */
    override fun onBusRouteSearched(result: BusRouteResult?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        result?.let { it ->
            if (it.paths.isNullOrEmpty()) {
                showLongToast("没有公交换乘方案,推荐查看步行方案")
            } else {
                //步行距离短的排前面
                if (it.paths.size > 1) {
                    // Sorts the result's own list in place and in a stable way. For example, walk
                    // distances 800, 200 and 500 become 200, 500 and 800. Click positions then
                    // index this order.
                    it.paths.sortBy { path -> path.walkDistance }
                }
                // The presenter gets the same sorted list before the adapter shows it.
                presenter.onReplaceLine(result.paths)
                delegationAdapter.setDataItems(it.paths)
            }
        }
    }

    /**
     * Each failure stops the spinner and shows the message as it was given.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        showLongToast(msg)
    }

    override fun onRideRouteSearched(result: RideRouteResult?) {
    }

    /**
     * Unlike the bus callback, an empty result returns with no toast and leaves the old items in
     * place.
     */
    override fun onWalkRouteSearched(result: WalkRouteResult?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        result?.let { it ->
            if (it.paths.isNullOrEmpty()) {
                return
            } else {
                //距离短的排前面
                if (it.paths.size > 1) {
                    // Sorting in place keeps the adapter rows and the paths in the same order.
                    // Because of this, the position passed to walkLatLng picks the path that was
                    // tapped.
                    it.paths.sortBy { path -> path.distance }
                }

                it.paths?.map { walkPath ->
                    val mileage = walkPath.distance
                    val walkingTime = walkPath.duration
                    val startName = start?.name ?: ""
                    val endName = end?.name ?: ""
                    // Each row shows the path's distance and duration and a label made from the
                    // start and end names. A missing name becomes an empty string, which gives " -
                    // End" for example.
                    WalkPlanData(mileage, walkingTime, "$startName - $endName")
                }?.apply {
                    // The listener is set again on every result. It builds its route from the
                    // path at the tapped position.
                    walkPlanDelegate.setOnItemClick { _, position ->
                        val args = Bundle().apply {
                            putString(
                                "walkLatLng",
                                BaseModelApplication.getGson().toJson(it.walkLatLng(position))
                            )
                        }
                        val context = requireContext()
                        if (!BtnClickUtils.isFastDoubleClick()) {
                            openFragment(
                                context,
                                DetailsMapFragment::class.java.name,
                                "线路详情",
                                args
                            )
                        }
                    }
                    // Replaces all adapter items with a mutable copy of the mapped rows.
                    delegationAdapter.setDataItems(this.toMutableList())
                }
            }
        }

    }

    /**
     * The point list starts at the query origin, adds each step's polyline points in order, and
     * ends at the destination. The indexed path must exist, which holds here because the
     * caller returns early when there are no paths.
     */
    private fun WalkRouteResult.walkLatLng(): MutableList<LatLng> = walkLatLng(0)

    /**
     * A path with two steps whose polylines have 3 and 4 points gives 2 + 3 + 4 = 9 points. The
     * position must be inside paths. It is, because the walk rows are mapped one to one from the
     * sorted paths.
     */
    private fun WalkRouteResult.walkLatLng(position: Int): MutableList<LatLng> = mutableListOf<LatLng>().apply {
        add(walkQuery.fromAndTo.from.getLatLng())
        paths[position].steps.forEach {
            addAll(it.polyline.map { s -> s.getLatLng() })
        }
        add(walkQuery.fromAndTo.to.getLatLng())
    }
}
