/*
 * Checks the pay sheet on a card recharge order. It covers the channels listed, the refusal
 * without a choice, and the refusal when WeChat is not installed, then WeChat's callback
 * activities. The test subscribes to EventBus while those activities start, so events collects
 * what they post. The pay sheet must then be removed, with the order left at status 1.
 */
package com.vellarex.model.pay.home

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.vellarex.ibd.base.model.event.ClosePayResult
import com.vellarex.ibd.base.model.event.WxAuthResult
import com.vellarex.ibd.smart.model.xian.iccard.cardHome
import com.vellarex.model.pay.R
import com.vellarex.xian.intelligence.travel.host.AppDriver
import com.vellarex.xian.intelligence.travel.wxapi.WXEntryActivity
import com.vellarex.xian.intelligence.travel.wxapi.WXPayEntryActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The pay sheet: the order's channels; paying is billing, so WeChat's answer comes back through its callback page and the order stays unpaid. */
@RunWith(RobolectricTestRunner::class)
class PayTest {
    private val driver = AppDriver()
    /**
     * Filled only by the two subscriber methods, and only while the test is registered.
     */
    private val events = ArrayList<Any>()

    @Subscribe
    fun onClosed(event: ClosePayResult) {
        events.add(event)
    }

    @Subscribe
    fun onAuth(event: WxAuthResult) {
        events.add(event)
    }

    @Test
    fun theSheetOffersTheOrdersChannelsAndWeChatsAnswerClosesItUnpaid() {
        driver.cardHome().click("快速充值").idle(1000).click("20.00元").click("card_btn_buy_next").idle(1000)
        val pay = driver.page!!.parentFragmentManager.findFragmentByTag("pay_fragment") as PayFragment
        val group = pay.requireView().findViewById<RadioGroup>(R.id.radioGroup)
        assertEquals(listOf("支付宝", "微信支付"), (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text.toString() })
        pay.requireView().findViewById<View>(R.id.btn_pay).performClick()
        assertEquals("请选择支付方式", driver.toast)
        // Id 2 selects WeChat in this sheet, as the message that follows shows.
        group.check(2)
        pay.requireView().findViewById<View>(R.id.btn_pay).performClick()
        assertEquals("您还未安装微信客户端", driver.idle(1000).toast)
        EventBus.getDefault().register(this)
        // errCode -2 goes to the pay callback and must reach subscribers as ClosePayResult(-2);
        // the auth callback posts WxAuthResult with the code.
        driver.top.startActivity(Intent(driver.app, WXPayEntryActivity::class.java).putExtra("errCode", -2))
        driver.top.startActivity(Intent(driver.app, WXEntryActivity::class.java).putExtra("code", "wx-auth-1"))
        driver.idle(1000)
        // Unregisters before asserting, so later posts cannot reach the list.
        EventBus.getDefault().unregister(this)
        // Compared as sets, so the order in which the events arrive does not matter.
        assertEquals(setOf(ClosePayResult(-2), WxAuthResult("wx-auth-1")), events.toSet())
        assertFalse(pay.isAdded)
        assertEquals("1", driver.backend.data().getAsJsonArray("orders").last().asJsonObject["orderStatus"].asString)
    }
}
