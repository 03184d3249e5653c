/*
 * Covers buying on board. A scanned deep link carrying the bus's plate opens the ticket page, the
 * destination is picked on the station map, and the order is placed. board() runs that shared
 * path, leaves the agreement ticked and returns the driver for chaining. One test uses a bus with
 * no running shift and expects an order with an empty shift id. The other uses a shift that has
 * already started, where the page asks for a code, checked against the backend's task codes,
 * before it will order.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV3

import android.content.DialogInterface.BUTTON_POSITIVE
import android.widget.CheckBox
import android.widget.TextView
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.station.DynamicStationMarkerFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.flexStart
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.newestOrder
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.scan
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.soon
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.tapStation
import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment
import com.vellarex.ibd.smart.model.xian.iccard.answer
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Buy on board (买票上车): the bus's plate scanned at the home page. */
@RunWith(RobolectricTestRunner::class)
class DynamicBusTicketV3Test {
    private val driver = AppDriver()
    private val toast get() = ShadowToast.getTextOfLatestToast()
    /**
     * Reads a TextView's text by id. The !! throws if no view with that id is on screen.
     */
    private fun text(id: String) = driver.find<TextView>(id)!!.text.toString()

    private fun board(times: List<String>, down: String): AppDriver {
        driver.flexStart(*times.toTypedArray()).scan("/native?pagePath=dynamicBusTicketAction&busPlateNumber=陕A·D1001")
        assertTrue(driver.page is DynamicBusTicketV3Fragment)
        // Despite its id, ed_departure_time holds the destination. Clicking it opens the station
        // map, and after commit it shows the tapped station's name.
        driver.click("ed_departure_time").idle(1000)
        assertTrue(driver.page is DynamicStationMarkerFragment)
        driver.tapStation(down).click("tv_commit").idle(2000)
        driver.find<CheckBox>("cb_agreement")!!.isChecked = true
        return driver
    }

    @Test
    fun anIdleBusSellsARideFromTheStationNearestToTheRider() {
        board(soon(30), "锦业路口")
        // The boarding station is filled in by the page, not picked by the test, and it comes out
        // as DL01-S3 in the order below.
        assertEquals(listOf("当前车牌号：陕A·D1001", "高新路口", "锦业路口", "1.60"), listOf("tv_car_number", "ed_up_station", "ed_departure_time", "tv_money_sum").map(::text))
        driver.click("tv_Buy_tickets").idle(1500)
        assertTrue(driver.page is OrderDetailManagerFragment)
        val order = driver.newestOrder.getAsJsonObject("dynamic")
        // An empty shiftId marks a ride sold while the bus is on no shift.
        assertEquals(listOf("陕A·D1001", "", "DL01-S3", "DL01-S5"), listOf(order.get("busPlateNumber").asString, order.get("shiftId").asString,
            order.getAsJsonObject("up").get("stationUuid").asString, order.getAsJsonObject("down").get("stationUuid").asString))
    }

    @Test
    fun aBusOnItsShiftAsksForTheDriversCodeAndRefusesAStationBehind() {
        // A negative offset gives a shift time already past, so the bus is running its shift and
        // the code dialog appears.
        val started = soon(-5)
        board(started, "科技路口").click("tv_Buy_tickets").answer(BUTTON_POSITIVE, "1234").idle(1000)
        // 科技路口 lies behind the boarding station, so the station-order rule is what gets reported
        // after the code is answered.
        assertEquals("目的站点须在乘车站点之后", toast)
        driver.click("ed_departure_time").idle(1000).tapStation("丈八东路").click("tv_commit").idle(2000)
        driver.click("tv_Buy_tickets").answer(BUTTON_POSITIVE, "").idle(500)
        assertEquals("补票码不能为空!", toast)
        // The shift id joins the line, today's ISO date and the start time with '|'. The same
        // string keys the backend's taskCodes.
        val shiftId = "DL01|${java.time.LocalDate.now()}|${started[0]}"
        val code = driver.backend.data().getAsJsonObject("dynamic").getAsJsonObject("taskCodes").get(shiftId).asString
        // Picks a code that is certain to differ from the real one: "0001" if the real code is
        // "0000", otherwise "0000".
        driver.click("tv_Buy_tickets").answer(BUTTON_POSITIVE, if (code == "0000") "0001" else "0000").idle(1000)
        assertEquals("补票码错误", toast)
        driver.click("tv_Buy_tickets").answer(BUTTON_POSITIVE, code).idle(1500)
        assertTrue(driver.page is OrderDetailManagerFragment)
        assertEquals(shiftId, driver.newestOrder.getAsJsonObject("dynamic").get("shiftId").asString)
    }
}
