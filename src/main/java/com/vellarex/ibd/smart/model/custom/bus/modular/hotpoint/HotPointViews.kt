/*
 * Shows service points as map markers, as list rows and on a details page. A list tap posts the
 * tapped HotPointResponse on EventBus. setCheckedPoint recolours the markers by comparing each
 * marker's stored point. The details page reads one point from the JSON argument "object" and
 * offers a call and navigation from the user's cached location.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.hotpoint

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.google.gson.Gson
import com.vellarex.customize.bus.http.bean.HotPointResponse
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.util.callPhone
import com.vellarex.ibd.base.model.util.toDoubleSafely
import com.vellarex.ibd.base.model.weidget.navigation.NavigationPopupWindow
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.real.TwoLineDelegate
import org.greenrobot.eventbus.EventBus

/** The service points as markers (marker.object = the point); the checked one in red. */
class HotPointOverlay(private val mapView: MapView) {
    /**
     * The markers this overlay placed, kept so the next setHotPoint can take them off the map.
     */
    private val markers = ArrayList<Marker>()

    fun setHotPoint(list: List<HotPointResponse>) {
        // Old markers are removed from the map before the list is reset, so repeated calls do not
        // stack markers.
        markers.forEach { it.remove() }
        markers.clear()
        list.forEach { point ->
            val options = MarkerOptions().position(LatLng(point.lat.toDoubleSafely(), point.lng.toDoubleSafely()))
                .title(point.pointName).snippet(point.pointAddress)
            // The point is stored on its marker so setCheckedPoint can match it.
            markers.add(mapView.map.addMarker(options).also { it.`object` = point })
        }
    }

    /**
     * The marker whose object equals point turns red and all others azure; if none matches, all
     * are azure.
     */
    fun setCheckedPoint(point: HotPointResponse) = markers.forEach {
        it.setIcon(BitmapDescriptorFactory.defaultMarker(
            if (it.`object` == point) BitmapDescriptorFactory.HUE_RED else BitmapDescriptorFactory.HUE_AZURE))
    }
}

/** A service point in the list; a tap checks it (posted to the page). */
class HotPointAdapter : TwoLineDelegate<HotPointResponse>() {
    init {
        // The posted event is the point object itself.
        setOnItemClick { point, _ -> EventBus.getDefault().post(point) }
    }

    override fun title(item: HotPointResponse) = item.pointName

    override fun subtitle(item: HotPointResponse) = item.pointAddress
}

/** A service point ("object"): name, address, phone (a tap calls) and navigation. */
class HotPointDetailsFragment : BaseFragment() {
    /**
     * The inflater is declared nullable and asserted non-null here.
     */
    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater!!.inflate(R.layout.custom_fragment_hot_point_details, container, false)

    override fun initChildView() {
        val point = Gson().fromJson(requireArguments().getString("object"), HotPointResponse::class.java)
        val view = requireView()
        view.findViewById<TextView>(R.id.tv_hot_name).text = point.pointName
        view.findViewById<TextView>(R.id.tv_hot_address).text = point.pointAddress
        view.findViewById<TextView>(R.id.tv_hot_telPhone).apply {
            text = "联系电话：${point.mobile}"
            // The phone row is hidden when the number is null or empty.
            visibility = if (point.mobile.isNullOrEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { callPhone(requireContext(), point.mobile) }
        }
        // Each tap reads the cached location at that moment.
        view.findViewById<TextView>(R.id.tv_map_link).setOnClickListener {
            val at = UserLocationCache.getLocationLatLng()
            NavigationPopupWindow(requireContext(), doubleArrayOf(at.latitude, at.longitude),
                doubleArrayOf(point.lat.toDoubleSafely(), point.lng.toDoubleSafely()), "1").show()
        }
    }
}
