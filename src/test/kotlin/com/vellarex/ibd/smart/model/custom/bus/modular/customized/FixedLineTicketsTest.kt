/*
 * Buys fixed-line tickets through the pages and checks the orders the backend stored. The tests
 * cover several weekday dates of one shift, and a school-line weekly ticket that first needs the
 * student's grade, class and photo. They also cover a pay-on-board order that is settled through a
 * PayResult event. Purchases follow line row, station dialogs, ticket choice, passenger page and a
 * confirmation dialog, and then read the backend's newest order. The last test opens the station
 * photo page directly and tries to navigate.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import android.Manifest
import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.ibd.base.model.event.PayResult
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.weidget.calendarView.MaterialCalendarView
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.passenger.ChosePassengerFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.passenger.MiddleMorePassengerInfoFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.station.StationImageFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket.BusLineStationPayFragment
import com.vellarex.model.pay.home.PayFragment
import com.vellarex.ibd.smart.model.xian.iccard.answer
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.LocalDate

/** The ticket kinds of the fixed lines: several dates of one shift, period tickets of the school line, pay on board; station photos. */
@RunWith(RobolectricTestRunner::class)
class FixedLineTicketsTest {
    private val driver = AppDriver()

    @Test
    fun oneShiftOnSeveralDatesIsBoughtForTheChosenPassenger() {
        // stations(0, 2) boards at the first listed stop, alights at the third, and presses the
        // buy button.
        driver.customBus().tap("通勤2号线").stations(0, 2)
        driver.tap("07:40").idle(1000)
        // Takes the next two weekdays after today, since dayOfWeek.value runs from 1 for Monday to
        // 7 for Sunday. Run on a Friday, for example, this skips the weekend and gives the
        // following Monday and Tuesday.
        val dates = generateSequence(LocalDate.now().plusDays(1)) { it.plusDays(1) }.filter { it.dayOfWeek.value <= 5 }.take(2).map { it.toString() }.toList()
        val calendar = driver.find<MaterialCalendarView>("calendarView")!!
        // Calendar cells are tagged with their ISO date, so each date is clicked through its tag.
        dates.forEach { calendar.findViewWithTag<View>(it).performClick() }
        // A chosen cell shows the price and the seats left, here ¥7.0 with 20 remaining.
        assertTrue((calendar.findViewWithTag<View>(dates[0]) as TextView).text.contains("¥7.0\n余20"))
        driver.click("tv_buy_tickets").idle(1500).click("立即购票")
        // Buying before a passenger is chosen is refused with this toast.
        assertEquals("请选择联系人", driver.toast)
        driver.click("rl_real_passenger_add").idle(1500).choosePassengers("张小安")
        // The sum is two dates at 7.0 each.
        assertEquals("14.0", driver.find<TextView>("tv_money_sum")!!.text.toString())
        driver.click("立即购票").answer(BUTTON_POSITIVE).idle(1500)
        val tickets = driver.lastOrder.getAsJsonArray("tickets").map { it.asJsonObject }
        assertEquals(dates, tickets.map { it.get("useDate").asString })
        assertEquals(listOf("张小安", "张小安"), tickets.map { it.get("passengerName").asString })
        // The paid price is stored in hundredths, so 1400 is the 14.0 shown.
        assertEquals("1400", driver.lastOrder.get("realPrice").asString)
    }

