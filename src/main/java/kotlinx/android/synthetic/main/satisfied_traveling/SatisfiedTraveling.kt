/*
 * Supplies typed accessors on Activity and Fragment for the satisfied-traveling screen's map,
 * bottom panel, radio choices and location widgets. Every public getter casts its receiver to
 * AndroidExtensionsBase and calls a private inline getter, which passes an id and the expected
 * class to findViewByIdCached. A host of any other type throws ClassCastException. Because the
 * private getters are inline, each body is copied into its Activity and Fragment callers, so
 * changing one id changes both.
 */
package kotlinx.android.synthetic.main.satisfied_traveling

import android.app.Activity
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.amap.api.maps.MapView
import com.vellarex.xian.intelligence.travel.R
import com.kanyun.kace.AndroidExtensionsBase

/**
 * A mapView with the same name and the same travel app R.id.mapView is also declared in the public
 * bicycle map package, so the import decides which one a caller gets.
 */
private inline val AndroidExtensionsBase.mapView: MapView
    get() = findViewByIdCached(this, R.id.mapView, MapView::class.java)

public val Activity.mapView: MapView
    get() = (this as AndroidExtensionsBase).mapView

public val Fragment.mapView: MapView
    get() = (this as AndroidExtensionsBase).mapView

private inline val AndroidExtensionsBase.bottom_layout: ConstraintLayout
    get() = findViewByIdCached(this, R.id.bottom_layout, ConstraintLayout::class.java)

public val Activity.bottom_layout: ConstraintLayout
    get() = (this as AndroidExtensionsBase).bottom_layout

public val Fragment.bottom_layout: ConstraintLayout
    get() = (this as AndroidExtensionsBase).bottom_layout

/**
 * textView53 follows the same cast-then-lookup path as the rest and is returned as a plain
 * TextView.
 */
private inline val AndroidExtensionsBase.textView53: TextView
    get() = findViewByIdCached(this, R.id.textView53, TextView::class.java)

public val Activity.textView53: TextView
    get() = (this as AndroidExtensionsBase).textView53

public val Fragment.textView53: TextView
    get() = (this as AndroidExtensionsBase).textView53

private inline val AndroidExtensionsBase.rg_satisfied_travel: RadioGroup
    get() = findViewByIdCached(this, R.id.rg_satisfied_travel, RadioGroup::class.java)

public val Activity.rg_satisfied_travel: RadioGroup
    get() = (this as AndroidExtensionsBase).rg_satisfied_travel

public val Fragment.rg_satisfied_travel: RadioGroup
    get() = (this as AndroidExtensionsBase).rg_satisfied_travel

/**
 * rb1, rb2 and rb3 each get their own lookup. Nothing here ties them to rg_satisfied_travel.
 */
private inline val AndroidExtensionsBase.rb1: RadioButton
    get() = findViewByIdCached(this, R.id.rb1, RadioButton::class.java)

public val Activity.rb1: RadioButton
    get() = (this as AndroidExtensionsBase).rb1

public val Fragment.rb1: RadioButton
    get() = (this as AndroidExtensionsBase).rb1

private inline val AndroidExtensionsBase.rb2: RadioButton
    get() = findViewByIdCached(this, R.id.rb2, RadioButton::class.java)

public val Activity.rb2: RadioButton
    get() = (this as AndroidExtensionsBase).rb2

public val Fragment.rb2: RadioButton
    get() = (this as AndroidExtensionsBase).rb2

private inline val AndroidExtensionsBase.rb3: RadioButton
    get() = findViewByIdCached(this, R.id.rb3, RadioButton::class.java)

public val Activity.rb3: RadioButton
    get() = (this as AndroidExtensionsBase).rb3

public val Fragment.rb3: RadioButton
    get() = (this as AndroidExtensionsBase).rb3

/**
 * marker takes its id from com.vellarex.user.R, while every other id here comes from the travel
 * app's R. Changing that qualifier changes which id is looked up.
 */
private inline val AndroidExtensionsBase.marker: ImageView
    get() = findViewByIdCached(this, com.vellarex.user.R.id.marker, ImageView::class.java)

public val Activity.marker: ImageView
    get() = (this as AndroidExtensionsBase).marker

public val Fragment.marker: ImageView
    get() = (this as AndroidExtensionsBase).marker

/**
 * location_iv also exists in the public bicycle map package, and that copy resolves the same
 * travel app id.
 */
private inline val AndroidExtensionsBase.location_iv: ImageView
    get() = findViewByIdCached(this, R.id.location_iv, ImageView::class.java)

public val Activity.location_iv: ImageView
    get() = (this as AndroidExtensionsBase).location_iv

public val Fragment.location_iv: ImageView
    get() = (this as AndroidExtensionsBase).location_iv
