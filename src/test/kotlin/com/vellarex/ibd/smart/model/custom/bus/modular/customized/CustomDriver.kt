package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.robolectric.shadows.ShadowDialog

// Helpers of the customized-bus tests: the way in, list rows, list dialogs and the backend's "custom" state.

/** Starts the app signed in as the demo user and opens 定制公交 from the home menu. */
fun AppDriver.customBus(): AppDriver = launch().idle(2000).loginDemoUser().click("定制公交").idle(1500)

/** Taps the (last) visible text starting with [prefix], as a tap on its row would. */
fun AppDriver.tap(prefix: String, millis: Long = 1500): AppDriver =
    tap(views().filterIsInstance<TextView>().last { it.text.startsWith(prefix) }).idle(millis)

/** Picks item [index] of the list dialog on top. */
fun AppDriver.pick(index: Int): AppDriver {
    val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
    return tap(list.getChildAt(index - list.firstVisiblePosition)).idle(500)
}

/** The items of the list dialog on top. */
val listItems: List<String>
    get() = (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

/** The backend's customized-bus state. */
val AppDriver.custom: JsonObject get() = backend.data().getAsJsonObject("custom")

/** The signed-in user's newest order in the backend. */
val AppDriver.lastOrder: JsonObject get() = backend.data().getAsJsonArray("orders").last().asJsonObject

/** Chooses boarding stop [up] and alighting stop [down] (list positions) on a line's station page and taps its buy button. */
fun AppDriver.stations(up: Int, down: Int): AppDriver =
    click("ed_up_bus").pick(up).click("ed_up_bus_station").pick(down).click("btn_buy_ticket_next").idle(1500)

/** Picks the passengers named on the passenger page the order page opened (router 256) and confirms them. */
fun AppDriver.choosePassengers(vararg names: String): AppDriver {
    names.forEach { tap(it, 300) }
    return click("btn_select_determine").idle(1000)
}
