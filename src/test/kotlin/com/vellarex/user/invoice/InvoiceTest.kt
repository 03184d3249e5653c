/*
 * Tests invoice companies and invoiceable card orders. The company test adds, checks, edits and
 * deletes a company. Between the edit and the delete, it opens the company list with useModel 1
 * and records, through onPicked, the RouteData that a tap posts on the default EventBus. The order
 * test adds two card orders to the backend before navigating. It checks that only the one with
 * status "2" is offered, with its amount and the limits handed to the next page.
 */
package com.vellarex.user.invoice

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.vellarex.ibd.base.model.router.RouteData
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.weidget.CanClearEditTextView
import com.vellarex.user.invoice.company.InvoiceCompanyFragment
import com.vellarex.user.invoice.home.BusInvoiceFragment
import com.vellarex.user.invoice.home.InvoiceHomeFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Invoices: the user's invoice companies (list, editor, picker) and the paid card orders that can be invoiced. */
@RunWith(RobolectricTestRunner::class)
class InvoiceTest {
    private val driver = AppDriver()
    /**
     * Set by onPicked when EventBus delivers a RouteData; it stays null until a pick happens.
     */
    private var picked: RouteData? = null

    /**
     * EventBus calls this on the posting thread, and only while the test object is registered.
     */
    @Subscribe
    fun onPicked(data: RouteData) {
        picked = data
    }

    private fun field(id: String) = driver.find<CanClearEditTextView>(id)!!

    private fun save() = driver.click("btn_add_new_company").idle(1000).toast

    private fun rows() = driver.find<RecyclerView>("ll1")!!.childCount

    @Test
    fun companiesAreAddedCheckedEditedPickedAndDeleted() {
        driver.loginDemoUser().launch().idle(2000).click("navigation_user").click("开票信息").idle(1000)
        assertTrue(driver.page is InvoiceHomeFragment && rows() == 0)
        driver.click("btn_add_new_company").idle(600)
        assertEquals("请填写公司名称", save())
        field("ctd_company").contentText = "西安出行科技有限公司"
        // A three-character tax number is refused, while the 18-character one below is accepted.
        field("ctd_tax").contentText = "123"
        assertEquals("税号格式不正确", save())
        field("ctd_tax").contentText = "91610113MA6U123456"
        assertEquals("添加成功", save())
        assertEquals(1, rows())
        driver.click("西安出行科技有限公司").idle(600)
        assertTrue(driver.page is InvoiceCompanyFragment)
        assertEquals("91610113MA6U123456", field("ctd_tax").contentText)
        field("ctd_tel").contentText = "029-88886666"
        assertEquals("修改成功", save())
        assertTrue("西安出行科技有限公司" in driver.texts() && "029-88886666" in driver.texts())
        driver.back()
        // Registering just before opening the picker and unregistering right after the pick limits
        // onPicked to this one step.
        EventBus.getDefault().register(this)
        // With useModel 1, tapping a company posts a RouteData with router 262 and the company as
        // JSON content, which onPicked keeps.
        RouterForwardUtils.startFragmentRouter(driver.top, "userInvoiceCompany", "开票信息", bundleOf("useModel" to 1))
        driver.idle(1000).click("西安出行科技有限公司").idle(600)
        EventBus.getDefault().unregister(this)
        assertEquals(262, picked!!.router)
        assertTrue(picked!!.content.contains("\"taxNum\":\"91610113MA6U123456\""))
        // Reopening 开票信息 and tapping 删除 asks for confirmation. Confirming removes the only
        // company, leaving zero rows.
        driver.click("开票信息").idle(1000).click("删除")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("删除成功", driver.idle(1000).toast)
        assertEquals(0, rows())
    }

    @Test
    fun paidCardOrdersCanBeInvoicedWithinTheDictionarysLimits() {
        driver.loginDemoUser().launch().idle(2000)
        listOf("O9001" to "2", "O9002" to "1").forEach { (id, status) ->
            driver.backend.data().getAsJsonArray("orders").add(JsonObject().apply {
                listOf("orderUuid" to id, "userId" to "U1001", "orderType" to "8", "orderTypeDisplay" to "电子公交卡充值",
                    "orderStatus" to status, "realPrice" to "5000", "createTime" to "2025-03-20 10:00:00").forEach { addProperty(it.first, it.second) }
            })
        }
        driver.click("navigation_user").click("服务大厅").idle(1000).click("公交开票").idle(1000).click("普通公交开票").idle(1000)
        assertTrue(driver.page is BusInvoiceFragment)
        // Both orders share a time, yet exactly one date and one amount are shown, so only one
        // order is offered. Its 5000 shows as 50.00元.
        assertEquals(listOf("2025-03-20 10:00:00", "可开票金额：50.00元"), driver.texts().filter { it.startsWith("2025-03-20") || it.endsWith("50.00元") })
        driver.click("可开票金额：50.00元").idle(1000)
        val args = driver.page!!.requireArguments()
        // The tapped order's arguments carry its price and the limits as strings: at most 1000.00,
        // at least 1.00, and busType 20.
        assertEquals(listOf("50.00", "1000.00", "1.00", "20"), listOf("price", "MaxInvoice", "MinInvoice", "busType").map { args.getString(it) })
        // The order with status "2", O9001, is the one passed on for invoicing.
        assertTrue(args.getString("ticketArray")!!.contains("\"ticketId\":\"O9001\""))
    }
}
