/*
 * Tests exchanging points. The screen shows the user's total and the coupons on offer. An exchange
 * goes through a confirm dialog, after which the backend either stores the coupon and lowers the
 * total or refuses with the shortfall. exchange finds a row by title, taps its action, confirms
 * the latest dialog and returns the toast. The backend's coupons array is read directly to check
 * what was stored.
 */
package com.vellarex.user.integral

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.user.R
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Points: the total, the coupons the points buy (the backend keeps both and refuses what the points don't cover), the bill. */
@RunWith(RobolectricTestRunner::class)
class IntegralTest {
    private val driver = AppDriver()

    private fun open(): AppDriver = driver.loginDemoUser().launch().idle(2000).click("navigation_user").click("服务大厅").idle(1000)
        .click("积分").idle(1000)

    /**
     * Collects only the RecyclerView's attached children. Both offered coupons are among them, as
     * the first test asserts.
     */
    private fun rows(): List<View> = driver.find<RecyclerView>("recyclerView")!!.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun title(row: View) = row.findViewById<TextView>(R.id.tv_row_title).text.toString()

    private fun exchange(coupon: String): String? {
        // first throws NoSuchElementException if no row has that title, failing the test.
        rows().first { title(it) == coupon }.findViewById<View>(R.id.btn_row_action).performClick()
        assertEquals("是否确认兑换?", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return driver.idle(1000).toast
    }

    private fun total() = driver.find<TextView>("tv_integral_number")!!.text.toString()

    @Test
    fun pointsBuyACouponThatJoinsTheUsersCouponsAndTheBill() {
        open()
        assertEquals("50", total())
        assertEquals(listOf("充值立减2元券", "定制公交5元券"), rows().map(::title))
        assertEquals("兑换成功", exchange("充值立减2元券"))
        // 50 points less the coupon's 30 leaves 20. The bill later lists the exchange as -30.
        assertEquals("20", total())
        val coupon = driver.backend.data().getAsJsonArray("coupons").last().asJsonObject
        // The stored coupon belongs to U1001 and has couponValue "200".
        assertEquals(listOf("U1001", "充值立减2元券", "200"), listOf("userId", "couponName", "couponValue").map { coupon.get(it).asString })
        driver.click("积分账单").idle(1000)
        assertTrue(driver.page is IntegralTradeFragment)
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("兑换充值立减2元券", "-30", "扫码乘车", "+8")))
    }

    @Test
    fun anExchangeThePointsDoNotCoverIsRefused() {
        open()
        val coupons = driver.backend.data().getAsJsonArray("coupons").size()
        // Short by 30 with 50 points means this coupon costs 80. Neither the total nor the coupon
        // count changes.
        assertEquals("积分不足，还差30积分", exchange("定制公交5元券"))
        assertEquals("50", total())
        assertEquals(coupons, driver.backend.data().getAsJsonArray("coupons").size())
    }
}
