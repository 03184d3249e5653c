/*
 * Opens the V2 order page with the same three JSON arguments as the V1 test and buys one ride. No
 * checkbox is ticked here. Pressing buy brings up a Compose agreement dialog, and agreeing in it
 * sends the order. After that the order detail page is on top, and the backend's newest order
 * carries the first shift's time.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2

import android.os.Bundle
import android.widget.TextView
import com.google.gson.Gson
import com.vellarex.customize.bus.http.bean.LineUuidRequest
import com.vellarex.customize.bus.http.http.getDynamicBusService
import com.vellarex.ibd.base.model.util.openFragment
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

/** The V2 order page (another version): the ticket agreement is agreed to in its Compose dialog before the order goes. */
@RunWith(RobolectricTestRunner::class)
class DynamicPassengerChoseTest {
    private val driver = AppDriver()

    @Test
    fun theAgreementDialogLetsTheOrderGo() {
        val times = soon(20, 50)
        driver.flexStart(*times.toTypedArray())
        val line = runBlocking { getDynamicBusService().lines(LineUuidRequest("DL01")) }.data.first()
        openFragment(driver.top, DynamicPassengerChoseFragment::class.java.name, "确认下单", Bundle().apply {
            putString("LineBaseInfo", Gson().toJson(line))
            putString("upStation", Gson().toJson(driver.station("DL01-S2")))
            putString("downStation", Gson().toJson(driver.station("DL01-S5")))
        })
        driver.idle(2500)
        // The departure field has a different id and a different text from the V1 page, while the
        // price is the same 1.60.
        assertEquals(listOf("立即拼车", "1.60"), listOf("tv_departure_time", "tv_money_sum").map { driver.find<TextView>(it)!!.text.toString() })
        // No idle follows this click, so the agreement dialog is looked for among the Compose
        // texts right away.
        driver.click("tv_Buy_tickets")
        assertTrue(driver.composeTexts().contains("购票协议"))
        driver.composeClick("同意", 2000)
        assertTrue(driver.page is OrderDetailManagerFragment)
        // leave is today's ISO date, a space, then times[0], exactly as on the V1 page.
        assertEquals("${java.time.LocalDate.now()} ${times[0]}", driver.newestOrder.getAsJsonObject("dynamic").get("leave").asString)
    }
}
