/*
 * Walks the rental flow from the service hall: the car-type list, the contact page with its two
 * agreement checkboxes, the price page and the order detail. It then checks the order written to
 * the backend. The second test shows that a booked type drops off the list, and that submitting
 * while signed out leads to the login page and back.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.rental

import android.widget.CheckBox
import android.widget.TextView
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.smart.model.custom.bus.modular.hall
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.newestOrder
import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment
import com.vellarex.user.login.LoginFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Car rental from the service hall: the free car types of the menu's dates, the contact, the price, the unpaid order. */
@RunWith(RobolectricTestRunner::class)
class RentalTest {
    private val driver = AppDriver()

    private fun text(id: String) = driver.find<TextView>(id)!!.text.toString()

    /**
     * Collects the visible checkboxes of the top window. The tests treat index 0 as the rental
     * agreement and index 1 as the privacy note, in the order the toasts ask for them.
     */
    private fun agreements() = driver.visibleViews(driver.top.window.decorView).filterIsInstance<CheckBox>()

    private fun contact(name: String, phone: String) = driver.type("customer_name_edt", name).type("telephone_title_edt", phone)

    @Test
    fun aCarTypeIsRentedAtItsDayPriceAsAnUnpaidOrder() {
        driver.hall("汽车租赁")
        assertTrue(driver.page is RentalCarInfoFragment)
        assertEquals("小寨租车点\n2030-06-01 09:00 - 2030-06-03 18:00", text("time"))
        assertTrue(driver.texts().containsAll(listOf("五座轿车", "￥200.00日均", "七座商务车", "￥350.00日均")))
        driver.click("七座商务车")
        assertTrue(driver.page is RentalContactsFragment)
        assertTrue("取车时请携带本人身份证和驾驶证，按时还车，超时按日租金计费。" in driver.texts())
        // The checks run in a fixed order: contact first, then the rental agreement, then the
        // privacy note. Each failed check keeps the page and shows a toast.
        driver.click("commit_btn")
        assertEquals("请输入联系人", driver.toast)
        contact("李明", "13800000001").click("commit_btn")
        assertEquals("请同意租车服务协议", driver.toast)
        agreements()[0].isChecked = true
        driver.click("commit_btn")
        assertEquals("请同意个人信息保护说明", driver.toast)
        agreements()[1].isChecked = true
        driver.click("commit_btn").idle(1000)
        assertTrue(driver.page is RentalPriceFragment)
        // 3 days at 350.00 a day gives the 1050.00 total; pickup at 06-01 09:00 and return at
        // 06-03 18:00 count as 3 days.
        assertEquals(listOf("七座商务车", "小寨租车点", "李明", "3天", "1050.00元", "5000.00元"),
            listOf("tv_car_name", "tv_station", "tv_user_name", "tv_current_date", "tv_sum_price", "tv_digt_price").map { text(it) })
        driver.click("commit_btn").idle(1500)
        assertTrue(driver.page is OrderDetailManagerFragment)
        val order = driver.newestOrder
        // realPrice 605000 equals (1050.00 + 5000.00) × 100, so the stored price is in hundredths
        // and includes both shown amounts.
        assertEquals(listOf("12", "1", "605000"), listOf("orderType", "orderStatus", "realPrice").map { order.get(it).asString })
        assertEquals("R7", order.getAsJsonObject("rental").get("carTypeCode").asString)
    }

    @Test
    fun aRentedOutTypeIsNoLongerOfferedAndTheContactPageAsksForALogin() {
        driver.hall("汽车租赁").click("七座商务车")
        // Signing out after the contact page is already open shows that the login check happens at
        // submit, not when the page opens.
        UserLoginCache.exitLogin()
        contact("李明", "13800000001")
        agreements().forEach { it.isChecked = true }
        driver.click("commit_btn").idle(1000)
        assertEquals("请先登录", driver.toast)
        assertTrue(driver.page is LoginFragment)
        driver.back()
        assertTrue(driver.page is RentalContactsFragment)
        // After the demo user signs in again, the same page submits and the price page confirms,
        // booking the seven-seat type. Going back twice and reopening the hall item then reloads
        // the list without that type.
        driver.loginDemoUser().click("commit_btn").idle(1000).click("commit_btn").idle(1500)
        driver.back().back().click("汽车租赁").idle(1500)
        assertTrue("五座轿车" in driver.texts() && "七座商务车" !in driver.texts())
    }
}
