/*
 * Tests bookings, goods and recruit lines of the custom bus module through AppDriver, and checks
 * what each step writes into the custom backend data. Booking dates are derived from the run date,
 * so the slot labels follow the current day. The card helper opens the custom bus page on a given
 * tab of its view pager. The tests cover form checks in their order, stock and price arithmetic,
 * the stored orders, sign-ups for a recruit line, and launching a recruit that either joins a
 * matching line or starts a new one.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.vellarex.ibd.base.domain.data.HarvestAddressData
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.poi.event.SearchPoiEvent
import com.vellarex.ibd.base.model.util.PreferencesUtils
import com.vellarex.ibd.base.model.util.addHarvestAddress
import com.vellarex.ibd.base.model.weidget.calendarView.MaterialCalendarView
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.appointment.BookingItemInfoFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.commodity.BuyVirtuallyContactFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.commodity.StockFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.recruit.ApplyRecruitFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.recruit.OriginateRecruitInfoFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.recruit.OriginateRecruitsFragment
import com.vellarex.ibd.smart.model.xian.iccard.answer
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** Bookings (home menu 预约出行, mine menu 我的预约), goods (card 出行商品) and recruit lines (card 线路招募). */
@RunWith(RobolectricTestRunner::class)
class BookingGoodsRecruitTest {
    private val driver = AppDriver()
    /**
     * The slots offered are for the next day, so the expected labels and keys are built from
     * today's date plus one.
     */
    private val tomorrow = LocalDate.now().plusDays(1).toString()

    /**
     * Sets the view pager's tab directly instead of swiping, then idles so the tab's content
     * loads.
     */
    private fun card(index: Int) = driver.customBus().also { it.find<ViewPager>("container_viewPager")!!.currentItem = index }.idle(1500)

    @Test
    fun aBookingTakesTheFormAndASlotThenIsListedShownAndCancelled() {
        driver.launch().idle(2000).loginDemoUser().click("预约出行").idle(1500)
        // The submit checks run phone, name, then time, and the time picker refuses to open before
        // a direction is chosen.
        driver.click("提交预约")
        assertEquals("请输入联系人电话", driver.toast)
        driver.type("tv_user_phone", "13800000001").click("提交预约")
        assertEquals("请输入联系人", driver.toast)
        driver.type("tv_user_name", "王小明").click("提交预约")
        assertEquals("请选择预约时间", driver.toast)
        driver.click("appointment_time_cl")
        assertEquals("请先选择出行方向", driver.toast)
        driver.click("上班").click("appointment_time_cl").idle(500)
        // The picker label shows the remaining places in brackets; the stored interval in the next
        // step omits them.
        assertEquals("$tomorrow 07:00-07:30（余10）", listItems.first())
        driver.pick(0).click("提交预约")
        // A slot alone is not enough; the rider count must also be chosen.
        assertEquals("请完成表单选择", driver.toast)
        driver.click("1人").click("提交预约").idle(1000)
        assertEquals("$tomorrow 07:00-07:30", driver.custom.getAsJsonArray("bookings").single().asJsonObject.get("interval").asString)
        driver.click("navigation_user").idle(500).click("我的预约").idle(1500)
        assertTrue(driver.texts().contains("预约时间：$tomorrow 07:00-07:30"))
        driver.click("通勤预约").idle(1000)
        assertTrue(driver.page is BookingItemInfoFragment && driver.texts().containsAll(listOf("出行方向", "上班", "乘车人数", "1人")))
        // Confirming the dialog marks the booking cancelled rather than removing it, and the
        // cancel button is then hidden.
        driver.back().click("取消预约").answer(BUTTON_POSITIVE).idle(1000)
        assertTrue(driver.custom.getAsJsonArray("bookings").single().asJsonObject.get("cancelled").asBoolean)
        assertTrue(!driver.texts().contains("取消预约"))
    }

    @Test
    fun aDatedProductIsBoughtForAChosenDayWithinItsStock() {
        card(3).tap("大唐不夜城夜游票").click("立即购买")
        assertEquals("请您先选择规格", driver.toast)
        driver.click("成人票").click("立即购买").idle(1500)
        driver.click("下一步")
        assertEquals("请选择购买日期", driver.toast)
        // Calendar cells are tagged with their ISO date, so the cell for tomorrow can be tapped
        // directly.
        driver.find<MaterialCalendarView>("calendarView")!!.findViewWithTag<View>(tomorrow).performClick()
        driver.click("下一步").idle(1500)
        assertTrue(driver.page is BuyVirtuallyContactFragment)
        val amount = { driver.find<TextView>("tvAmount")!!.text.toString() }
        assertEquals("68.0", amount())
        // Six taps from 1 would give 7 tickets, yet 340.0 is 5 times 68.0, so the count stops at
        // 5.
        repeat(6) { driver.click("+") }
        assertEquals("340.0", amount())
        // Three taps down from 5 give 2 tickets, 136.0; the agreement check blocks payment and
        // leaves the amount as it is.
        driver.click("-").click("-").click("-").click("立即支付")
        assertEquals("请阅读并同意购票协议", driver.toast)
        assertEquals("136.0", amount())
        driver.find<CheckBox>("cb")!!.isChecked = true
        driver.click("立即支付").idle(1500)
        // realPrice is in hundredths: 136.0 is stored as 13600, under orderType 33.
        assertEquals(listOf("33", "1", "13600"), listOf("orderType", "orderStatus", "realPrice").map { driver.lastOrder.get(it).asString })
        // Sold counts are keyed by product, spec and date joined with "|".
        assertEquals(2, driver.custom.getAsJsonObject("sold").get("P01|P01-1|$tomorrow").asInt)
    }

