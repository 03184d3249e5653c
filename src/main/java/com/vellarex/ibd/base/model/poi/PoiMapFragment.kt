/*
 * Lets the user pick a place by panning a map. Whenever the camera stops, lookUp stores the centre
 * and asks PoiSearchPresenter for one place there, and onPoiSearched turns the answer into picked.
 * The confirm button posts picked as a SearchPoiEvent, may store it as a quick address, and closes
 * the page. The MapView's lifecycle calls are passed on by hand from the fragment's own.
 */
package com.vellarex.ibd.base.model.poi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.vellarex.ibd.base.model.R
import com.vellarex.ibd.base.model.base.BaseMvpFragment
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.bean.QuickAddress
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.poi.event.SearchPoiEvent
import org.greenrobot.eventbus.EventBus

/** Picks the place under the map's centre; posts it as SearchPoiEvent(posMode) and closes. */
class PoiMapFragment : BaseMvpFragment<PoiSearchPresenter.PoiSearchCallback, PoiSearchPresenter>(),
    PoiSearchPresenter.PoiSearchCallback {
    private lateinit var mapView: MapView
    /**
     * Starts at the user's cached location; lookUp replaces it with each point it searches.
     */
    private var center: LatLng = UserLocationCache.getLocationLatLng()
    /**
     * Stays null until the first answer arrives, so confirm does nothing before then.
     */
    private var picked: PoiInfo? = null

    override fun initPresenter() = PoiSearchPresenter()

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Privacy consent is set before the layout inflates the MapView.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        val root = inflater.inflate(R.layout.base_fragment_poi_map, container, false)
        mapView = root.findViewById(R.id.poi_map_view)
        mapView.onCreate(savedInstanceState)
        return root
    }

    override fun initChildView() {
        mapView.map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 17f))
        mapView.map.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(position: CameraPosition?) {}

            override fun onCameraChangeFinish(position: CameraPosition?) {
                position?.target?.let { lookUp(it) }
            }
        })
        // Looks up the starting point once, because no camera change has finished yet.
        lookUp(center)
    }

    override fun initListener() {
        requireView().findViewById<View>(R.id.poi_map_confirm).setOnClickListener {
            val poi = picked ?: return@setOnClickListener
            // 103 saves the place as the home quick address and 104 as the company one; any other
            // code, or missing arguments, saves nothing.
            when (arguments?.getInt("addressCode", 0)) {
                103 -> UserLoginCache.setQuickAddress(QuickAddress("", poi.name, poi.lat, poi.lng), "quick_address_home")
                104 -> UserLoginCache.setQuickAddress(QuickAddress("", poi.name, poi.lat, poi.lng), "quick_address_company")
            }
            EventBus.getDefault().post(SearchPoiEvent(arguments?.getInt("posMode", 0) ?: 0, poi))
            finishThis()
        }
    }

    private fun lookUp(at: LatLng) {
        center = at
        presenter.searchPoi("", 1, at)
    }

    override fun onPoiSearched(result: List<PoiInfo>, queryString: String) {
        val near = result.firstOrNull()
        // Uses center as it is when the answer arrives, so the coordinates belong to the latest
        // lookup, while the name and address come from the first result. With no result, the name
        // falls back to a fixed label and the address is empty.
        picked = PoiInfo(near?.name ?: "地图选点", near?.address ?: "", center.latitude, center.longitude)
        requireView().findViewById<TextView>(R.id.poi_map_name).text = picked?.name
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
        mapView.onDestroy()
        super.onDestroyView()
    }

    override fun onRequestBegin(presenter: Any?) {}

    override fun onRequestFinish(presenter: Any?) {}

    /**
     * A failed lookup only shows a toast; picked keeps the place it held before.
     */
    override fun onFail(presenter: Any?, msg: String?) = showLongToast(msg)
}
