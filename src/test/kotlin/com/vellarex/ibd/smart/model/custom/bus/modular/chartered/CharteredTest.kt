/*
 * Tests the first chartered-bus flow, step one then step two, against the demo user's service
 * hall. The helpers fill one field at a time: place searches and picks a stop, next taps the next
 * button and returns the toast, and stepOne fills a complete by-time trip. The tests check the
 * stored order's fields and price, the order in which step one rejects missing fields, and the
 * by-day flow with organisation, rider limits and sign-in. Each test method gets a new class
 * instance and so a new AppDriver.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.chartered

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.vellarex.ibd.base.model.bean.Org
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.weidget.NumericalView
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.pick
import com.vellarex.ibd.smart.model.custom.bus.modular.hall
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.newestOrder
import com.vellarex.user.login.LoginFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Chartered bus, steps one and two: by time or by day, car type, stops, return trip, contact and organisation, the unpaid order. */
@RunWith(RobolectricTestRunner::class)
class CharteredTest {
    private val driver = AppDriver()

    private fun text(id: String) = driver.find<TextView>(id)!!.text.toString()

    /**
     * Opens the search from [field], types [name] and taps the result with that same text.
     */
    private fun place(field: String, name: String) =
        driver.click(field).idle(1000).type("fg_route_search_point_edt", name).idle(1000).click(name).idle(1000)

    /**
     * Returns the toast after the tap, or null when none was shown, so the validation messages can
     * be compared directly.
     */
    private fun next(): String? = driver.click("next_btn").idle(1000).toast

    /** Fills step one by time: 35座大巴, 钟楼 -> 回民街 -> 大雁塔北广场, 2030-06-01 09:00, back at [back]. */
    private fun stepOne(back: String): AppDriver {
        driver.hall("包车预约")
        assertTrue(driver.page is StepOneFragment)
        driver.click("car_type_tv").pick(1)
        place("start_station_tv", "钟楼")
        place("end_station_tv", "大雁塔北广场")
        // tv_order_status acts as the via-stop field; it only opens once a start is set, and the
        // stored list puts it between start and end.
        place("tv_order_status", "回民街")
        driver.click("time_start_tv").pick("2030-06-01").pick("09:00").click("time_end_tv").pick("2030-06-01").pick(back)
        return driver
    }

    /**
     * Ticks every visible checkbox, which covers the service agreement whatever its id.
     */
    private fun agree() = driver.visibleViews(driver.top.window.decorView).filterIsInstance<CheckBox>().forEach { it.isChecked = true }

    @Test
    fun aCharterByTimeWithAReturnTripIsBookedUnpaid() {
        stepOne("18:00")
        assertEquals(listOf("35座大巴", "钟楼", "大雁塔北广场"), listOf(text("car_type_tv"), text("start_station_tv"), text("end_station_tv")))
        next()
        assertTrue(driver.page is StepTwoFragment)
        driver.type("customer_name_edt", "李明").type("telephone_title_edt_1", "13800000001")
        agree()
        driver.click("commit_btn").idle(1500)
        assertEquals("成功", driver.toast)
        assertTrue(driver.page !is StepTwoFragment && driver.page !is StepOneFragment)
        val order = driver.newestOrder
        val charter = order.getAsJsonObject("charter")
        // A by-time charter is stored with orderType 3 and orderStatus 1, the unpaid state this
        // test expects.
        assertEquals(listOf("3", "1"), listOf(order.get("orderType").asString, order.get("orderStatus").asString))
        // Values are turned into strings with their quotes trimmed and escapes removed, so
        // stationList, which is stored as a JSON string, compares as plain text; charteredType 0
        // means by time and passengerNum keeps its default of 1.
        assertEquals(listOf("0", "35座大巴", "2030-06-01 09:00", "2030-06-01 18:00", "1", "[\"钟楼\",\"回民街\",\"大雁塔北广场\"]"),
            listOf("charteredType", "busTypeName", "operateStartDate", "operateEndDate", "passengerNum", "stationList").map { charter.get(it).toString().trim('"').replace("\\\"", "\"") })
        // Only a range is checked; the message prints the actual price when it falls outside
        // 100001..119999.
        assertTrue(order.get("realPrice").asString, order.get("realPrice").asInt in 100001..119999)
    }

