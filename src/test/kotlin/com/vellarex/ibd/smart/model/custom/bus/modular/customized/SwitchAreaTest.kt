/*
 * Opens the V2 line page for flexBus and its operating-area picker, then checks which groups the
 * picker lists and what the line page shows once a pick is handed back. openPicker can change the
 * backend's data after flexStart and before the page loads, so the page and picker see that
 * change. Results go back to the line page through receiveResult, using the request captured right
 * after the picker opened.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The V2 line page's area picker (SwitchAreaFragment): the groups of the page with their areas; the picked group's line is loaded. */
@RunWith(RobolectricTestRunner::class)
class SwitchAreaTest {
    private val driver = AppDriver()

    /** Opens the line page of flexBus (after [change] to the backend's data) and its area picker; the line page. */
    private fun openPicker(change: () -> Unit = {}): Activity {
        driver.flexStart()
        // This runs before openFragment, so the page loads the changed data.
        change()
        openFragment(driver.top, DynamicLineV2Fragment::class.java.name, "", Bundle().apply { putString("pageName", "flexBus") })
        val linePage = driver.idle(2500).top
        // This checks that the page starts on the 高新 line, so the switch below can be seen.
        assertEquals("高新灵活公交", driver.find<TextView>("tv_area_name")!!.text.toString())
        driver.click("btn_operating_area").idle(1500)
        assertTrue(driver.page is SwitchAreaFragment)
        return linePage
    }

    /**
     * Each area is shown as a CheckBox, and its text is the area name.
     */
    private fun areas() = driver.views().filterIsInstance<android.widget.CheckBox>().map { it.text.toString() }

    @Test
    fun thePickedGroupsLineIsLoaded() {
        val linePage = openPicker()
        // The pending request is taken while the picker is open, for the manual hand-back below.
        val request = shadowOf(linePage).nextStartedActivityForResult
        val picker = driver.top
        // The count line reports the two groups listed below.
        assertEquals("共 2 个运营区", driver.find<TextView>("tvQuantity")!!.text.toString())
        assertEquals(listOf("曲江新区", "高新区"), areas())
        driver.click("曲江新区").click("btn")
        // Confirming a pick finishes the picker.
        assertTrue(picker.isFinishing || picker.isDestroyed)
        shadowOf(linePage).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        driver.idle(1500)
        assertEquals("曲江灵活专线", driver.find<TextView>("tv_area_name")!!.text.toString())
        // The picked line's own boarding station replaces the earlier one.
        assertEquals("大雁塔南广场", driver.find<TextView>("ed_up_bus_station")!!.text.toString())
    }

    @Test
    fun aGroupWithoutAreasIsLeftOutAndNothingIsPickedUntilTheUserPicks() {
        // With DL02's runningMode set to '2', its group no longer appears.
        openPicker { driver.dynLine("DL02").addProperty("runningMode", "2") }
        assertEquals(listOf("高新区"), areas())
        driver.click("btn")
        assertEquals("请选择运营区", driver.toast)
        // Confirming with nothing picked gives a toast and keeps the picker open.
        assertFalse(driver.top.isFinishing)
    }
}
