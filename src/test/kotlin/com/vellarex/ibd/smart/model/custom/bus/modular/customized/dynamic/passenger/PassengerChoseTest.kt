/*
 * Drives the V1 order page and its rider-count dialog through an AppDriver under Robolectric. The
 * first test builds the page's arguments from the dynamic-bus service and the driver's stations,
 * buys one ride, and checks the backend's newest order. The second test builds the dialog directly
 * and checks its limits by the toasts it raises and by the pair it hands to its callback.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.passenger

import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import com.google.gson.Gson
import com.vellarex.customize.bus.http.bean.LineUuidRequest
import com.vellarex.customize.bus.http.http.getDynamicBusService
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.flexStart
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.newestOrder
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.soon
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.station
import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The V1 order page (another version) and the rider counts dialog. */
@RunWith(RobolectricTestRunner::class)
class PassengerChoseTest {
    /**
     * JUnit makes a new test instance for each test method, so each test starts from a driver of
     * its own.
     */
    private val driver = AppDriver()
    private val toast get() = ShadowToast.getTextOfLatestToast()

    @Test
    fun aRideLeavingNowIsOrderedForTheNextShift() {
        val times = soon(20, 50)
        driver.flexStart(*times.toTypedArray())
        // runBlocking waits for the suspend call, so the line is known before the page opens. The
        // line and both stations then go in as JSON strings in the arguments Bundle.
        val line = runBlocking { getDynamicBusService().lines(LineUuidRequest("DL01")) }.data.first()
        openFragment(driver.top, PassengerChoseFragment::class.java.name, "确认下单", Bundle().apply {
            putString("LineBaseInfo", Gson().toJson(line))
            putString("upStation", Gson().toJson(driver.station("DL01-S2")))
            putString("downStation", Gson().toJson(driver.station("DL01-S5")))
        })
        driver.idle(2500)
        // The time field shows the leave-now text even though both shifts lie ahead. The order
        // below still carries the first shift's time.
        assertEquals(listOf("立即出发", "1.60"), listOf("ed_departure_time", "tv_money_sum").map { driver.find<TextView>(it)!!.text.toString() })
        driver.find<CheckBox>("cb_agreement")!!.isChecked = true
        driver.click("tv_Buy_tickets").idle(1500)
        assertTrue(driver.page is OrderDetailManagerFragment)
        // For example, if times[0] is "10:20", leave must read today's ISO date from
        // LocalDate.toString, then a space, then "10:20".
        assertEquals("${java.time.LocalDate.now()} ${times[0]}", driver.newestOrder.getAsJsonObject("dynamic").get("leave").asString)
    }

    @Test
    fun theRiderCountsKeepOneAdultAndTheLimit() {
        driver.flexStart()
        var chosen = 0 to 0
        // Trace from 1 adult and 0 children: the adult minus is refused. Adult plus gives 2+0, and
        // the first child plus gives 2+1, which reaches the limit of 3, so the second child plus
        // is refused. Affirm then hands (2, 1) to the callback.
        val view = PassengerChoseDialogView(driver.top, 1, 0, true, "儿童半价", 3).apply { setOnAffirmClick { a, c -> chosen = a to c } }
        view.findViewById<android.view.View>(R.id.btn_adult_minus).performClick()
        assertEquals("至少选择1位成人", toast)
        listOf(R.id.btn_adult_plus, R.id.btn_child_plus, R.id.btn_child_plus).forEach { view.findViewById<android.view.View>(it).performClick() }
        assertEquals("最多可选3人", toast)
        view.findViewById<android.view.View>(R.id.btn_affirm).performClick()
        assertEquals(2 to 1, chosen)
    }
}
