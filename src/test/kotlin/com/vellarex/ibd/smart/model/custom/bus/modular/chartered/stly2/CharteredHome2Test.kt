/*
 * Tests the newer chartered flow: a trip on the home page, then a car type with a count, then a
 * confirmation with contact details, then the order. Places are chosen on a map picker, and a
 * point is set by feeding a camera position to every camera-change listener on the map. The first
 * test follows a quoted charter to the pay sheet. The second checks the home page's validations
 * and rider limits. The third checks the regional bus's area and one-car rule, seat capacity, the
 * form checks, and an advance order that opens no pay sheet.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.chartered.stly2

import android.widget.RadioButton
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.vellarex.ibd.base.model.poi.PoiMapFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.hall
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.newestOrder
import com.vellarex.model.pay.home.PayFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The newer chartered flow: the trip, the car type and cars with their quote, the confirmation, the order and the pay sheet. */
@RunWith(RobolectricTestRunner::class)
class CharteredHome2Test {
    private val driver = AppDriver()

    private fun text(id: String) = driver.find<TextView>(id)!!.text.toString()

    private fun submit(id: String = "button"): String? = driver.click(id).idle(1500).toast

    /** Picks the place at [at] (the map's start: the user's position) on the map picker [field] opens. */
    private fun place(field: String, at: LatLng? = null): AppDriver {
        driver.click(field).idle(1000)
        assertTrue(driver.page is PoiMapFragment)
        // Each camera-change listener gets a finished move to [at] at zoom 17, which the picker
        // treats as the chosen point; with null the map keeps its starting point.
        if (at != null) driver.mapListeners(driver.find<MapView>("poi_map_view")!!.map, AMap.OnCameraChangeListener::class.java)
            .forEach { it.onCameraChangeFinish(CameraPosition(at, 17f, 0f, 0f)) }
        return driver.idle(1000).click("poi_map_confirm").idle(1000)
    }

    /** A trip from the user's position to 大雁塔 on 2030-06-01 09:00 for [riders], submitted. */
    private fun trip(riders: Int, end: LatLng = LatLng(34.2226, 108.9643)): AppDriver {
        place("tvStartStation")
        place("tvEndStation", end)
        driver.click("tvTime").pick("2030-06-01").pick("09:00")
        // The rider count starts at 1, so riders - 1 taps on the add button reach the target, e.g.
        // 3 riders takes 2 taps.
        repeat(riders - 1) { driver.click("iv_add_num") }
        return driver.click("button").idle(1500)
    }

    private fun choose(car: String, cars: Int): AppDriver {
        // Picks the first visible radio button whose label starts with [car], since labels carry
        // extra text after the name.
        driver.visibleViews(driver.top.window.decorView).filterIsInstance<RadioButton>().first { it.text.startsWith(car) }.performClick()
        repeat(cars - 1) { driver.click("+") }
        return driver.click("btn_next").idle(1500)
    }

    @Test
    fun aQuotedCharterIsBookedAndOpensThePaySheetUnpaid() {
        driver.hall("定制包车")
        assertTrue(driver.page is CharteredHome2Fragment)
        trip(3)
        assertTrue(driver.page is SelectCarFragment)
        assertEquals(3, driver.visibleViews(driver.top.window.decorView).count { it is RadioButton })
        choose("35座大巴", 2)
        assertTrue(driver.page is CharteredInfoConfirmFragment)
        assertEquals(listOf("35座大巴", "用车数量：2", "用车时间：2030-06-01 09:00", "乘车人数：3", "大雁塔北广场"),
            listOf("tvCarType", "tvCarNumber", "tvTime", "tvNumber", "tvEndStation").map { text(it) })
        // The price is read before submitting so that the pay sheet and stored order can be
        // compared with what was shown.
        val price = text("tvPrice")
        driver.type("edPassenger", "李明").type("edPhoneNumber", "13800000001")
        submit()
        val sheet = driver.top.let { it as androidx.fragment.app.FragmentActivity }.supportFragmentManager.findFragmentByTag("pay_fragment") as PayFragment
        // The pay sheet found by the "pay_fragment" tag must carry the displayed amount and the
        // same order id as the stored order.
        assertEquals(price, sheet.requireArguments().getString("amount"))
        val order = driver.newestOrder
        assertEquals(listOf("3", "1", "0", sheet.orderId), listOf("orderType", "orderStatus", "isAdvance", "orderUuid").map { order.get(it).asString })
        assertEquals("35座大巴×2", order.getAsJsonObject("charter").get("busTypeName").asString)
        // realPrice is the displayed price without its point and leading zeros, e.g. "1200.00"
        // gives "120000".
        assertEquals(price.replace(".", "").trimStart('0'), order.get("realPrice").asString)
    }

