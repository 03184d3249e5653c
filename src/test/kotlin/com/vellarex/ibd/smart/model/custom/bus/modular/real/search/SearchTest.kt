/*
 * Drives the home tab's search box. The tests cover a place keyword and a line number, opening a
 * line, and the history shown when the search is reopened. They also cover the history surviving a
 * typed and cleared box, and re-running an entry from the history. The second test checks the
 * refusal of an empty search, searching from the keyboard's search action, and clearing the
 * history after confirming the dialog.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.search

import android.content.DialogInterface
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.vellarex.ibd.smart.model.custom.bus.modular.real.details.LineDetailsFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The home tab's search: lines, stations and places for a keyword, a line opened, the history kept. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val driver = AppDriver()

    /**
     * Opens the search from the home tab's search text and waits for the page.
     */
    private fun open() = driver.click("fragment_home_search_text").idle(1000)

    @Test
    fun aKeywordFindsLinesStationsAndPlacesAndStaysInTheHistory() {
        driver.launch().idle(2000)
        open().type("tv_btn_main_near_search", "大雁塔").click("tv_btn_main_search").idle(1500)
        assertTrue(driver.page is SearchFragment)
        // A place keyword returns the keyword, a bus station section and related hotspots.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("搜索结果", "大雁塔", "公交站点", "相关热点",
            "大雁塔北广场", "雁塔区雁塔路南段", "大雁塔(公交站)")))
        driver.type("tv_btn_main_near_search", "600").click("tv_btn_main_search").idle(1500)
        assertTrue(driver.texts().containsAll(listOf("600路", "西安火车站 → 大雁塔")))
        driver.click("600路").idle(1500)
        assertTrue(driver.page is LineDetailsFragment)
        // Going back twice leaves the search. Reopening it shows both earlier keywords as history.
        driver.back().back()
        open()
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("600", "大雁塔", "清除全部记录")))
        // Typing and then clearing the box brings the history back.
        driver.type("tv_btn_main_near_search", "60").type("tv_btn_main_near_search", "").idle(500)
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("600", "大雁塔", "清除全部记录")))
        // Tapping a history entry runs that search again. until waits for the line's route to
        // show.
        driver.click("600").until { "西安火车站 → 大雁塔" in driver.texts() }
        assertTrue(driver.texts().contains("西安火车站 → 大雁塔"))
    }

    @Test
    fun theKeyboardSearchesAnEmptyBoxIsRefusedAndTheHistoryClears() {
        driver.launch().idle(2000)
        // Searching with an empty box shows a toast.
        open().click("tv_btn_main_search")
        assertEquals("请输入关键字", driver.toast)
        driver.type("tv_btn_main_near_search", "215")
        // The keyboard's search action starts the same search as the button.
        driver.find<EditText>("tv_btn_main_near_search")!!.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        driver.idle(1500)
        assertTrue(driver.texts().containsAll(listOf("搜索结果", "215路")))
        driver.back()
        open().click("清除全部记录")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.idle()
        // After the clear, neither the entry nor the clear-all control is on screen.
        assertTrue(driver.find<android.view.View>("215") == null && driver.find<android.view.View>("清除全部记录") == null)
    }
}
