/*
 * Opens the public-bicycle page from launch, taps the locate button, and expects exactly three
 * station markers on the map after a second of idle time.
 */
package com.vellarex.xian.intelligence.travel.view.bicycle

import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PublicBicycleMapTest {
    private val driver = AppDriver()

    @Test
    fun bikeStationsNearTheUserAreDrawnAfterTheMapLoads() {
        driver.launch().idle(2000).click("公共自行车").idle(1000)
        assertTrue(driver.page is PublicBicycleMapFragment)
        driver.click("location_iv").idle(1000)
        assertEquals(3, driver.markers().size)
    }
}
