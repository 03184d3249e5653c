/*
 * Exposes the bike station item's layout children as properties on Activity and Fragment. Each
 * public getter casts its receiver to AndroidExtensionsBase and delegates to a private inline
 * extension. That extension's body is inlined into both callers and passes a travel app R id plus
 * the expected class to findViewByIdCached.
 */
package kotlinx.android.synthetic.main.item_bike_station_view

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.vellarex.xian.intelligence.travel.R
import com.kanyun.kace.AndroidExtensionsBase

private inline val AndroidExtensionsBase.ll_statisfied_traveling: LinearLayout
    get() = findViewByIdCached(this, R.id.ll_statisfied_traveling, LinearLayout::class.java)

/**
 * A receiver that is not an AndroidExtensionsBase fails here with ClassCastException before any
 * lookup runs.
 */
public val Activity.ll_statisfied_traveling: LinearLayout
    get() = (this as AndroidExtensionsBase).ll_statisfied_traveling

public val Fragment.ll_statisfied_traveling: LinearLayout
    get() = (this as AndroidExtensionsBase).ll_statisfied_traveling

private inline val AndroidExtensionsBase.station_name_tv: TextView
    get() = findViewByIdCached(this, R.id.station_name_tv, TextView::class.java)

public val Activity.station_name_tv: TextView
    get() = (this as AndroidExtensionsBase).station_name_tv

public val Fragment.station_name_tv: TextView
    get() = (this as AndroidExtensionsBase).station_name_tv

private inline val AndroidExtensionsBase.station_iv: ImageView
    get() = findViewByIdCached(this, R.id.station_iv, ImageView::class.java)

public val Activity.station_iv: ImageView
    get() = (this as AndroidExtensionsBase).station_iv

public val Fragment.station_iv: ImageView
    get() = (this as AndroidExtensionsBase).station_iv
