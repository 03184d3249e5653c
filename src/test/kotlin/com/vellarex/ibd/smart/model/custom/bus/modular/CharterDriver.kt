package com.vellarex.ibd.smart.model.custom.bus.modular

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.robolectric.shadows.ShadowDialog

// Helpers of the charter, rental, delivery and invoice tests.

/** Starts the app signed in as the demo user and opens [menu] of the mine tab's service hall. */
fun AppDriver.hall(menu: String): AppDriver =
    loginDemoUser().launch().idle(2000).click("navigation_user").click("服务大厅").idle(1000).click(menu).idle(1500)

/** Sets the date picker on top to [date] (yyyy-MM-dd) and confirms it. */
fun AppDriver.date(date: String): AppDriver {
    val (y, m, d) = date.split("-").map { it.toInt() }
    (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(y, m - 1, d) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    return idle(300)
}

/** Sets the time picker on top to [time] (HH:mm) and confirms it. */
fun AppDriver.time(time: String): AppDriver {
    val (h, m) = time.split(":").map { it.toInt() }
    (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(h, m) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    return idle(300)
}

/** Taps row [position] of the list [name] as a finger would (the page hears it through the list's touch listener). */
fun AppDriver.tapRow(name: String, position: Int): AppDriver {
    val list = find<RecyclerView>(name)!!
    val row = list.getChildAt(position)
    val t = SystemClock.uptimeMillis()
    listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, it, row.left + row.width / 2f, row.top + row.height / 2f, 0))
    }
    return idle(1500)
}
