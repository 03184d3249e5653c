package com.vellarex.xian.intelligence.travel.view.bicycle

import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.vellarex.xian.intelligence.travel.R
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PublicBicycleMapTest {
    private val driver = AppDriver()

    @Test
    fun bikeStationsNearTheUserAreDrawnAfterTheMapLoads() {
        driver.launch().idle(2000).click("公共自行车").idle(1000)
        val page = driver.page as PublicBicycleMapFragment
        val map = page.requireView().findViewById<MapView>(R.id.mapView).map
        driver.idle(1000).click("location_iv").idle(1000)
        val overlay = PublicBicycleMapFragment::class.java.getDeclaredField("bikeOverlay").apply { isAccessible = true }.get(page) as BikeOverlay
        assertEquals(3, overlay.markerList.size)
    }
}
