/*
 * Opens orders of each kind from 我的订单 and checks the detail hub's visible texts, plus the backend
 * state after the actions each page offers. The hub helper casts the current page to
 * OrderDetailManagerFragment. Only visible TextViews under that view are collected, so hidden
 * parts do not count. The actions covered are paying with a coupon, expanding and revoking a
 * charter, cancelling a delivery, changing an SMS phone number and refunding, and refunding one
 * product. Each action is checked through its toast and the order or ticket status stored in the
 * backend.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.details

import android.content.DialogInterface.BUTTON_POSITIVE
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.vellarex.customize.bus.http.bean.ChargePreOrderRequest
import com.vellarex.customize.bus.http.http.getBusCardService
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.order.myOrders
import com.vellarex.ibd.smart.model.custom.bus.modular.order.order
import com.vellarex.ibd.smart.model.custom.bus.modular.order.openOrder
import com.vellarex.ibd.smart.model.custom.bus.modular.order.orderDetail
import com.vellarex.ibd.smart.model.custom.bus.modular.order.texts
import com.vellarex.ibd.smart.model.custom.bus.modular.order.ticket
import com.vellarex.ibd.smart.model.xian.iccard.answer
import com.vellarex.model.pay.home.PayFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** OrderDetailManagerFragment opened from a row of 我的订单, with the page of each order kind it hosts. */
@RunWith(RobolectricTestRunner::class)
class OrderDetailTest {
    private val driver = AppDriver()

    /**
     * Throws ClassCastException if the current page is not the hub. This happens, for example,
     * after an action has closed it.
     */
    private fun hub() = driver.page as OrderDetailManagerFragment

    private fun shown() = texts(hub())

    /**
     * Passes the whole visible text list as the failure message, so a miss shows what the page
     * actually displayed.
     */
    private fun has(vararg text: String) = assertTrue(shown().toString(), shown().containsAll(text.toList()))

    @Test
    fun hubShowsTheHeaderAndTheTicketsOfALineOrder() {
        driver.orderDetail("定制公交")
        has("定制公交", "已支付", "订单编号：202503180800010001", "下单时间：2025-03-18 08:00:01", "支付时间：2025-03-18 08:01:10",
            "¥ 3.00", "-￥0.00", "￥3.00", "600路 五路口 → 小寨", "2030-06-01 08:00", "待使用")
        // A paid order shows neither the pay bar nor the coupon row.
        assertTrue(driver.find<android.view.View>("pay_ll") == null && driver.find<android.view.View>("tv_offer_roll") == null)
    }

    @Test
    fun anUnpaidOrderCountsDownTakesTheBestCouponAndOpensThePaySheet() {
        // myOrders runs the lambda before its own login. The lambda therefore logs in first, so
        // the pre-order request is made as the demo user, and blockingFirst waits until the order
        // exists before the list loads.
        driver.myOrders { loginDemoUser(); getBusCardService().chargePreOrder(ChargePreOrderRequest("8610000000000001", "2000")).blockingFirst() }
        driver.openOrder("电子公交卡充值")
        // The countdown shows as 00:14:ss or 00:15:ss, depending on how many seconds have passed.
        assertTrue(shown().toString(), shown().any { it.matches(Regex("00:1[45]:\\d\\d")) })
        // The best coupon takes 2.00 off, leaving 18.00 to pay.
        has("待支付", "-￥2.00", "￥18.00", "立即支付")
        driver.click("tv_pay").idle(1000)
        // The pay sheet is attached to the activity's fragment manager under the tag
        // "pay_fragment", not to the hub.
        val pay = hub().requireActivity().supportFragmentManager.findFragmentByTag("pay_fragment") as PayFragment
        assertEquals("18.00", pay.requireArguments().getString("amount"))
        val order = driver.order(pay.requireArguments().getString("orderId")!!)
        // The backend order now has the discounted 1800 fen (18.00 yuan) and the coupon that was
        // applied.
        assertEquals("1800" to "CU1001", order.get("realPrice").asString to order.get("couponUserId").asString)
    }

