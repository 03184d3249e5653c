/*
 * Builds the content that SatisfiedTravelingOverlay renders into a marker icon: a fixed station
 * image plus the hot point's name, reusing the bike station marker layout.
 */
package com.vellarex.xian.intelligence.travel.modular.trip.satisfiedtraveling

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.vellarex.customize.bus.http.bean.HotPointResponse
import com.vellarex.xian.intelligence.travel.R

class SatisfiedTravelingView(context: Context,  val travel:HotPointResponse) : LinearLayout(context){
    init {
        LinearLayout.inflate(context, R.layout.item_bike_station_view,this)
        findViewById<TextView>(R.id.station_name_tv).text="${travel.pointName}"
        Glide.with(context).load(R.mipmap.vehicle_map_icon_station).into(findViewById<ImageView>(R.id.station_iv))

    }
}
