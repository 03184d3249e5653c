/*
 * Tests the transfer tab through AppDriver. pick fills a start or end field by searching a place
 * on the point search page, and the plan list, plan details and walk map follow from there.
 * Dialogs are read from ShadowDialog.getLatestDialog, so each helper call sees the dialog opened
 * most recently. Only the first test fixes the backend clock; @After clears it in every case.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer

import android.content.DialogInterface
import android.view.KeyEvent
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** The transfer tab: places picked, the plans the route search finds over the bus network, a plan's steps and reminder. */
@RunWith(RobolectricTestRunner::class)
class TransferTest {
    private val driver = AppDriver()

    @After
    fun clock() {
        System.clearProperty("backend.clock")
    }

    /**
     * Opens the field's search page, types the place and taps the result with that same text,
     * idling so each page can settle; the result text must equal the place.
     */
    private fun pick(field: String, place: String) =
        driver.click(field).idle(1000).type("fg_route_search_point_edt", place).idle(1000).click(place).idle(1000)

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Throws when the latest dialog has no message view, which fails the test instead of returning
     * null.
     */
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun aBusPlanShowsItsStepsTheNextBusAndTheBoardingReminder() {
        System.setProperty("backend.clock", "08:10")
        // Gives every MediaPlayer data source empty media info, since Robolectric's MediaPlayer
        // needs such info to accept a source the reminder may play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        driver.launch().idle(2000).click("navigation_lead")
        pick("tv_line_search_start_location", "钟楼")
        pick("tv_line_search_end_location", "大雁塔北广场")
        driver.until { driver.find<TextView>("600路") != null }
        assertTrue(driver.page is PlanManagerFragment)
        // The three sort tabs and the plan summary must all appear on the plan page before a plan
        // is opened.
        assertTrue(driver.texts().containsAll(listOf("最快捷", "少步行", "少换乘", "约28分钟 · 5站 · 步行499米 · 2.0元")))
        driver.click("600路").until { driver.texts().any { it.startsWith("距离本站最近车辆") } }
        assertTrue(driver.page is DetailsManagerFragment)
        val steps = driver.texts()
        assertTrue(steps.toString(), steps.containsAll(listOf("起点  钟楼", "步行65米，约1分钟", "钟楼 上车", "乘坐 600路，经过5站",
            "距离本站最近车辆预计 1分钟到站", "大雁塔 下车", "步行433米，约7分钟", "终点  大雁塔北广场")))
        driver.click("tvTips")
        // The reminder choices are set directly on the dialog's views, not by taps, before the
        // dialog is confirmed.
        dialog().findViewById<RadioButton>(R.id.rb_up_bus_2)!!.isChecked = true
        dialog().findViewById<SeekBar>(R.id.seekBar)!!.progress = 5
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.idle(500)
        assertEquals("600路站点提醒设置成功", driver.toast)
        assertEquals("取消上车提醒", driver.find<TextView>("tvTips")!!.text.toString())
        // Sends a back key to the top activity so its own key handler runs; with a reminder set,
        // it asks before leaving.
        driver.top.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("当前设置了上下车提醒,退出后会自动取消,是否确认退出?", message())
        // The negative button keeps the page open. The reminder stays on, and after the wait its
        // arrival dialog appears and the button text returns to 上车提醒.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        driver.idle(6500)
        assertEquals("您好，车辆即将到站，请准备上车！", message())
        assertEquals("上车提醒", driver.find<TextView>("tvTips")!!.text.toString())
    }

    @Test
    fun withNoLineBetweenThePointsOnlyTheWalkIsOffered() {
        driver.launch().idle(2000).click("navigation_lead")
        pick("tv_line_search_start_location", "钟楼")
        pick("tv_line_search_end_location", "西安交通大学")
        // The wait needs both the toast and the walk-only row before any assertion runs.
        driver.until { driver.toast != null && driver.texts().contains("钟楼 - 西安交通大学") }
        assertEquals("没有公交换乘方案,推荐查看步行方案", driver.toast)
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("步行", "最快捷", "钟楼 - 西安交通大学", "步行4073米 · 约57分钟")))
        driver.click("钟楼 - 西安交通大学").idle(1000)
        assertTrue(driver.page is DetailsMapFragment)
        // The walk map page receives the route as a string argument; only part of its coordinates
        // is checked.
        assertTrue(driver.page!!.requireArguments().getString("walkLatLng")!!.contains("34.2474"))
    }

    @Test
    fun theHistoryReplaysASearchAndTheEndIsRequired() {
        driver.launch().idle(2000).click("navigation_lead")
        pick("tv_line_search_start_location", "回民街")
        // With only a start chosen, the search is refused with a toast.
        driver.click("btn_line_search")
        assertEquals("请选择目的地后再试", driver.toast)
        // Swapping moves the start into the end field and leaves the start empty.
        driver.click("fab_search_swap_location")
        assertEquals("", driver.find<TextView>("tv_line_search_start_location")!!.text.toString())
        assertEquals("回民街", driver.find<TextView>("tv_line_search_end_location")!!.text.toString())
        pick("tv_line_search_start_location", "钟楼")
        // Going back from the plan list shows the search history, with start and end labelled.
        // Tapping that entry replays the search with the same end.
        driver.until { driver.page is PlanManagerFragment }.back().idle(500)
        assertTrue(driver.texts().containsAll(listOf("钟楼（起点）", "回民街（终点）")))
        driver.click("钟楼（起点）").idle(1000)
        assertEquals("回民街", driver.find<TextView>("tv_plan_end_location")!!.text.toString())
    }
}
