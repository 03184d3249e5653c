/*
 * Exposes typed lookups for the satisfied_traveling layout as extension properties on any View.
 * Each getter passes the receiver, an id from an R class and the expected class to
 * KaceViewUtils.findViewById, which searches under that View. No property stores its result, so
 * every read repeats the call, and the receiver's subtree must contain the id.
 */
package kotlinx.android.synthetic.main.satisfied_traveling.view

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.amap.api.maps.MapView
import com.vellarex.xian.intelligence.travel.R
import com.kanyun.kace.KaceViewUtils

/**
 * MapView::class.java is passed as the class argument, so the getter returns a MapView and call
 * sites need no cast.
 */
public val View.mapView: MapView
    get() = KaceViewUtils.findViewById(this, R.id.mapView, MapView::class.java)

public val View.bottom_layout: ConstraintLayout
    get() = KaceViewUtils.findViewById(this, R.id.bottom_layout, ConstraintLayout::class.java)

public val View.textView53: TextView
    get() = KaceViewUtils.findViewById(this, R.id.textView53, TextView::class.java)

public val View.rg_satisfied_travel: RadioGroup
    get() = KaceViewUtils.findViewById(this, R.id.rg_satisfied_travel, RadioGroup::class.java)

public val View.rb1: RadioButton
    get() = KaceViewUtils.findViewById(this, R.id.rb1, RadioButton::class.java)

public val View.rb2: RadioButton
    get() = KaceViewUtils.findViewById(this, R.id.rb2, RadioButton::class.java)

public val View.rb3: RadioButton
    get() = KaceViewUtils.findViewById(this, R.id.rb3, RadioButton::class.java)

/**
 * Unlike its neighbours, this id comes from com.vellarex.user.R rather than the R imported at the
 * top.
 */
public val View.marker: ImageView
    get() = KaceViewUtils.findViewById(this, com.vellarex.user.R.id.marker, ImageView::class.java)

public val View.location_iv: ImageView
    get() = KaceViewUtils.findViewById(this, R.id.location_iv, ImageView::class.java)