    @Test
    fun stockGoodsNeedTheAgreementAnAddressAndStockLeft() {
        card(3).tap("定制公交纪念卡").click("限量款").click("立即购买").idle(1500)
        assertTrue(driver.page is StockFragment)
        driver.click("立即购买")
        assertEquals("请先阅读并同意购买协议", driver.toast)
        driver.find<CheckBox>("cb")!!.isChecked = true
        driver.click("立即购买")
        assertEquals("请选择收货地址", driver.toast)
        driver.app.addHarvestAddress(HarvestAddressData("a1", "李雷", "13800000009", "西安市雁塔区科技路1号"))
        // The address added to the local store is chosen from the list by its name.
        driver.click("收货地址（点击选择）").idle(1000).tap("李雷")
        assertTrue(driver.texts().containsAll(listOf("李雷", "13800000009", "西安市雁塔区科技路1号")))
        // Two taps up ask for 3 items and fail the stock check; one tap down leaves 2, which is
        // bought and leaves stock at 0.
        driver.click("+").click("+").click("立即购买").idle(1000)
        assertEquals("定制公交纪念卡 限量款 库存不足", driver.toast)
        driver.click("-").click("加入购物车")
        // The cart entry saves the same 9100 total that the later order stores as realPrice.
        assertTrue(PreferencesUtils.getString(driver.app, "shopping_cart_data").contains("\"totalPrice\":\"9100\""))
        driver.click("立即购买").idle(1500)
        assertEquals(listOf("30", "9100"), listOf("orderType", "realPrice").map { driver.lastOrder.get(it).asString })
        assertEquals("李雷", driver.lastOrder.getAsJsonObject("goods").get("consigneeName").asString)
        // The third product's second spec is the 限量款 bought here, so its stock drops to 0.
        assertEquals(0, driver.custom.getAsJsonArray("products")[2].asJsonObject.getAsJsonArray("standardList")[1].asJsonObject.get("stock").asInt)
    }

    @Test
    fun aRecruitingLineTakesSignUpsFromItsStationPage() {
        // The arguments passed to stations pick the boarding and alighting stops, after which the
        // sign-up page opens.
        card(1).tap("高新区招募线").stations(0, 1)
        assertTrue(driver.page is ApplyRecruitFragment)
        driver.click("btn")
        assertEquals("请选择乘车时间", driver.toast)
        driver.click("ed_time1")
        assertEquals(listOf("07:00", "07:30", "08:00"), listItems)
        // Index 1 of the three times is 07:30; index 1 of the count picker is stored as 2, and
        // arriveTime stays empty.
        driver.pick(1).click("btn")
        assertEquals("请选择乘车人数", driver.toast)
        driver.click("ed_number").pick(1).click("btn").idle(1000)
        val apply = driver.custom.getAsJsonArray("applies").single().asJsonObject
        assertEquals(listOf("07:30", "", "2", "CL04-S04", "CL04-S12"),
            listOf("goTime", "arriveTime", "number", "upStationId", "downStationId").map { apply.get(it).asString })
        assertTrue(driver.texts().contains("通勤班车"))
    }

    @Test
    fun launchingARecruitOffersTheMatchingOneOrStartsANewOne() {
        card(1).click("发起招募").idle(1000).click("btn_launch")
        assertEquals("请选择上车站", driver.toast)
        // The two events, sent with codes 201 and 202, set the boarding and alighting stops, as
        // the stored boardingName and exitName show.
        EventBus.getDefault().post(SearchPoiEvent(201, PoiInfo("土门", "", 34.2612, 108.8966)))
        EventBus.getDefault().post(SearchPoiEvent(202, PoiInfo("小寨", "", 34.2234, 108.948)))
        // The positive answer opens the matching recruit, where joining raises its count to 13 of
        // 20.
        driver.idle().click("ed_time1").pick(1).click("btn_launch").idle(1000).answer(BUTTON_POSITIVE).idle(1000)
        assertTrue(driver.page is OriginateRecruitInfoFragment)
        driver.click("参与招募").idle(1000)
        assertEquals("报名成功", driver.toast)
        assertTrue(driver.texts().any { it.contains("已报名 13 / 20 人") })
        // The negative answer starts a new recruit instead; it is stored last with the next
        // number, R1002.
        driver.back().click("btn_launch").idle(1000).answer(BUTTON_NEGATIVE).idle(1500)
        val started = driver.custom.getAsJsonArray("recruits").last().asJsonObject
        assertEquals(listOf("R1002", "土门", "小寨", "07:30"), listOf("recruitNo", "boardingName", "exitName", "goTime").map { started.get(it).asString })
        driver.back().click("fab").idle(1000)
        assertTrue(driver.page is OriginateRecruitsFragment)
        // The user's own list then shows two recruits, each with its "招募编号" line.
        assertEquals(2, driver.texts().count { it.startsWith("招募编号") })
    }
}
