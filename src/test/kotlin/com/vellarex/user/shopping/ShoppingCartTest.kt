/*
 * Writes cart lines straight into preferences under "shopping_cart_data", built from
 * BackendServer's live product data, then opens the cart from the mine tab. The first test ticks
 * both lines, adds and picks an address, and submits. It then checks the order appended to the
 * backend's orders, the emptied preference and the order page shown. The second test fills a long
 * cart and checks that a tick follows its adapter position rather than the recycled row view.
 */
package com.vellarex.user.shopping

import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.vellarex.ibd.base.model.util.PreferencesUtils
import com.vellarex.ibd.base.model.weidget.CanClearEditTextView
import com.vellarex.user.R
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The cart (kept in preferences, filled by the mall's product page): the checked lines become one order at the backend. */
@RunWith(RobolectricTestRunner::class)
class ShoppingCartTest {
    private val driver = AppDriver()

    /** A cart line as the product page stores it: the product, one of its standards, a quantity and the total in fen. */
    private fun line(product: String, standard: Int, quantity: Int) = JsonObject().apply {
        // Looks up the product by productUuid in the backend's custom.products; first throws if
        // none matches.
        val p = driver.backend.data()["custom"].asJsonObject["products"].asJsonArray.map { it.asJsonObject }.first { it["productUuid"].asString == product }
        val s = p["standardList"].asJsonArray[standard].asJsonObject
        add("product", p)
        add("standard", s)
        addProperty("quantityOfCommodity", quantity.toString())
        // Unit price times quantity, as a string in fen: for example, a standardPrice of 1500 with
        // quantity 2 gives "3000".
        addProperty("totalPrice", (s["standardPrice"].asInt * quantity).toString())
    }

    @Test
    fun theCheckedLinesAreOrderedWithThePickedAddressAndLeaveTheCart() {
        driver.loginDemoUser().launch().idle(2000)
        // Must come after launch, because line reads the backend that launch starts.
        PreferencesUtils.putString(driver.app, "shopping_cart_data", JsonArray().apply { add(line("P03", 0, 2)); add(line("P04", 0, 1)) }.toString())
        driver.click("navigation_user").click("购物车").idle(1000)
        assertTrue(driver.texts().containsAll(listOf("定制公交纪念卡", "2个", "城市观光一日票", "1个", "点击添加收货地址")))
        val list = driver.find<RecyclerView>("recycler_View")!!
        (0..1).forEach { list.getChildAt(it).findViewById<CheckBox>(R.id.checkBox).performClick() }
        // Both lines together, shown in yuan with two decimals; the order's realPrice below is the
        // same sum in fen, 7000.
        assertEquals("70.00", driver.find<TextView>("tv_info")!!.text)
        assertEquals("请添加收货信息后再试", driver.click("btn").toast)
        driver.click("cl1").idle(600).click("btn_add_new_passenger").idle(600)
        driver.find<CanClearEditTextView>("cdt_user_name")!!.contentText = "李明"
        // In this address form, the widget with the ID card id takes the consignee's phone.
        driver.find<CanClearEditTextView>("cdt_user_id_card")!!.contentText = "13800000001"
        driver.type("ed_address", "雁塔区小寨东路1号").click("btn_submit").idle(600).click("李明").idle(600)
        assertTrue(driver.texts().containsAll(listOf("李明", "13800000001", "雁塔区小寨东路1号")))
        driver.click("btn").idle(1000)
        // The order submitted last is the last entry in the backend's orders.
        val order = driver.backend.data().getAsJsonArray("orders").last().asJsonObject
        assertEquals(listOf("30", "7000", "1"), listOf("orderType", "realPrice", "orderStatus").map { order[it].asString })
        assertEquals(listOf("李明", "雁塔区小寨东路1号"), listOf("consigneeName", "address").map { order["goods"].asJsonObject[it].asString })
        // With every line ordered, the stored cart becomes an empty string.
        assertEquals("", PreferencesUtils.getString(driver.app, "shopping_cart_data"))
        assertEquals("OrderDetailManagerFragment", driver.page!!.javaClass.simpleName)
    }

    @Test
    fun aTickStaysWithItsLineWhenALongCartScrolls() {
        driver.loginDemoUser().launch().idle(2000)
        PreferencesUtils.putString(driver.app, "shopping_cart_data", JsonArray().apply {
            (1..40).forEach { n -> add(line("P04", 0, 1).deepCopy().apply { getAsJsonObject("product").addProperty("productUuid", "P04-$n") }) }
        }.toString())
        driver.click("navigation_user").click("购物车").idle(1000)
        val list = driver.find<RecyclerView>("recycler_View")!!
        // Adapter positions of the laid-out rows whose checkbox is ticked.
        fun ticked() = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<CheckBox>(R.id.checkBox).isChecked }.map { list.getChildAdapterPosition(it) }
        list.getChildAt(0).findViewById<CheckBox>(R.id.checkBox).performClick()
        // Scrolling to the end reuses the first row's view for a later position, so a tick kept on
        // the view would show up there.
        list.scrollToPosition(39)
        driver.idle(300)
        assertEquals(emptyList<Int>(), ticked())
        list.scrollToPosition(0)
        driver.idle(300)
        // Back at the top, only position 0 carries the tick.
        assertEquals(listOf(0), ticked())
    }
}
