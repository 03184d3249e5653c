/*
 * Drives the invoice flows through the running app and checks both the screen and the backend's
 * stored data. Three flows are covered: picking custom-bus tickets and invoicing them to a person,
 * the validation steps of the person and company forms, and invoicing a card top-up order against
 * a minimum and a maximum amount. The private helpers find a ticket row, the selection summary,
 * the single form of a given kind inside ApplyInvoiceFragment, a form field, and the toast that
 * follows a submit. Each helper reads the live page when it is called, so it must run after the
 * page it needs has opened.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.invoice

import android.view.View
import android.widget.CheckBox
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.vellarex.ibd.base.model.weidget.CanClearEditTextView
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.hall
import com.vellarex.ibd.smart.model.custom.bus.modular.invoice.bill.ApplyInvoiceFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.invoice.bill.CorporationInvoiceFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.invoice.bill.PersonageInvoiceFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.invoice.home.ElectronicInvoiceFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Invoices: the custom-bus tickets picked and totalled, a person's or a company's invoice, card orders within the limits. */
@RunWith(RobolectricTestRunner::class)
class ElectronicInvoiceTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own driver and its
     * own backend data.
     */
    private val driver = AppDriver()

    /**
     * Opens the custom-bus invoice list from the hall entry and waits 1500 ms so the tickets have
     * loaded before a row is looked up.
     */
    private fun tickets(): AppDriver = driver.hall("公交开票").click("定制公交发票").idle(1500)

    /**
     * Returns the first visible CheckBox whose text starts with the prefix, such as "600路". first
     * throws if no row matches.
     */
    private fun row(prefix: String) = driver.visibleViews(driver.top.window.decorView).filterIsInstance<CheckBox>().first { it.text.startsWith(prefix) }

    /**
     * Reads the selection summary, which holds the ticket count at its start and the total at its
     * end. The !! fails fast if the summary view is missing.
     */
    private fun summary() = driver.find<android.widget.TextView>("tv_selected_info")!!.text.toString()

    /**
     * single() throws if there is no fragment of type F under ApplyInvoiceFragment, or more than
     * one. A tab switch must therefore leave exactly one form of the requested kind attached.
     */
    private inline fun <reified F : BaseFragment> form() = (driver.page as ApplyInvoiceFragment).childFragmentManager.fragments.filterIsInstance<F>().single()

    private fun BaseFragment.field(id: Int) = requireView().findViewById<CanClearEditTextView>(id)

    /**
     * Taps the form's own commit button. It then idles 1500 ms and returns the latest toast, which
     * is the validation message or the success text.
     */
    private fun BaseFragment.submit(): String? {
        requireView().findViewById<View>(R.id.commit_btn).performClick()
        return driver.idle(1500).toast
    }

    /**
     * This is a getter, so each use reads the backend's invoices array again and sees invoices
     * added since the last read.
     */
    private val invoices get() = driver.backend.data().getAsJsonArray("invoices")

    @Test
    fun ticketsArePickedTotalledAndInvoicedToAPerson() {
        tickets()
        assertTrue(driver.page is ElectronicInvoiceFragment)
        assertEquals("600路 五路口→小寨\n2030-06-01 08:00  ￥3.00", row("600路").text.toString())
        // Tapping the "checkBox" view selects every ticket: the summary then counts 2 tickets
        // totalling ￥123.0.
        driver.click("checkBox")
        assertTrue(summary(), summary().startsWith("已选中2张发票") && summary().endsWith("￥123.0"))
        // Unchecking 603路 leaves only 600路, so the total drops from 123.0 to 3.0. That puts the
        // 603路 ticket at 120.0.
        row("603路").performClick()
        assertTrue(summary(), summary().startsWith("已选中1张发票") && summary().endsWith("￥3.0"))
        driver.click("tv_next").idle(1000)
        val person = form<PersonageInvoiceFragment>()
        // The amount field is prefilled with the selected total of 3.0.
        assertEquals("3.0", person.field(R.id.tv_invoice_money).contentText)
        person.field(R.id.tv_corporation_name).contentText = "李明"
        person.field(R.id.tv_email).contentText = "liming@example.com"
        assertEquals("开票申请已提交", person.submit())
        assertTrue(driver.page is ElectronicInvoiceFragment)
        assertTrue(summary(), summary().startsWith("已选中0张发票"))
        // This keeps the first space-separated word of each row that ends in 路. After the submit,
        // the 600路 ticket has dropped out of the list.
        assertEquals(listOf("603路"), driver.visibleViews(driver.top.window.decorView).filterIsInstance<CheckBox>().map { it.text.split(" ")[0] }.filter { it.endsWith("路") })
        val invoice = invoices.single().asJsonObject
        // The backend stores the amount in fen: 3.00 yuan becomes "300". A titleType of "0" marks
        // a personal title, against "1" for a company in the next test.
        assertEquals(listOf("0", "李明", "300", "1"), listOf("titleType", "title", "amount", "busType").map { invoice.get(it).asString })
    }

    @Test
    fun theFormsAndTheBackendCheckTheInvoice() {
        driver.hall("公交开票")
        // The company is added to the backend before the invoice page opens, so the company picker
        // can list it.
        driver.backend.data().add("invoiceCompanies", JsonArray().apply {
            add(JsonObject().apply {
                listOf("companyUuid" to "K1", "userId" to "U1001", "companyName" to "西安出行科技有限公司", "taxNum" to "91610113MA6U12345",
                    "companyAddress" to "高新路1号", "companyTel" to "029-88886666", "companyBank" to "长安银行", "companyBankCardNum" to "6210")
                    .forEach { addProperty(it.first, it.second) }
            })
        })
        // Pressing next with no ticket selected is refused with a toast.
        driver.click("定制公交发票").idle(1500).click("tv_next")
        assertEquals("请选择需要开票的车票", driver.toast)
        row("600路").performClick()
        driver.click("tv_next").idle(1000)
        val person = form<PersonageInvoiceFragment>()
        // The checks run in a fixed order: name first, then email format, then the amount cap.
        assertEquals("请填写购方名称", person.submit())
        person.field(R.id.tv_corporation_name).contentText = "李明"
        person.field(R.id.tv_email).contentText = "liming"
        assertEquals("邮箱格式不正确", person.submit())
        person.field(R.id.tv_email).contentText = "liming@example.com"
        person.field(R.id.tv_invoice_money).contentText = "5"
        // The cap is the selected tickets' total, here ￥3.00, so an entered 5 is rejected.
        assertEquals("发票金额不能超过￥3.00", person.submit())
        driver.click("企业")
        val company = form<CorporationInvoiceFragment>()
        // The add-company control opens the picker. Choosing the seeded company fills the form.
        company.requireView().findViewById<View>(R.id.iv_add_company).performClick()
        driver.idle(1500).click("西安出行科技有限公司").idle(1000)
        // The bank field joins bank name and card number, and the address field joins address and
        // phone, with no separator between them.
        assertEquals(listOf("西安出行科技有限公司", "91610113MA6U12345", "长安银行6210", "高新路1号029-88886666"),
            listOf(R.id.tv_corporation_name, R.id.tv_ird, R.id.tv_bank_account, R.id.tv_address).map { company.field(it).contentText })
        company.field(R.id.tv_email).contentText = "finance@example.com"
        // The prefilled tax number has 17 characters and is rejected. The 18-character value on
        // the next lines is accepted.
        assertEquals("税号格式不正确", company.submit())
        company.field(R.id.tv_ird).contentText = "91610113MA6U123456"
        assertEquals("开票申请已提交", company.submit())
        assertEquals(listOf("1", "91610113MA6U123456", "300"), listOf("titleType", "taxNum", "amount").map { invoices.single().asJsonObject.get(it).asString })
    }

    @Test
    fun aCardOrderIsInvoicedWithinTheDictionarysLimits() {
        driver.loginDemoUser().launch().idle(2000)
        // Each pair is an order id with its realPrice in fen: 100000 fen is 1000.00 yuan and 50
        // fen is 0.50 yuan.
        listOf("O9001" to "100000", "O9002" to "50").forEach { (id, fen) ->
            driver.backend.data().getAsJsonArray("orders").add(JsonObject().apply {
                // Putting the id in orderTypeDisplay makes each row's text unique, so a click by
                // text opens exactly one order.
                listOf("orderUuid" to id, "userId" to "U1001", "orderType" to "8", "orderTypeDisplay" to "电子公交卡充值 $id",
                    "orderStatus" to "2", "realPrice" to fen, "createTime" to "2025-03-20 10:00:00").forEach { addProperty(it.first, it.second) }
            })
        }
        driver.click("navigation_user").click("服务大厅").idle(1000).click("公交开票").idle(1000).click("普通公交开票").idle(1000)
        // Tapping an order row here opens the person form directly, without a ticket-picking step.
        driver.click("电子公交卡充值 O9002").idle(1000)
        val small = form<PersonageInvoiceFragment>()
        small.field(R.id.tv_corporation_name).contentText = "李明"
        small.field(R.id.tv_email).contentText = "liming@example.com"
        // 0.50 yuan is below the ￥1.00 minimum, so the submit is refused.
        assertEquals("开票金额必须大于等于￥1.00", small.submit())
        driver.back().click("电子公交卡充值 O9001").idle(1000)
        val person = form<PersonageInvoiceFragment>()
        // The 100000 fen order is prefilled as 1000.00.
        assertEquals("1000.00", person.field(R.id.tv_invoice_money).contentText)
        person.field(R.id.tv_corporation_name).contentText = "李明"
        person.field(R.id.tv_email).contentText = "liming@example.com"
        assertEquals("开票申请已提交", person.submit())
        val order = driver.backend.data().getAsJsonArray("orders").map { it.asJsonObject }.first { it.get("orderUuid").asString == "O9001" }
        // After a successful submit, the order's invoiced field holds the new invoice's id.
        assertEquals(invoices.single().asJsonObject.get("invoiceId"), order.get("invoiced"))
    }
}
