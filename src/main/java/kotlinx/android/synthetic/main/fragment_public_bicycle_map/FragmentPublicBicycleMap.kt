/*
 * Adds mapView, marker and location_iv accessors to Activity and Fragment for the public bicycle
 * map screen. Each pair casts its receiver to AndroidExtensionsBase and reuses one private inline
 * getter that calls findViewByIdCached. The receiver must therefore be an AndroidExtensionsBase,
 * or the cast throws ClassCastException.
 */
package kotlinx.android.synthetic.main.fragment_public_bicycle_map

import android.app.Activity
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.amap.api.maps.MapView
import com.vellarex.xian.intelligence.travel.R
import com.kanyun.kace.AndroidExtensionsBase

private inline val AndroidExtensionsBase.mapView: MapView
    get() = findViewByIdCached(this, R.id.mapView, MapView::class.java)

public val Activity.mapView: MapView
    get() = (this as AndroidExtensionsBase).mapView

public val Fragment.mapView: MapView
    get() = (this as AndroidExtensionsBase).mapView

/**
 * Unlike mapView and location_iv, marker takes its id from com.vellarex.user.R, so a marker id
 * added to the travel app's R would not be used here.
 */
private inline val AndroidExtensionsBase.marker: ImageView
    get() = findViewByIdCached(this, com.vellarex.user.R.id.marker, ImageView::class.java)

public val Activity.marker: ImageView
    get() = (this as AndroidExtensionsBase).marker

public val Fragment.marker: ImageView
    get() = (this as AndroidExtensionsBase).marker

private inline val AndroidExtensionsBase.location_iv: ImageView
    get() = findViewByIdCached(this, R.id.location_iv, ImageView::class.java)

public val Activity.location_iv: ImageView
    get() = (this as AndroidExtensionsBase).location_iv

public val Fragment.location_iv: ImageView
    get() = (this as AndroidExtensionsBase).location_iv
