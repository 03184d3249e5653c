package kotlinx.android.synthetic.main.fragment_public_bicycle_map.view

import android.view.View
import android.widget.ImageView

import com.amap.api.maps.MapView
import com.vellarex.xian.intelligence.travel.R
import com.kanyun.kace.KaceViewUtils

public val View.mapView: MapView
    get() = KaceViewUtils.findViewById(this, R.id.mapView, MapView::class.java)

/**
 * Only marker resolves its id from com.vellarex.user.R. The others use the travel app's R.
 */
public val View.marker: ImageView
    get() = KaceViewUtils.findViewById(this, com.vellarex.user.R.id.marker, ImageView::class.java)

public val View.location_iv: ImageView
    get() = KaceViewUtils.findViewById(this, R.id.location_iv, ImageView::class.java)