    @Test
    fun charteredOrderDrawsItsStationsOnceExpandsThemAndRevokes() {
        driver.orderDetail("定制包车").pauseResume().idle(1000)
        has("单次包车", "用车时间：2030-05-01 08:00", "30人", "35座大巴", "联系人：李明", "公司团建", "陕A·D2035", "王建军")
        // Collapsed, the route shows only its first and last stations.
        assertEquals(listOf("钟楼", "曲江池"), shown().filter { it in listOf("钟楼", "大雁塔", "大唐芙蓉园", "曲江池") })
        driver.click("button3")
        assertEquals(listOf("钟楼", "大雁塔", "大唐芙蓉园", "曲江池"), shown().filter { it in listOf("钟楼", "大雁塔", "大唐芙蓉园", "曲江池") })
        driver.click("撤销包车").idle(500)
        // Revoking shows a refund toast and sets the stored order status to "5".
        assertEquals("订单已撤销，款项将原路退回" to "5", driver.toast to driver.order("O1003").get("orderStatus").asString)
    }

    @Test
    fun rentalOrderShowsTheCarAndOffersItsReview() {
        // A rental order is only on the finished tab, so the tab is switched before the order is
        // opened.
        driver.myOrders().click("已完成").idle(1500).openOrder("汽车租赁")
        has("五座轿车", "联系人：李明", "联系电话：13800000001", "取车地点：小寨租车点", "用车时间：2025-02-22 09:00", "还车时间：2025-02-24 18:00", "评价")
    }

    @Test
    fun deliveryOrderShowsTheParcelAndCancelsIt() {
        driver.orderDetail("小件快运")
        has("西安火车站", "小寨", "李明", "13800000001", "张华", "13700000002", "文件，请勿折叠", "运单号：202503151200050005", "已支付")
        driver.click("btnCancel").idle(500)
        assertEquals("订单已撤销，款项将原路退回", driver.toast)
        // A successful cancel closes the detail hub.
        assertTrue(driver.page !is OrderDetailManagerFragment)
    }

    @Test
    fun nfcOrdersShowTheCardAndTheReviewStep() {
        driver.orderDetail("公交卡充值")
        // The card number is shown in groups of four digits.
        has("3100 0000 1234 5678")
        // The top-up order has no "btn" view. The annual review order opened next has a 去充值
        // button.
        assertTrue(driver.find<android.view.View>("btn") == null)
        driver.back().openOrder("公交卡年审")
        has("学生卡", "3100 0000 8765 4321", "去充值")
    }

    @Test
    fun smsSubscriptionChecksTheNewPhoneThenRefunds() {
        driver.orderDetail("到站提醒短信")
        has("有效期：2025-03-12 至 2030-12-31", "600路", "五路口", "小寨", "接收手机号码：13800000001", "￥5.00")
        driver.click("修改手机号")
        // The dialog is looked up in the child manager of the hub's first child fragment. This
        // relies on the SMS page being at index 0.
        val dialog = hub().childFragmentManager.fragments[0].childFragmentManager.findFragmentByTag("dialog") as DialogFragment
        val phone = dialog.requireView().findViewById<EditText>(R.id.et_phone)
        phone.setText("1391111")
        dialog.requireView().findViewById<android.view.View>(R.id.btn_confirm).performClick()
        assertEquals("请输入正确的手机号码", driver.idle().toast)
        phone.setText("13911112222")
        dialog.requireView().findViewById<android.view.View>(R.id.btn_confirm).performClick()
        driver.idle(500)
        has("接收手机号码：13911112222")
        // Confirming the refund prompt refunds the full ￥5.00 and sets the order status to "5".
        driver.click("申请退款").answer(BUTTON_POSITIVE)
        assertEquals("退款成功，¥5.00将原路退回" to "5", driver.toast to driver.order("O1006").get("orderStatus").asString)
    }

    @Test
    fun goodsOrderShowsReceiverLogisticsAndProductsAndRefundsAProduct() {
        driver.orderDetail("旅游商品")
        has("收货人姓名：李明", "收货人地址：西安市雁塔区小寨东路1号", "运送中", "物流单号：SF1234567890", "兵马俑门票", "成人票", "1个", "城墙纪念册", "申请退款")
        driver.click("申请退款").idle(500)
        // Only the product ticket is refunded: ticket T1008 moves to status "6", while the order
        // stays.
        assertEquals("退票成功，¥20.00将原路退回" to "6", driver.toast to driver.ticket("T1008").get("ticketStatus").asString)
    }
}
