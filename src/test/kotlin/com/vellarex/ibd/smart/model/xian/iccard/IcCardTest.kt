/*
 * Covers the e-card pages reached from cardHome: the ride code and its status button, card info,
 * recharge, opening and cancelling the card, and the spending records. Tests change the card and
 * the dictionaries in the backend's live JSON through card and backend.data. They then leave the
 * page and come back so it loads the new state. Dialogs are answered with answer, which types into
 * the dialog's field and presses a button.
 */
package com.vellarex.ibd.smart.model.xian.iccard

import android.content.DialogInterface.BUTTON_POSITIVE
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.weidget.RefreshRecyclerView
import com.vellarex.model.pay.home.PayFragment
import com.vellarex.user.account.AccountInfoFragment
import com.vellarex.user.account.VerifiedFragment
import com.vellarex.user.login.LoginFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Xi'an e-card pages, from the centre button of MainActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class IcCardTest {
    private val driver = AppDriver()

    /**
     * With no button found, the chain yields null and toString turns it into the text "null",
     * which matches no status.
     */
    private fun status() = driver.find<Button>("card_btn_qr_status")?.text.toString()

    private fun visible(name: String) = driver.find<View>(name) != null

    @Test
    fun cardHomeShowsTheRideCodeAndEachStatusOfItsButton() {
        // Starts signed out, so the status button asks for a login and leads to the login page.
        driver.cardHome(null)
        val tabs = driver.find<TabLayout>("tabLayout")!!
        assertEquals(2, tabs.tabCount)
        assertEquals("公交卡", tabs.getTabAt(0)!!.text.toString())
        assertEquals("请登录", status())
        driver.click("card_btn_qr_status").idle()
        assertTrue(driver.page is LoginFragment)
        signIn("U1001", "1")
        // Coming back after signIn shows the user's code image and balance, and hides the status
        // button.
        driver.back().idle(1000)
        assertTrue(driver.find<ImageView>("card_iv_qr_code")!!.drawable is BitmapDrawable)
        assertTrue("余额：23.50元" in driver.texts() && !visible("card_btn_qr_status"))
        // Status 2 marks the card frozen; a trip to the recharge page and back makes the home page
        // reload it.
        driver.card("U1001")!!.addProperty("status", "2")
        driver.click("快速充值").idle(500).back().idle(1000)
        assertEquals("卡已冻结", status())
        driver.click("card_btn_qr_status")
        assertEquals("对不起，卡已冻结暂时无法使用服务", driver.toast)
        // Status 1 with a zero balance gives the low-balance state, whose button leads to
        // recharge.
        driver.card("U1001")!!.apply { addProperty("status", "1"); addProperty("balance", 0) }
        driver.click("快速充值").idle(500).back().idle(1000)
        assertEquals("余额不足请充值", status())
        driver.click("card_btn_qr_status").idle(1000)
        assertTrue(driver.page is XiAnIcCardRechargeFragment)
        // U1002 has no card in the data, so the home shows the no-card panel, and its button leads
        // to the open-card page.
        signIn("U1002", "1")
        driver.back().idle(1000)
        assertTrue(visible("clNoOpenCard"))
        driver.click("card_btn_qr_status").idle(1000)
        assertEquals("开卡", driver.find<Button>("button")!!.text)
    }

    @Test
    fun cardInfoShowsTheCardFaceAndTheServerFedServiceMenu() {
        driver.cardHome().click("card_info_read").idle(1000)
        assertTrue(driver.page is XiAnIcCardInfoFragment)
        val texts = driver.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("电子公交卡", "余额 23.50元", "卡号：8610000000000001",
            "卡片充值", "充值记录", "消费记录", "开通刷脸乘车", "刷脸乘车", "注销卡片")))
    }

    @Test
    fun rechargeTakesAQuickAmountToAnUnpaidOrderAndThePaySheet() {
        driver.cardHome().click("快速充值").idle(1000)
        assertTrue(driver.texts().containsAll(listOf("10.00元", "20.00元", "50.00元", "100.00元")))
        driver.click("20.00元").click("card_btn_buy_next").idle(1000)
        // The pay sheet is found by its tag in the parent fragment manager of the current page.
        val pay = driver.page!!.parentFragmentManager.findFragmentByTag("pay_fragment") as PayFragment
        assertEquals("20.00", pay.requireView().findViewById<TextView>(com.vellarex.model.pay.R.id.tv_amount).text)
        // check selects by view id, so 1 must match an id the sheet gives one of its buttons.
        pay.requireView().findViewById<RadioGroup>(com.vellarex.model.pay.R.id.radioGroup).check(1)
        pay.requireView().findViewById<View>(com.vellarex.model.pay.R.id.btn_pay).performClick()
        driver.idle(1000)
        assertEquals("支付失败", driver.toast)
        assertTrue(driver.page is XiAnCardHomeFragment)
        val order = driver.backend.data().getAsJsonArray("orders").last().asJsonObject
        // realPrice 2000 for the 20.00 amount is again in hundredths; the order stays unpaid with
        // status 1 and has type 8.
        assertEquals(listOf("1", "2000", "8"), listOf("orderStatus", "realPrice", "orderType").map { order.get(it).asString })
    }

    @Test
    fun rechargeChecksTheAmountAgainstTheDictionaryAndTheCard() {
        val dictionary = driver.cardHome().backend.data().getAsJsonObject("dictionaries")
        // Rewrites the remark of the third BCMD entry, which the recharge page reads for its
        // limits; the toasts that follow show the limits it derives.
        dictionary.getAsJsonArray("BCMD")[2].asJsonObject.addProperty("remark", "500,60000")
        driver.click("快速充值").idle(1000).click("card_btn_buy_next")
        assertEquals("充值金额不能小于10.00元", driver.toast)
        driver.click("600.00元").idle(600).click("card_btn_buy_next")
        assertEquals("充值金额不能大于500.00元", driver.toast)
        dictionary.getAsJsonArray("BCMD")[2].asJsonObject.addProperty("remark", "2000")
        driver.back().click("快速充值").idle(1000)
        // The card is frozen after the page has opened, so the status check happens when next is
        // pressed.
        driver.card("U1001")!!.addProperty("status", "2")
        driver.click("card_btn_buy_next").idle(500)
        assertEquals("卡状态异常，暂不能充值", driver.toast)
        // Without BCMD the page offers no amounts, so pressing next gives the choose-an-amount
        // toast.
        dictionary.remove("BCMD")
        driver.back().click("快速充值").idle(1000).click("card_btn_buy_next")
        assertEquals("请选择充值金额后再试", driver.toast)
    }

    @Test
    fun openCardOpensTheECardAfterTheAgreementThenRecharge() {
        driver.cardHome("U1002")
        assertTrue(visible("clNoOpenCard"))
        // Tapping the button before ticking the agreement is refused.
        driver.click("btnReceiveBusCard").idle(500).click("button")
        assertEquals("请阅读并同意协议", driver.toast)
        driver.click("checkBox").click("button").idle(1000)
        assertTrue(driver.page is XiAnIcCardRechargeFragment)
        // Opening creates a card for U1002 with balance 0 and lands on the recharge page.
        assertEquals(0, driver.card("U1002")!!.get("balance").asInt)
    }

    @Test
    fun openCardAsksAnUnverifiedUserForTheRealNameCheck() {
        // identityStatus 0 signs in an unverified user.
        driver.cardHome("U1002", identityStatus = "0").click("btnReceiveBusCard").idle(500)
        driver.click("checkBox").click("button")
        assertEquals("为了保障您在使用西安公交乘车码的合法权益和资金安全，请在首次使用时先进行实名认证", dialogText)
        driver.answer(BUTTON_POSITIVE)
        assertTrue(driver.page is VerifiedFragment)
        // No card is created while real-name verification is pending.
        assertNull(driver.card("U1002"))
    }

    /**
     * Shared start of the logout tests: card info, then the cancel-card menu item.
     */
    private fun logoutPage() = driver.cardHome().click("card_info_read").idle(1000).click("注销卡片").idle(1000)

    @Test
    fun logoutCancelsTheCardAfterAgreementConfirmAndPassword() {
        logoutPage()
        // Setting an Alipay open id lets the pay-account check pass; the next test shows what
        // happens when neither id is set.
        UserLoginCache.getUserInfo().aliOpenId = "ali-U1001"
        driver.click("checkBox").click("button").idle(500)
        assertEquals("注销后电子公交卡将停止使用，卡内余额将退回您绑定的微信/支付宝账户，确定注销吗？", dialogText)
        // The first answer confirms the warning. The second types into the password dialog, and
        // xa123456 is the password the backend accepts.
        driver.answer(BUTTON_POSITIVE).answer(BUTTON_POSITIVE, "xa123456").idle(500)
        assertEquals("成功", driver.toast)
        assertNull(driver.card("U1001"))
        driver.back().idle(1000)
        assertTrue(visible("clNoOpenCard"))
    }

    @Test
    fun logoutChecksAgreementPayAccountAndPassword() {
        logoutPage().click("button")
        assertEquals("请阅读并同意注销协议", driver.toast)
        driver.click("checkBox").click("button").idle(500).answer(BUTTON_POSITIVE)
        // With no WeChat or Alipay id, the flow stops at a prompt whose positive button opens
        // account info.
        assertTrue(dialogText!!.startsWith("您当前还未授权微信/支付宝绑定"))
        driver.answer(BUTTON_POSITIVE).idle(500)
        assertTrue(driver.page is AccountInfoFragment)
        UserLoginCache.getUserInfo().wxOpenId = "wx-U1001"
        // A single space counts as empty, so the input is trimmed before the check.
        driver.back().click("button").idle(500).answer(BUTTON_POSITIVE).answer(BUTTON_POSITIVE, " ")
        assertEquals("密码不能为空", driver.toast)
        driver.click("button").idle(500).answer(BUTTON_POSITIVE).answer(BUTTON_POSITIVE, "123456").idle(500)
        assertEquals("密码错误", driver.toast)
        // After the wrong password the card keeps status 1.
        assertEquals("1", driver.card("U1001")!!.get("status").asString)
    }

    @Test
    fun recordsPageTheCardsSpendingNewestFirst() {
        val records = driver.cardHome().card("U1001")!!.getAsJsonArray("records")
        // Adds 22 records. The day of transtime cycles from 1 to 9 through it % 9 + 1, and the
        // minutes run from 07:10 to 07:31.
        repeat(22) { records.add(JsonParser.parseString("""{"transtype":"603路","transtime":"2025-02-0${it % 9 + 1} 07:${10 + it}:00","transamt":150}""")) }
        driver.click("card_info_read").idle(1000).click("消费记录").idle(1000)
        val list = driver.find<RefreshRecyclerView<*>>("refreshRecyclerView")!!
        val rv = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<RecyclerView>().single()
        // The first page holds 20 items. Scrolling far down loads the rest, 25 in all, so the data
        // already held 3 records besides the 22 added.
        assertEquals(20, rv.adapter!!.itemCount)
        assertTrue(driver.texts().containsAll(listOf("600路", "2025-03-16 08:12:30", "2.0元", "充值", "50.0元", "1.5元")))
        rv.scrollBy(0, 100000)
        driver.idle(1000)
        assertEquals(25, rv.adapter!!.itemCount)
    }

    @Test
    fun recordsOfAUserWithoutACardShowTheBackendsRefusal() {
        driver.cardHome("U1002").click("card_info_read").idle(1000)
        driver.click("消费记录").idle(1000)
        // The backend refuses records for a user without a card, and its message is shown as a
        // toast.
        assertEquals("您还未开通电子公交卡", driver.toast)
    }
}