    @Test
    fun theHomeChecksTheTripAndItsKindsLimits() {
        driver.hall("定制包车")
        assertEquals("请选择起点", submit())
        place("tvStartStation")
        assertEquals("请选择终点", submit())
        place("tvEndStation", LatLng(34.2226, 108.9643))
        assertEquals("请选择用车时间", submit())
        driver.click("tvTime").pick("2020-06-01").pick("09:00")
        // A time in the past is rejected; then both 0 and an empty count fail the 1 to 999 range.
        assertEquals("用车时间不能小于等于当前时间", submit())
        driver.click("tvTime").pick("2030-06-01").pick("09:00").type("et_count", "0")
        assertEquals("人数应该在1~999范围内", submit())
        driver.type("et_count", "")
        assertEquals("人数应该在1~999范围内", submit())
        // With the count empty or at 1, the minus button keeps it where it is and shows the
        // minimum toast.
        driver.click("reduce_num")
        assertEquals("最少选择1人!", driver.toast)
        driver.type("et_count", "1").click("reduce_num")
        assertEquals("最少选择1人!", driver.toast)
        driver.click("rbBus")
        // Switching to the regional bus clears the chosen start.
        assertEquals("", text("tvStartStation"))
        // Five taps on add from 1 would reach 6 riders; the toast shows this kind caps riders at
        // 5.
        repeat(5) { driver.click("iv_add_num") }
        assertEquals("最多选择5人!", driver.toast)
    }

    @Test
    fun theRegionalBusTakesOneCarInItsAreaAndTheQuoteIsChecked() {
        driver.hall("定制包车").click("rbBus")
        trip(3, LatLng(34.3500, 108.9500))
        assertTrue(driver.page is CarExplanationFragment)
        // Only the 7-seat car is offered; labels are cut at the full-width bracket to drop their
        // suffix.
        assertEquals(listOf("7座商务车"), driver.visibleViews(driver.top.window.decorView).filterIsInstance<RadioButton>().map { it.text.split("（")[0] })
        assertTrue("区域定制公交：服务区域内上门接送，每单一辆车。" in driver.texts())
        // The end point lies outside the service area, so next is refused; the car count stays at
        // 1 because this kind allows one car per order.
        assertEquals("站点不在服务区域内", choose("7座商务车", 2).toast)
        assertEquals("1", (driver.find<com.vellarex.ibd.base.model.weidget.NumericalView>("car_numericalView")!!).value.toString())
        driver.back().click("rbChartered")
        trip(20)
        // One 19-seat bus holds fewer than 20 riders; two buses give 38 seats and pass.
        assertEquals("所选车辆座位不足", choose("19座中巴", 1).toast)
        choose("19座中巴", 2)
        // 51 characters is one over the 50-character limit for remarks.
        driver.type("edRemarks", "备".repeat(51))
        assertEquals("其他说明不能超过50个字符", submit())
        driver.type("edRemarks", "").click("button")
        assertEquals("联系人不能为空", driver.toast)
        driver.type("edPassenger", "李明").click("button")
        assertEquals("手机号不能为空", driver.toast)
        // With contact and phone set, the checkbox is tapped before the final submit.
        driver.type("edPhoneNumber", "13800000001").click("checkBox")
        submit()
        // This order is stored with isAdvance 1 and no pay sheet opens, unlike the isAdvance 0
        // order in the first test.
        assertTrue(driver.page is SelectCarFragment)
        assertNull(driver.top.let { it as androidx.fragment.app.FragmentActivity }.supportFragmentManager.findFragmentByTag("pay_fragment"))
        assertEquals("1", driver.newestOrder.get("isAdvance").asString)
    }
}
