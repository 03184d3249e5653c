/*
 * Mirrors the bike station item accessors for a plain View receiver. Each getter looks up an id
 * from the travel app's R with KaceViewUtils.findViewById and stores nothing between reads.
 */
package kotlinx.android.synthetic.main.item_bike_station_view.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.vellarex.xian.intelligence.travel.R
import com.kanyun.kace.KaceViewUtils

public val View.ll_statisfied_traveling: LinearLayout
    get() = KaceViewUtils.findViewById(this, R.id.ll_statisfied_traveling, LinearLayout::class.java)

public val View.station_name_tv: TextView
    get() = KaceViewUtils.findViewById(this, R.id.station_name_tv, TextView::class.java)

public val View.station_iv: ImageView
    get() = KaceViewUtils.findViewById(this, R.id.station_iv, ImageView::class.java)
