/*
 * Draws one marker per hot point on an AMap MapView and turns a marker tap into a route request. A
 * caller sets data and then calls addToMap. Each marker's title and snippet hold the point's name
 * and address, and the click listener reads them back from the tapped marker rather than from
 * data. The positive dialog button packs the cached user location as start and the marker as end
 * into a Bundle of JSON, then opens PlanManagerFragment with it.
 */
package com.vellarex.xian.intelligence.travel.modular.trip.satisfiedtraveling

import android.os.Bundle
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.MarkerOptions
import com.vellarex.customize.bus.http.bean.HotPointResponse
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.order.scheduling.OverlayManager
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.PlanManagerFragment
import com.vellarex.xian.intelligence.travel.http.getLatLng
import com.google.gson.Gson
import androidx.appcompat.app.AlertDialog

class SatisfiedTravelingOverlay(mapView: MapView) : OverlayManager(mapView) {
    /**
     * Read only when addToMap runs, so replacing it changes nothing on the map until addToMap is
     * called again.
     */
    var data: List<HotPointResponse>? = null
    override fun addToMap() {

        mapView?.let {
            removeAllMarkers()
            data?.let { data ->
                val markerOptionlst = ArrayList<MarkerOptions>()
                // Each SatisfiedTravelingView is rendered into a bitmap by fromView, so later
                // changes to the view never reach the icon; anchor (0.5, 1.0) sets the icon's
                // bottom centre on the point.
                data.forEach {  item->
                    markerOptionlst.add(MarkerOptions().position(item.getLatLng()).icon(BitmapDescriptorFactory.fromView(SatisfiedTravelingView(mapView!!.context,item))).anchor(0.5f, 1.0f).zIndex(2f)
                        .title(item.pointName)
                        .snippet(item.pointAddress))
                }
                it.map.addMarkers(markerOptionlst, false)
                // Set on the map itself, so it handles taps on every marker of that map and
                // replaces any listener set earlier.
                it.map.setOnMarkerClickListener { marker  ->

                    AlertDialog.Builder(mapView!!.context).setTitle("详情")
                        .setMessage("名称：" + marker.title + "\n地址：" + marker.snippet)
                        .setPositiveButton(
                            "去这里"
                        ) { _, _ ->

                            val bundle= Bundle()

                            val locationPoiInfo = UserLocationCache.getLocationPoiInfo()
                            bundle.putString(
                                "start",
                                Gson().toJson(
                                    PoiInfo(
                                        "我的位置",
                                        "我的位置",
                                        locationPoiInfo.lat,
                                        locationPoiInfo.lng
                                    )
                                )
                            )
                            bundle .putString(
                                "end",
                                Gson().toJson(
                                    PoiInfo(
                                        marker.title,
                                        marker.snippet,
                                        marker.position.latitude,
                                        marker.position.longitude
                                    )
                                )
                            )
                            val context = mapView!!.context
                            // 防止重复点击打开多个页面
                            if (BtnClickUtils.isFastDoubleClick()) {
                                return@setPositiveButton
                            }
                         openFragment(
                                context,
                                PlanManagerFragment::class.java.name,
                                "线路详情",
                                bundle
                            )

                        }.setNegativeButton("再看看",null)
                        .show()
                    // Returning true marks the tap as handled, so the map skips its own default
                    // marker behaviour.
                    true
                }

            }
        }
    }


    override fun zoomToSpan() {

    }


}
