/*
 * Builds the marker content for one bike station, choosing its icon and label text by the station
 * type.
 */
package com.vellarex.xian.intelligence.travel.view.bicycle

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.vellarex.xian.intelligence.travel.R
import com.vellarex.xian.intelligence.travel.http.BikeStation

class BikeStationView(context: Context, station: BikeStation) :  LinearLayout(context){
    init {
        LinearLayout.inflate(context, R.layout.item_bike_station_view,this)
        // Type "1" shows the pile icon and the name followed by the free count, so name A with
        // freeCount 3 shows A and 3 in brackets. Type "2" shows the bike icon and only the name.
        // Any other type leaves the layout as inflated.
        if(station.type=="1"){
            Glide.with(context).load(R.drawable.ic_bike_pile).into(findViewById<ImageView>(R.id.station_iv))

            findViewById<TextView>(R.id.station_name_tv).text="${station.name}（可用${station.freeCount}辆）"
        }else if(station.type=="2"){
            Glide.with(context).load(R.drawable.ic_bike).into(findViewById<ImageView>(R.id.station_iv))
            findViewById<TextView>(R.id.station_name_tv).text="${station.name}"
        }


    }
}
