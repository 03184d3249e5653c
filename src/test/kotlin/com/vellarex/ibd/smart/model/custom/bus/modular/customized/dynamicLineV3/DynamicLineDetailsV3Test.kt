/*
 * Walks the V3 line page and its order page against the driver's backend data. The tests also edit
 * that data directly, through dynLine() and backend.data(), to set up shifts, skipped stations,
 * seats and extra orders. The first test prices an adult plus a child and follows the order into
 * the order list. The others check what the pages do with no shifts, with a station that a shift
 * skips, and with too few seats. rideToOrderPage moves from the line page to
 * DynamicPassengerChoseV3Fragment, and the order steps after it run there.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV3

import android.content.DialogInterface.BUTTON_POSITIVE
import android.widget.CheckBox
import android.widget.TextView
import android.widget.NumberPicker
import com.google.gson.JsonArray
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.ibd.smart.model.custom.bus.event.DynamicMapStationChoseEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynLine
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.flexStart
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.shifts
import com.vellarex.ibd.smart.model.xian.iccard.dialogText
import org.greenrobot.eventbus.EventBus
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.newestOrder
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.rideToOrderPage
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.soon
import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.order.home.OrderNormalListFragment
import com.vellarex.ibd.smart.model.xian.iccard.answer
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DynamicLineDetailsV3Test {
    private val driver = AppDriver()
    private val toast get() = ShadowToast.getTextOfLatestToast()
    private fun text(id: String) = driver.find<TextView>(id)!!.text.toString()

    @Test
    fun aRideIsPickedOnTheLinePageAndBoughtOnItsOrderPage() {
        val times = soon(30, 60)
        // The line page is reached from home by tapping the 灵活公交 entry.
        driver.flexStart(*times.toTypedArray()).click("灵活公交").idle(2000)
        assertTrue(driver.page is DynamicLineDetailsV3Fragment)
        assertEquals(listOf("高新灵活公交", "运营时间:06:30~22:30"), listOf(text("tv_area_name"), text("tv_title")))
        // The shown departure ends with the first shift's time, so the earliest shift is the one
        // chosen by default.
        assertTrue(text("tv_departure_time").endsWith(times[0]))
        driver.rideToOrderPage()
        assertTrue(driver.page is DynamicPassengerChoseV3Fragment)
        assertEquals(listOf("科技路口", "锦业路口", "1.60"), listOf(text("tv_up_station"), text("tv_down_station"), text("tv_money_sum")))
        // Opens the rider dialog, adds one child and affirms, which gives one adult and one child.
        driver.click("ll_no_auth_passenger").idle(500).click("btn_child_plus").click("btn_affirm").idle(1500)
        // One adult at 1.60 plus one child brings the sum to 2.40, so the child is charged 0.80.
        assertEquals(listOf("成人x1 儿童x1", "2.40"), listOf(text("tv_rider"), text("tv_money_sum")))
        driver.click("tv_Buy_tickets")
        // Without the agreement ticked, pressing buy only raises this toast.
        assertEquals("请阅读并同意购票协议", toast)
        driver.find<CheckBox>("cb_agreement")!!.isChecked = true
        // Buying shows a dialog that must be answered yes before the order is made.
        driver.click("tv_Buy_tickets").idle(1000).answer(BUTTON_POSITIVE).idle(1500)
        assertTrue(driver.page is OrderDetailManagerFragment && "待使用" in driver.texts())
        val order = driver.newestOrder
        // realPrice is stored in hundredths, so 2.40 becomes 240. There is one ticket per rider,
        // which makes two.
        assertEquals(listOf("4", "1", "240"), listOf("orderType", "orderStatus", "realPrice").map { order.get(it).asString })
        assertEquals(2, order.getAsJsonArray("tickets").size())
        // deepCopy keeps the added order apart from the first one, so setting its orderUuid leaves
        // the original unchanged. The list must then show two orders at 2.40.
        driver.backend.data().getAsJsonArray("orders").add(order.deepCopy().apply { addProperty("orderUuid", "second ride") })
        driver.back().idle(1500)
        driver.click("btn_operating_area").idle(1000)
        assertTrue(driver.page is OrderNormalListFragment)
        assertEquals(2, driver.texts().count { it.endsWith("￥2.40") })
    }

    @Test
    fun withoutShiftsNoDestinationOpensAndADestinationAloneOpensNoOrder() {
        // shifts() called with no times leaves the line without any departures.
        driver.flexStart().shifts().click("灵活公交").idle(2000)
        assertEquals("暂无发车班次", text("tv_departure_time"))
        driver.click("ed_down_bus_station")
        assertEquals("暂无发车计划", toast)
        // A station event posted on the default EventBus still fills the destination field. The
        // page stays where it is and no order page opens.
        EventBus.getDefault().post(DynamicMapStationChoseEvent(2, Station("DL01-S5", "34.2180", "108.8880", stationName = "锦业路口")))
        driver.idle(500)
        assertEquals("锦业路口", text("ed_down_bus_station"))
        assertTrue(driver.page is DynamicLineDetailsV3Fragment)
    }

    @Test
    fun thePickedShiftIsKeptAndAStationAnotherShiftSkipsIsReplaced() {
        val times = soon(30, 60, 90)
        driver.flexStart(*times.toTypedArray())
        // The third shift is set to skip DL01-S5, which is the destination used below.
        driver.dynLine().getAsJsonObject("skip").add(times[2], JsonArray().apply { add("DL01-S5") })
        driver.click("灵活公交").idle(2000).click("tv_departure_time").idle(500)
        // The last NumberPicker selects by index, so the value 1 picks times[1].
        driver.views().filterIsInstance<NumberPicker>().last().value = 1
        driver.click("btn_ok").rideToOrderPage()
        // The order page keeps the shift that was chosen on the line page.
        assertTrue(text("ed_departure_time").endsWith(times[1]))
        driver.click("ed_departure_time").idle(500).views().filterIsInstance<NumberPicker>().last().value = 2
        driver.click("btn_ok").idle(1500)
        driver.find<CheckBox>("cb_agreement")!!.isChecked = true
        driver.click("tv_Buy_tickets").idle(1000)
        assertTrue(dialogText!!.startsWith("当前下车站[锦业路口]不可用, 为您推荐最近的站点["))
        // The first yes accepts the suggested station. The second answers the buy confirmation
        // seen in the first test.
        driver.answer(BUTTON_POSITIVE).idle(500).answer(BUTTON_POSITIVE).idle(1500)
        val ride = driver.newestOrder.getAsJsonObject("dynamic")
        assertTrue(ride.get("shiftId").asString.endsWith(times[2]))
        // The suggested station is the neighbour of S5 on either side.
        assertTrue(ride.getAsJsonObject("down").get("stationUuid").asString in listOf("DL01-S4", "DL01-S6"))
    }

    @Test
    fun aShiftWithTooFewSeatsIsRefusedOnTheOrderPage() {
        driver.flexStart().click("灵活公交").idle(2000).rideToOrderPage()
        driver.find<CheckBox>("cb_agreement")!!.isChecked = true
        // Seats are changed after the order page has loaded, so the limit is checked when buying,
        // not when the page opens.
        driver.dynLine().addProperty("seats", 1)
        // Adding an adult makes two riders against one seat.
        driver.click("ll_no_auth_passenger").idle(500).click("btn_adult_plus").click("btn_affirm").idle(1500).click("tv_Buy_tickets").idle(1000)
        assertEquals("座位数不足, 当前最大选择1个座位", dialogText)
        // At zero seats the message changes to the no-seat one.
        driver.answer(BUTTON_POSITIVE).dynLine().addProperty("seats", 0)
        driver.click("tv_Buy_tickets").idle(1000)
        assertEquals("当前班次已无空座位, 请选择其他班次", dialogText)
    }
}
