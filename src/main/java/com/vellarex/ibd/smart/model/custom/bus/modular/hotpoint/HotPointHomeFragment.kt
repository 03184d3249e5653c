/*
 * Shows hot points of one selected type as map markers and as a list, with a bottom sheet holding
 * the details of one checked point. initChildView builds one radio button per comma-separated name
 * in the "pointTypeName" argument and calls loadData. loadData asks the presenter for the code at
 * the same index in "pointTypeCode". A successful reply is kept in hotList and passed to
 * setHotList, which also checks the point nearest the user. onHotPointCheckEvent, called directly
 * or through EventBus, updates checkedPoint, the details card, the overlay and the camera.
 * moveMapCenter reads the shared loaded and status flags.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.hotpoint

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.bean.HotPointResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.custom.hotpoint.HotPointPresenter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.setBaseSetting
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.callPhone
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.getDistance
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.toDoubleSafely
import com.vellarex.ibd.base.model.weidget.navigation.NavigationPopupWindow
import com.vellarex.ibd.smart.model.custom.bus.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.kevin.delegationadapter.DelegationAdapter
import kotlinx.android.synthetic.main.custom_fragment_hot_point.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HotPointHomeFragment : BaseFragment(), BaseCallback, HotPointPresenter.HotPointCallback {
    private val delegationAdapter: DelegationAdapter = DelegationAdapter()
    private lateinit var hotPoint: HotPointPresenter
    /**
     * Point shown in the details card; setEmptyData resets it to null, so the card, phone and
     * navigation clicks then do nothing.
     */
    private var checkedPoint: HotPointResponse? = null
    /**
     * Set once the map has loaded; moveMapCenter returns early until then.
     */
    private var loaded: Boolean = false
    private lateinit var mapView: MapView
    /**
     * Index of the selected type; it is both the radio button id and the index into the split
     * "pointTypeCode" list.
     */
    private var checkedPosition = 0
    /**
     * Sheet state, 0 collapsed, 1 half expanded, 2 expanded; it starts at 1 to match the
     * half-expanded state set in initListener.
     */
    private var status = 1
    /**
     * Full list from the last successful query; the search box filters this copy without sending a
     * new request.
     */
    private var hotList: ArrayList<HotPointResponse>? = null

    private lateinit var hotPointOverlay: HotPointOverlay
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hotPoint = HotPointPresenter()
        hotPoint.bindView(this)
        // Registered here and unregistered in onDestroy, so the fragment receives check events for
        // its whole lifetime.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        hotPoint.unBindView()
        EventBus.getDefault().unregister(this)
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.custom_fragment_hot_point, container, false)
        // The map SDK's privacy consent is set before the MapView from the layout is used.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        mapView = view.findViewById(R.id.line_map_view)
        // The MapView gets its lifecycle forwarded by hand: onCreate here, then onResume, onPause
        // and onDestroyView below.
        mapView.onCreate(savedInstanceState)
        setBaseSetting(mapView)
        hotPointOverlay = HotPointOverlay(mapView)
        return view
    }

    override fun initChildView() {
        delegationAdapter.addDelegate(HotPointAdapter())
        rv_hot.adapter = delegationAdapter
        rv_hot.layoutManager = LinearLayoutManager(context)
        val pointTypeNames = requireArguments().getString("pointTypeName")
        // The non-null assertion throws if the "pointTypeName" argument is absent.
        val pointTypeNameArray = pointTypeNames?.split(",")!!
        pointTypeNameArray.forEachIndexed { index, pointTypeName ->
            val radioButton = RadioButton(context)
            radioButton.text = pointTypeName
            // Ids equal indexes, so checkedId in the change listener is the position, and check(0)
            // selects the first type.
            radioButton.id = index
            radioButton.buttonDrawable = null
            val radio = requireContext().dp2px(16f).toInt()
            radioButton.setPadding(radio, 0, radio, 0)
            radioButton.setBackgroundResource(R.drawable.custom_rb_status)
            radioButton.setTextColor(
                ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.custom_rb_text_status
                )
            )
            val params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, 0, radio, 0)
            rg_menu.addView(radioButton, params)
        }
        rg_menu.check(checkedPosition)
        // With a single type there is nothing to switch between, so the menu is hidden.
        if (pointTypeNameArray.size < 2)
            rg_menu.visibility = View.GONE
        loadData()
    }

    override fun initListener() {
        mapView.map.setOnMapLoadedListener {
            loaded = true
        }

        mapView.map.setOnMarkerClickListener {
            // This relies on every marker carrying a HotPointResponse as its object; any other
            // object throws ClassCastException.
            openDetails(it.`object` as HotPointResponse)
            true
        }

        cl_root.setOnClickListener {
            checkedPoint?.let {
                openDetails(it)
            }
        }

        rg_menu.setOnCheckedChangeListener { _, checkedId ->
            checkedPosition = checkedId
            loadData()
        }

        tv_hot_telPhone.setOnClickListener {
            checkedPoint?.let {
                callPhone(requireContext(), it.mobile)
            }
        }

        tv_map_link.setOnClickListener {
            checkedPoint?.let {
                val latLng = UserLocationCache.getLocationLatLng()
                // The route runs from the cached user location to the checked point.
                val start = doubleArrayOf(latLng.latitude, latLng.longitude)
                val end = doubleArrayOf(it.lat.toDouble(), it.lng.toDouble())
                NavigationPopupWindow(requireContext(), start, end, "1").show()
            }
        }

        val behavior = BottomSheetBehavior.from(point_details_root)
        behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        // On every settled state, status is updated and the camera is re-centered so the
        // half-expanded offset is applied or removed.
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // When fully expanded the sheet covers the map, so the summary card is
                        // hidden.
                        cl_root.visibility = View.GONE
                        status = 2
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        cl_root.visibility = View.VISIBLE
                        status = 0
                        moveMapCenter()
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        cl_root.visibility = View.VISIBLE
                        status = 1
                    }
                }
                moveMapCenter()
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        edt_search.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty query restores hotList. Otherwise only names containing the text are
                // kept, and no match clears the list and markers. A non-empty result goes through
                // setHotList, so the nearest point among the matches becomes checked.
                if (s.isNullOrEmpty()) {
                    hotList?.let { setHotList(it) }
                } else hotList?.filter { it.pointName.contains(s) }?.let { list ->
                    if (list.isEmpty()) setEmptyData() else setHotList(list)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()

    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapView.onDestroy()
    }

    override fun onFail(presenter: Any?, msg: String?) {
        // A failed request shows an empty list and clears the checked point.
        setEmptyData()
    }

    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    override fun onHotPointSuccess(data: ResultBean<ArrayList<HotPointResponse>>) {
        // Only code 0 counts as success; any other code clears the screen like a failure.
        if (data.code == 0) {
            hotList = data.data
            setHotList(data.data)
        } else {
            setEmptyData()
        }
    }

    /**
     * Replaces the list items and the map markers, then checks the point nearest the user. An
     * empty list falls through to setEmptyData, so checkedPoint never refers to a point that is no
     * longer shown.
     */
    private fun setHotList(src: List<HotPointResponse>) {
        if (src.isEmpty()) {
            setEmptyData()
            return
        }
        delegationAdapter.dataItems = src.toMutableList()
        hotPointOverlay.setHotPoint(src)
        val currentLatLng = UserLocationCache.getLocationLatLng()
        var lastIndex = 0
        var lastDis = Int.MAX_VALUE
        src.forEachIndexed { index, hotPointResponse ->
            val latLng = LatLng(hotPointResponse.lat.toDoubleSafely(), hotPointResponse.lng.toDoubleSafely())
            // Distances are truncated to Int meters. The comparison is strict, so ties keep the
            // earlier point: for 1200, 300, 300 index 1 wins. The null assertion throws if no user
            // location is cached.
            val distance = latLng.getDistance(currentLatLng!!).toInt()
            if (distance < lastDis) {
                lastIndex = index
                lastDis = distance
            }
        }
        onHotPointCheckEvent(src[lastIndex])
        // A second re-centering after 500 ms gives another try when the first was skipped because
        // the map had not loaded yet.
        mapView.postDelayed({
            moveMapCenter()
        }, 500)
    }

    private fun loadData() {
        val typeCode = requireArguments().getString("pointTypeCode")
        val typeCodes = typeCode?.split(",")!!
        // If there are fewer codes than names, a later button index throws
        // IndexOutOfBoundsException.
        hotPoint.queryHotPointList(typeCodes[checkedPosition])
    }

    private fun setEmptyData() {
        val list = arrayListOf<HotPointResponse>()
        delegationAdapter.dataItems = list
        hotPointOverlay.setHotPoint(list)
        checkedPoint = null
    }

    private fun openDetails(bean: HotPointResponse) {
        val bundle = Bundle()
        // The details screen receives the point as JSON under the "object" key.
        bundle.putString("object", Gson().toJson(bean))
        // A rapid second tap is ignored, so the details screen opens only once.
        if (BtnClickUtils.isFastDoubleClick()) return
        openFragment(requireContext(), HotPointDetailsFragment::class.java.name, bean.pointName, bundle)
    }

    /**
     * Events run on the main thread because the handler touches views and the map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHotPointCheckEvent(event: HotPointResponse) {
        checkedPoint = event
        setCheckedInfo(event)
        hotPointOverlay.setCheckedPoint(event)
        moveMapCenter()
    }

    private fun setCheckedInfo(bean: HotPointResponse) {
        tv_hot_name.text = bean.pointName
        tv_hot_address.text = bean.pointAddress
        tv_hot_telPhone.text = "联系电话：${bean.mobile}"
        // The text is set above the check as well; with no number, INVISIBLE keeps the row's space
        // so the card layout does not shift.
        if (!bean.mobile.isNullOrEmpty()) {
            tv_hot_telPhone.text = "联系电话：${bean.mobile}"
            tv_hot_telPhone.visibility = View.VISIBLE
        } else tv_hot_telPhone.visibility = View.INVISIBLE
    }

    private fun moveMapCenter() {
        // The camera moves only when a point is checked and the map has loaded; the current zoom
        // is kept.
        val item = checkedPoint ?: return
        if (!loaded) return
        var center = LatLng(item.lat.toDoubleSafely(), item.lng.toDoubleSafely())
        // With the sheet half expanded, shift the camera south so the point stays above the sheet
        if (status == 1) {
            val y = mapView.height.div(5)
            // scalePerPixel is meters per pixel. With a height of 1000 px, y is 200; at 10 m/px
            // that gives 2000 m, which divided by 1000 is 2, times 0.01 gives 0.02 degrees of
            // latitude.
            val mapScaleOffset = y.times(mapView.map.scalePerPixel).div(1000).times(0.01)
            center = LatLng(center.latitude - mapScaleOffset, center.longitude)
        }
        mapView.map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, mapView.map.cameraPosition.zoom))
    }
}