    @Test
    fun aSchoolLinePeriodTicketTakesTheStudentsSchoolInfoAndPhoto() {
        driver.customBus()
        // The image permissions are granted up front so the photo step later can open the gallery.
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE)
        driver.tap("高新一中学生专线").stations(0, 2)
        // The texts are passed as the failure message, so a failed run shows everything on screen.
        assertTrue(driver.texts().toString(), driver.texts().any { it.startsWith("周票    ¥25.00") } && driver.texts().any { it.startsWith("月票    ¥99.00") })
        driver.tap("周票")
        assertTrue(driver.texts().contains("使用期限："))
        driver.click("rl_real_passenger_add").idle(1000)
        assertTrue(driver.page is MiddleMorePassengerInfoFragment)
        // Each press of next_btn below is refused until the next missing item is supplied:
        // passenger, then grade and class, then photo.
        driver.click("next_btn")
        assertEquals("请选择联系人", driver.toast)
        driver.click("custom_name_ll").idle(1500).choosePassengers("张小安").click("next_btn")
        assertEquals("请选择年级", driver.toast)
        // pick(3) and pick(1) choose the grade and class that the backend later holds as 高一 and
        // 2班.
        driver.click("tv_middle_info_grade").pick(3).click("tv_middle_info_class").pick(1).click("next_btn")
        assertEquals("请上传证件照", driver.toast)
        // A small file in the cache dir stands in for the gallery answer below.
        val photo = File(driver.app.cacheDir, "student.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 1, 2, 3)) }
        driver.click("iv_add_photo").click("从相册选择")
        val host = driver.top
        // The gallery request the page started is answered with RESULT_OK and the file's Uri.
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        driver.idle(1500).click("next_btn").idle(1500)
        // The student's details are read from the first passenger in the backend.
        val student = driver.backend.data().getAsJsonArray("passengers").first().asJsonObject
        assertEquals(listOf("高一", "2班"), listOf(student.get("gradeName").asString, student.get("className").asString))
        // The chosen image is stored under an 'upload/passenger/' path.
        assertTrue(student.get("passengerPhoto").asString.startsWith("upload/passenger/"))
        assertTrue(driver.page is ChosePassengerFragment && driver.texts().any { it.startsWith("张小安") })
        driver.click("立即购票").answer(BUTTON_POSITIVE).idle(1500)
        val ticket = driver.lastOrder.getAsJsonArray("tickets").single().asJsonObject
        // Ticket type 2 is valid from today at 00:00:00 until six days later at 23:59:59, seven
        // calendar days in all.
        assertEquals(listOf("2", "${LocalDate.now()} 00:00:00", "${LocalDate.now().plusDays(6)} 23:59:59"),
            listOf("ticketType", "effectiveStartTime", "effectiveEndTime").map { ticket.get(it).asString })
    }

    @Test
    fun payOnBoardTurnsIntoTheTicketOncePaid() {
        driver.customBus().tap("站点购票环线")
        driver.click("ed_up_bus_station")
        // Opening the alighting list leaves 钟楼 in the boarding field.
        assertEquals("钟楼", driver.find<TextView>("ed_up_bus")!!.text.toString())
        // The alighting choices start at stop 3, after the boarding stop.
        assertEquals(listOf(" 3.端履门", " 4.大差市", " 5.长乐门"), listItems)
        // pick(1) chooses ' 4.大差市'.
        driver.pick(1).click("购票").idle(1500)
        val pay = driver.page as BusLineStationPayFragment
        // One rider costs 2.5.
        assertEquals("2.5", driver.find<TextView>("tv_money_sum")!!.text.toString())
        driver.click("+").click("去支付").idle(1500)
        val sheet = pay.childFragmentManager.findFragmentByTag("pay_fragment") as PayFragment
        // After '+' adds a second rider, the pay sheet receives 5.00 as its amount.
        assertEquals("5.00", sheet.requireArguments().getString("amount"))
        val order = driver.lastOrder
        // The unpaid order has type 50, status 1 and 500 hundredths.
        assertEquals(listOf("50", "1", "500"), listOf("orderType", "orderStatus", "realPrice").map { order.get(it).asString })
        // Status 2 is written into the stored order before the event is posted, so the page finds
        // it paid when it reacts.
        order.addProperty("orderStatus", "2")
        EventBus.getDefault().post(PayResult(0))
        driver.idle(1500)
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("2人", "2.5元", "5.0元", "钟楼", "大差市")))
        // The pay button is gone once the order shows as paid.
        assertEquals(null, driver.find<View>("bt_Buy_pay"))
    }

    @Test
    fun stationPhotosPageAndNavigate() {
        driver.launch().idle(2000)
        // A station built by hand, with two photo paths, carries the data that the page reads from
        // its arguments.
        val station = Station("CL01-S04", "34.261", "108.943", listOf("upload/station/a.jpg", "upload/station/b.jpg"), stationName = "钟楼")
        openFragment(driver.top, StationImageFragment::class.java.name, "站点图片", Bundle().apply {
            putString("object2", com.google.gson.Gson().toJson(station))
            // The page receives the station as JSON under 'object2' and its photo paths as an
            // array under 'object'.
            putStringArray("object", station.photos!!.toTypedArray())
        })
        driver.idle(1000)
        // There is one page per photo.
        assertEquals(2, driver.find<ViewPager>("viewPager")!!.adapter!!.count)
        driver.find<ViewPager>("viewPager")!!.currentItem = 1
        driver.click("导航到这里").click("高德地图")
        // With no 高德地图 app installed, choosing it ends in this toast.
        assertEquals("您还未安装高德地图", driver.toast)
    }
}
