/*
 * Hosts an AMap MapView in Compose. remember builds the view once, after setting the privacy
 * flags. DisposableEffect resumes the view and hands its map over, and destroys the view when the
 * composable leaves.
 */
package com.vellarex.ibd.model.common.data.map

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer

/** An AMap map; [onMapReady] gets it once it exists. */
@Composable
fun AMapComponent(modifier: Modifier = Modifier, onMapReady: (AMap) -> Unit = {}) {
    val context = LocalContext.current
    val mapView = remember {
        // These calls sit inside remember with the construction, so they run once and always
        // before the MapView exists.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        MapView(context).apply { onCreate(null) }
    }
    DisposableEffect(mapView) {
        mapView.onResume()
        // Keyed on mapView, so onMapReady runs once per created view, not on each recomposition.
        onMapReady(mapView.map)
        onDispose { mapView.onDestroy() }
    }
    AndroidView(factory = { mapView }, modifier = modifier)
}
