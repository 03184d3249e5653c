/*
 * Searches places by a hot spot's name and shows them either as a list or on a map, sharing one
 * base. PoiHotSpotPlaces binds a search presenter around the fragment's life and starts the search
 * when the views are set up. Its goTo opens trip planning from the user's cached location. The
 * list page fills its adapter with the results; the map page adds a marker per place and fits the
 * camera to them. In both, tapping a place plans the trip there.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.hot.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.kevin.delegationadapter.DelegationAdapter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.poi.PoiSearchPresenter
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.app.CustomBusApplication
import com.vellarex.ibd.smart.model.custom.bus.modular.real.TwoLineDelegate
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.PlanManagerFragment

/** The places found for a hot spot's name ("arg1"), nearest first. */
abstract class PoiHotSpotPlaces : BaseFragment(), PoiSearchPresenter.PoiSearchCallback {
    private val presenter = PoiSearchPresenter()

    /**
     * Bound in onCreate and unbound in onDestroy, pairing the two around the fragment's life.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unBindView()
    }

    /**
     * A missing "arg1" searches for an empty string.
     */
    override fun initChildView() = presenter.searchPoi(requireArguments().getString("arg1", ""))

    /** Plans the trip from the user's position to the place. */
    protected fun goTo(place: PoiInfo) = openFragment(requireContext(), PlanManagerFragment::class.java.name, "线路详情", Bundle().apply {
        // The start is whatever location is cached at the moment of the tap.
        putString("start", CustomBusApplication.gson.toJson(UserLocationCache.getLocationPoiInfo()))
        putString("end", CustomBusApplication.gson.toJson(place))
    })

    /**
     * Failures are only toasted; begin and finish show no progress.
     */
    override fun onFail(presenter: Any?, msg: String?) = showLongToast(msg)
    override fun onRequestBegin(presenter: Any?) {}
    override fun onRequestFinish(presenter: Any?) {}
}

/** The list: a tap plans the trip there. */
class PoiHotSpotSearchFragment : PoiHotSpotPlaces() {
    private val adapter = DelegationAdapter().apply {
        addDelegate(object : TwoLineDelegate<PoiInfo>() {
            init {
                setOnItemClick { place, _ -> goTo(place) }
            }

            // A null name or address shows as empty text.
            override fun title(item: PoiInfo) = item.name ?: ""
            override fun subtitle(item: PoiInfo) = item.address ?: ""
        })
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply {
            id = R.id.recyclerView
            layoutManager = LinearLayoutManager(context)
            adapter = this@PoiHotSpotSearchFragment.adapter
        }

    /**
     * Each result replaces the previous items.
     */
    override fun onPoiSearched(result: List<PoiInfo>, queryString: String) = adapter.setDataItems(result.toMutableList())

    companion object {
        fun newInstance(name: String) = PoiHotSpotSearchFragment().apply { arguments = Bundle().apply { putString("arg1", name) } }
    }
}

/** The map: the places as markers; a marker's tap plans the trip there. */
class PoiMapFragment : PoiHotSpotPlaces() {
    /**
     * Assigned in initRootView; the lifecycle overrides below rely on it being set by then.
     */
    private lateinit var mapView: MapView

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The AMap SDK needs privacy consent set before a MapView is created, so these calls come
        // first.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        mapView = MapView(requireContext()).apply { id = R.id.mapView }
        // From here on the fragment's lifecycle calls are forwarded to the map view by hand.
        mapView.onCreate(savedInstanceState)
        // Only markers carrying a PoiInfo as object start planning; returning true marks every
        // marker click as handled.
        mapView.map.setOnMarkerClickListener { marker ->
            (marker.`object` as? PoiInfo)?.let { goTo(it) }
            true
        }
        return mapView
    }

    override fun onPoiSearched(result: List<PoiInfo>, queryString: String) {
        // With no places, markers and camera stay as they were.
        if (result.isEmpty()) return
        val bounds = LatLngBounds.Builder()
        result.forEach { place ->
            val at = LatLng(place.lat, place.lng)
            bounds.include(at)
            // The place is stored on the marker for the click listener.
            mapView.map.addMarker(MarkerOptions().position(at).title(place.name).snippet(place.address)).`object` = place
        }
        // Fits all places in view with 100 px of padding.
        mapView.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100))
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
        // The map is destroyed with the fragment's view rather than with the fragment.
        mapView.onDestroy()
    }

    companion object {
        fun newInstance(name: String) = PoiMapFragment().apply { arguments = Bundle().apply { putString("arg1", name) } }
    }
}
