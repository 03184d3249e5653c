/*
 * Drives the share sheet on a running app under Robolectric. Each test shows a fresh ShareFragment
 * on the top activity and taps list cells with real touch events, because the sheet reacts to
 * touches rather than to click listeners. The first target copies the URL and closes the sheet.
 * The second target ends with the toast shown when WeChat is not installed.
 */
package com.vellarex.ibd.base.model.easy

import android.content.ClipboardManager
import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.ibd.base.model.R
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The share sheet: copying the link; WeChat's targets end as on a phone without WeChat (Umeng's share is not rebuilt). */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val driver = AppDriver()

    /**
     * Builds the sheet from a bundle with an empty imageUrl and description, shows it on the top
     * activity's fragment manager and idles 500 ms so its list is laid out before it is used.
     */
    private fun sheet(): ShareFragment = ShareFragment().apply {
        arguments = bundleOf("url" to "https://news.example/1002", "title" to "215路延长运营时间至21:30", "imageUrl" to "", "description" to "")
        show((driver.top as FragmentActivity).supportFragmentManager, "share")
        driver.idle(500)
    }

    /** Taps the [position]th target as a finger would (the sheet hears taps through the list's touch listener). */
    private fun tap(sheet: ShareFragment, position: Int) {
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val cell = list.getChildAt(position)
        // Aims at the cell's centre so the touch falls inside the cell's bounds, e.g. a cell at
        // left 0 and 360 wide gives x = 180.
        val x = cell.left + cell.width / 2f
        val y = cell.top + cell.height / 2f
        val t = SystemClock.uptimeMillis()
        // DOWN then UP at the same point with the same down time, 10 ms apart, forms a single tap
        // for the list's touch listener; performClick would skip that path.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, it, x, y, 0)) }
        driver.idle(500)
    }

    @Test
    fun copyLinkPutsTheUrlOnTheClipboardAndWeChatIsNotInstalled() {
        driver.launch().idle(2000)
        val first = sheet()
        // Three share targets are expected; index 0 copies the link and index 1 is the WeChat
        // target.
        assertEquals(3, first.requireView().findViewById<RecyclerView>(R.id.recyclerView).childCount)
        tap(first, 0)
        assertEquals("已复制链接", driver.toast)
        val clip = (driver.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("https://news.example/1002", clip.getItemAt(0).text)
        // Copying dismisses the sheet, so the next tap needs a newly shown sheet.
        assertFalse(first.isAdded)
        tap(sheet(), 1)
        assertEquals("您还未安装微信客户端", driver.toast)
    }
}
