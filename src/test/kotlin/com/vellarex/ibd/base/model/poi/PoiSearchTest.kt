/*
 * Tests the place search that the transfer tab opens, as a user would, through AppDriver clicks
 * and typing. The first test checks that a searched place fills the start field and then shows up
 * in the history. The second follows the home shortcut: it shows "去设置" while unset, a pick made
 * from it both sets home and fills the field that opened the search, a tap on a set home jumps to
 * the plan page, and a confirmed long press clears it.
 */
package com.vellarex.ibd.base.model.poi

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The place search the transfer tab opens: search, history, and the home shortcut (set, used, removed). */
@RunWith(RobolectricTestRunner::class)
class PoiSearchTest {
    private val driver = AppDriver()

    private fun text(id: String) = driver.find<TextView>(id)!!.text.toString()

    @Test
    fun aSearchedPlaceBecomesTheStartAndJoinsTheHistory() {
        // "navigation_lead" switches to the transfer tab; tapping the start field opens the search
        // page.
        driver.launch().idle(2000).click("navigation_lead").click("tv_line_search_start_location").idle(1000)
        assertTrue(driver.page is PoiSearchFragment)
        // The result is chosen by its visible text, so the typed name must match a listed place.
        driver.type("fg_route_search_point_edt", "钟楼").idle(1000).click("钟楼").idle(1000)
        assertEquals("钟楼", text("tv_line_search_start_location"))
        driver.click("tv_line_search_end_location").idle(1000)
        // Opening the search again from the end field lists 钟楼 from history.
        assertTrue("钟楼" in driver.texts())
    }

    @Test
    fun theHomeShortcutIsSetThenUsedThenRemoved() {
        driver.launch().idle(2000).click("navigation_lead").click("tv_line_search_end_location").idle(1000)
        assertEquals("去设置", text("tv_home_address"))
        // Tapping the unset shortcut opens a search; the place picked there becomes home and also
        // fills the end field that opened the page.
        driver.click("tv_home_address").idle(1000).type("fg_route_search_point_edt", "回民街").idle(1000).click("回民街").idle(1000)
        assertEquals("回民街", text("tv_line_search_end_location"))
        driver.click("tv_line_search_start_location").idle(1000)
        assertEquals("回民街", text("tv_home_address"))
        // With home set, tapping the shortcut goes straight to the plan page with home as the
        // start.
        driver.click("tv_home_address").idle(1000)
        assertEquals("回民街", text("tv_plan_start_location"))
        driver.back().click("tv_line_search_start_location").idle(1000)
        // A long press asks to remove home; the positive button confirms, and the label goes back
        // to "去设置" after idling.
        driver.find<TextView>("tv_home_address")!!.performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("去设置", driver.idle().let { text("tv_home_address") })
    }
}