    @Test
    fun stepOneChecksItsFieldsInScreenOrder() {
        driver.hall("包车预约")
        // The checks run in screen order: start, car type, end, start time, return time, then
        // return after start (08:00 before 09:00 fails).
        assertEquals("请选择出发点", next())
        driver.click("tv_order_status")
        assertEquals("请先添加出发地点", driver.toast)
        place("start_station_tv", "钟楼")
        assertEquals("请选择车型", next())
        driver.click("car_type_tv").pick(0)
        assertEquals("请选择目的点", next())
        place("end_station_tv", "大雁塔北广场")
        assertEquals("请选择出发时刻", next())
        driver.click("time_start_tv").pick("2030-06-01").pick("09:00")
        assertEquals("请选择返程时刻", next())
        driver.click("time_end_tv").pick("2030-06-01").pick("08:00")
        assertEquals("返程时刻需要大于去程时刻", next())
        // right_rb switches to by-day, where the end date can be picked only after a start date
        // and never before it.
        driver.click("right_rb").click("lin_end")
        assertEquals("请先选择开始日期", driver.toast)
        driver.click("lin_start").pick("2030-06-01").click("lin_end").pick("2030-05-30")
        assertEquals("结束日期不能小于开始日期", driver.toast)
    }

    @Test
    fun aCharterByDayForAnOrganisationIsCheckedAndPricedByItsDays() {
        driver.hall("包车预约")
        // The organisation is set on the cached user so that step two can offer it for picking.
        UserLoginCache.getUserInfo().org = listOf(Org("ORG01", "西安出行科技有限公司"))
        driver.click("right_rb").click("car_type_tv").pick(0)
        place("start_station_tv", "钟楼")
        place("end_station_tv", "大雁塔北广场")
        // In by-day mode only times are picked here; the dates come from lin_start and lin_end,
        // and each is checked on next.
        driver.click("time_start_tv").pick("08:00").click("time_end_tv").pick("18:00")
        assertEquals("请先选择开始日期", next())
        driver.click("lin_start").pick("2030-06-01")
        assertEquals("请选择结束日期", next())
        driver.click("lin_end").pick("2030-06-03")
        // Both end days count: 2030-06-01 to 2030-06-03 is 3 days.
        assertEquals("共3天", text("time_duration"))
        next()
        assertTrue(driver.page is StepTwoFragment)
        driver.pick(1)
        assertEquals("西安出行科技有限公司", text("ed_org"))
        driver.click("commit_btn")
        assertEquals("请输入联系人姓名", driver.toast)
        driver.type("customer_name_edt", "李明").click("commit_btn")
        assertEquals("请输入联系人电话", driver.toast)
        driver.type("telephone_title_edt_1", "13800000001").click("commit_btn")
        assertEquals("请同意包车服务协议", driver.toast)
        agree()
        // Child 1 of the NumericalView is its EditText; 20 riders exceeds the 1 to 19 limit, 12
        // fits.
        driver.find<NumericalView>("contact_numericalView")!!.getChildAt(1).let { (it as EditText).setText("20") }
        driver.click("commit_btn").idle(1500)
        assertEquals("乘车人数应在1~19人之间", driver.toast)
        driver.find<NumericalView>("contact_numericalView")!!.getChildAt(1).let { (it as EditText).setText("12") }
        // Signing out before commit sends the user to LoginFragment; going back and signing in
        // again lets the same form commit.
        UserLoginCache.exitLogin()
        driver.click("commit_btn").idle(1000)
        assertEquals("请先登录", driver.toast)
        assertTrue(driver.page is LoginFragment)
        driver.back().loginDemoUser().click("commit_btn").idle(1500)
        val order = driver.newestOrder
        val charter = order.getAsJsonObject("charter")
        // By day gives charteredType 1, and each date is joined with the chosen time.
        assertEquals(listOf("1", "2030-06-01 08:00", "2030-06-03 18:00", "12", "西安出行科技有限公司"),
            listOf("charteredType", "operateStartDate", "operateEndDate", "passengerNum", "userOrg").map { charter.get(it).asString })
        // Three days give 360000, i.e. 120000 a day in this quote.
        assertEquals("360000", order.get("realPrice").asString)
    }
}
