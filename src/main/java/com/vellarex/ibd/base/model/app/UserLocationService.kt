/*
 * Starts AMap location updates on demand, writes each result into UserLocationCache and posts
 * RefreshLocation(1) on the default EventBus.
 */
package com.vellarex.ibd.base.model.app

import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.event.RefreshLocation
import org.greenrobot.eventbus.EventBus

/** Locates the user with AMap and keeps the result in UserLocationCache. */
class UserLocationService(private val context: Context) {
    private var client: AMapLocationClient? = null

    fun onStart() {
        // Privacy consent is recorded before the client is built, as the AMap SDK requires.
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
        // The client and its listener are made once and reused by later onStart calls; onStop only
        // pauses it.
        val locationClient = client ?: AMapLocationClient(context).also {
            it.setLocationListener { location ->
                UserLocationCache.setLocation(location)
                EventBus.getDefault().post(RefreshLocation(1))
            }
            client = it
        }
        locationClient.startLocation()
    }

    fun onStop() {
        client?.stopLocation()
    }
}
