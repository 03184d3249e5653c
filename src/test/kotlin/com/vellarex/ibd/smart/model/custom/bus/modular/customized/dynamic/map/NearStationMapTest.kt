/*
 * Opens the free-point map picker with DL01 as the dynamic service returns it, then checks its
 * polygon overlay against fixed points. The overlay is read by reflection from the page's private
 * polygonOverlay field. The arg1 value sets the kind of point: 2 gives the alighting title checked
 * below, and 1 opens the boarding picker. The same southern point is accepted for alighting and
 * refused for boarding.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.map

import android.os.Bundle
import android.widget.TextView
import com.amap.api.maps.model.LatLng
import com.google.gson.Gson
import com.vellarex.customize.bus.http.bean.DispatchAreaCheck
import com.vellarex.customize.bus.http.bean.LineUuidRequest
import com.vellarex.customize.bus.http.http.getDynamicBusService
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.flexStart
import com.vellarex.xian.intelligence.travel.host.AppDriver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The free-point picker: a point counts only inside an area of the line that allows it. */
@RunWith(RobolectricTestRunner::class)
class NearStationMapTest {
    private val driver = AppDriver()

    private fun open(type: Int): NearStationMapFragment {
        // The lines call is made inside runBlocking, and the first returned line is passed to the
        // page as JSON.
        val line = runBlocking { getDynamicBusService().lines(LineUuidRequest("DL01")) }.data.first()
        openFragment(driver.top, NearStationMapFragment::class.java.name, "选择站点", Bundle().apply { putInt("arg1", type); putString("object", Gson().toJson(line)) })
        // The page checks the pin a second after the areas arrive: let that pass before it is closed.
        driver.idle(2500).idle(1500)
        return driver.page as NearStationMapFragment
    }

    @Test
    fun aPointIsCheckedAgainstTheAreasOfItsKind() {
        driver.flexStart()
        val page = open(2)
        assertEquals("请拖动地图到围栏区域选择下车点", driver.find<TextView>("tvMarkerTitle")!!.text.toString())
        // Confirming before the map has been moved is refused.
        driver.click("确认下车点")
        assertEquals("请移动地图选择站点", ShadowToast.getTextOfLatestToast())
        val areas = NearStationMapFragment::class.java.getDeclaredField("polygonOverlay").apply { isAccessible = true }.get(page) as PolygonOverlay
        // isInArea returns whether the point lies inside an area and that area's id; this point
        // falls in DL01-A2.
        assertEquals(DispatchAreaCheck(true, "DL01-A2"), areas.isInArea(LatLng(34.2050, 108.8900)))
        assertEquals(DispatchAreaCheck(true, "DL01-A1"), areas.isInArea(LatLng(34.2400, 108.8800)))
        // A point outside every area gives false and an empty id.
        assertEquals(DispatchAreaCheck(false, ""), areas.isInArea(LatLng(34.3000, 108.8800)))
        // back closes the alighting picker before the boarding one is opened.
        driver.back()
        val boarding = NearStationMapFragment::class.java.getDeclaredField("polygonOverlay").apply { isAccessible = true }.get(open(1)) as PolygonOverlay
        // The boarding picker refuses the point that lies in DL01-A2 for alighting.
        assertEquals(DispatchAreaCheck(false, ""), boarding.isInArea(LatLng(34.2050, 108.8900)))
    }
}
