/*
 * Launches the app, opens the 随心行 tab and picks the 3km range, then checks three things: the exact
 * points held by the page's overlay, the detail dialog that tapping the 大雁塔 marker opens, and that
 * confirming the dialog moves to the route-planning page with that point in its end argument. Each
 * idle call gives posted work and map loading time to run before the next step or check.
 */
package com.vellarex.xian.intelligence.travel.modular.trip.satisfiedtraveling

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.PlanManagerFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** 随心行: the backend's hot points on the map within the chosen range; a point's "去这里" plans the route to it. */
@RunWith(RobolectricTestRunner::class)
class SatisfiedTravelingTest {
    private val driver = AppDriver()

    @Test
    fun hotPointsAreDrawnOnceTheMapLoadsAndAPointPlansTheRouteThere() {
        driver.launch().idle(2000).click("随心行").idle(1000)
        val page = driver.page as SatisfiedTravelingFragment
        assertEquals("随心行", page.tabName)
        driver.click("3km").idle(500)
        // The overlay is a private field, so the test reads it by reflection. Renaming the field
        // makes the test fail when it runs, not when it compiles.
        val overlay = SatisfiedTravelingFragment::class.java.getDeclaredField("satisfiedTravelingOverlay").apply { isAccessible = true }
            .get(page) as SatisfiedTravelingOverlay
        assertEquals(listOf("钟楼", "回民街", "小寨", "陕西历史博物馆", "大雁塔"), overlay.data!!.map { it.pointName })
        driver.marker("大雁塔")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("名称：大雁塔\n地址：雁塔区雁塔路", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.idle(1000)
        assertTrue(driver.page is PlanManagerFragment)
        assertTrue(driver.page!!.requireArguments().getString("end")!!.contains("大雁塔"))
    }
}
