/*
 * Fills the delivery form opened from the service hall and checks either the order it makes or the
 * toast it raises. form() first shows that no time can be chosen before both places are set, then
 * picks the places and a slot. fill() types the five text fields and returns the driver for
 * chaining. The second test corrects one fault at a time, so each toast belongs to the field
 * changed last.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.delivery

import android.widget.TextView
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.pick
import com.vellarex.ibd.smart.model.custom.bus.modular.hall
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.newestOrder
import com.vellarex.ibd.smart.model.custom.bus.modular.order.home.OrderHomeFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Parcel delivery from the service hall: stations of a delivery line, a time slot, the form, the unpaid order. */
@RunWith(RobolectricTestRunner::class)
class DeliveryTest {
    private val driver = AppDriver()

    private fun text(id: String) = driver.find<TextView>(id)!!.text.toString()

    /** Opens the form and picks 五路口 -> 大雁塔 of 600路 on 2030-06-01 14:00-16:00. */
    private fun form(): AppDriver {
        driver.hall("小件寄送")
        assertTrue(driver.page is DeliveryInfoFragment)
        driver.click("tvTime")
        // Choosing a time before either place is set is refused with this toast.
        assertEquals("请先选择发货地点和收货地点", driver.toast)
        driver.click("tvSendPlace").idle(1000)
        assertTrue(driver.page is DeliveryRegionFragment)
        driver.click("体育场").click("五路口").click("大雁塔").idle(1000)
        assertEquals(listOf("五路口", "大雁塔"), listOf(text("tvSendPlace"), text("tvObtainPlace")))
        // pick(1) takes the day's second time slot, which shows as 14:00-16:00.
        driver.click("tvTime").pick("2030-06-01").pick(1)
        assertEquals("2030-06-01 14:00-16:00", text("tvTime"))
        return driver
    }

    /**
     * The remark defaults to a short description, and a caller passes a longer one to test the
     * length limit.
     */
    private fun fill(sendPhone: String, remark: String = "文件袋一个") = driver.type("edSendGoods", "张三").type("edSendPhone", sendPhone)
        .type("edObtainGoods", "李四").type("edObtainPhone", "13900000002").type("edRemarks", remark)

    @Test
    fun aParcelBetweenTwoStationsOfALineBecomesAnUnpaidOrder() {
        form()
        fill("13800000001").click("btnSubmit").idle(1500)
        assertTrue(driver.page is OrderHomeFragment)
        val order = driver.newestOrder
        // The order stores the slot's text unchanged as its sendTime.
        assertEquals(listOf("40", "1", "1200", "2030-06-01 14:00-16:00"), listOf("orderType", "orderStatus", "realPrice", "sendTime").map { order.get(it).asString })
        // This is a substring check on the JSON text, so it depends on these three keys being
        // written next to each other in this order.
        assertTrue(order.get("otherInfo").asString.contains("\"upStation\":\"五路口\",\"downStation\":\"大雁塔\",\"sendMan\":\"张三\""))
    }

    @Test
    fun theFormAndTheBackendCheckTheParcel() {
        form()
        driver.click("btnSubmit")
        assertEquals("发货人姓名不能为空", driver.toast)
        // 51 characters is one over the limit named in the toast, and the name check from before
        // now passes.
        fill("13800000001", "文".repeat(51)).click("btnSubmit")
        assertEquals("物品信息不能超过50个字符", driver.toast)
        // A ten-digit sender phone fails the format check, while the remark is back at its
        // default.
        fill("1380000000").click("btnSubmit").idle(1500)
        assertEquals("发货人手机号格式不正确", driver.toast)
        // A past date with the first slot is refused, and the page stays on the form.
        driver.type("edSendPhone", "13800000001").click("tvTime").pick("2020-06-01").pick(0).click("btnSubmit").idle(1500)
        assertEquals("送件时间需晚于当前时间", driver.toast)
        assertTrue(driver.page is DeliveryInfoFragment)
    }
}
