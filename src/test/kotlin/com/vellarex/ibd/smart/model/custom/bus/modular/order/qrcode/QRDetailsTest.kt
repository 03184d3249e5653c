/*
 * Opens single tickets from an order's ticket list and checks the QR code shown against the
 * backend's stored qrCode. The code is read from the QR image's tag, and null means no code is
 * shown. The tests cover a refresh and a refund, a period ticket with no refund, an expired ticket
 * that cannot be downloaded, and the printable page. The printable page saves a JPEG to
 * DCIM/Camera and refreshes its code only after the right password. The confirm dialogs are
 * answered through the answer helper, and the dialog message is read through dialogText.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.qrcode

import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Environment
import android.widget.ImageView
import com.vellarex.ibd.smart.model.custom.bus.modular.order.orderDetail
import com.vellarex.ibd.smart.model.custom.bus.modular.order.ticket
import com.vellarex.ibd.smart.model.xian.iccard.answer
import com.vellarex.ibd.smart.model.xian.iccard.dialogText
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** A ticket from an order's ticket list: QRDetailsFragment (live code, refund) and the printable QRTicketFragment. */
@RunWith(RobolectricTestRunner::class)
class QRDetailsTest {
    private val driver = AppDriver()

    /**
     * Returns null when the image carries no tag, as with an expired ticket.
     */
    private fun code() = driver.find<ImageView>("iv_qr_code")!!.tag as String?

    @Test
    fun aTicketShowsItsLiveCodeRefreshesItAndIsRefunded() {
        driver.orderDetail("定制公交").click("600路 五路口 → 小寨").idle(1000)
        assertTrue(driver.page is QRDetailsFragment)
        // The departure-time notice must be confirmed before the code can be read.
        assertEquals("您好，当前车票距离发车时间大于0分钟！", dialogText)
        driver.answer(BUTTON_POSITIVE).idle(500)
        val first = code()!!
        // The displayed code equals the one the backend stores for the ticket.
        assertTrue(first.startsWith("XATT1001.") && first == driver.ticket("T1001").get("qrCode").asString)
        assertTrue(driver.texts().containsAll(listOf("600路", "五路口 → 小寨", "乘车时间：2030-06-01 08:00", "待使用", "￥3.00", "二维码已刷新", "行程")))
        driver.click("refresh").idle(500)
        // A refresh replaces the code, and the backend stores the new one.
        assertTrue(code() != first && code() == driver.ticket("T1001").get("qrCode").asString)
        driver.click("退票").idle(500)
        // The refund dialog shows a total of 3.00, a fee of 0.00 and a refund of 3.00.
        assertTrue(dialogText!!.contains("车票总价：3.00\n预计手续费：0.00\n预计退款：3.00"))
        driver.answer(BUTTON_POSITIVE)
        assertEquals("退票成功，¥3.00将原路退回" to "6", driver.toast to driver.ticket("T1001").get("ticketStatus").asString)
        assertTrue(driver.page !is QRDetailsFragment)
    }

    @Test
    fun aPeriodTicketOffersNoRefundAndAnExpiredOneHasNoCodeToPrint() {
        driver.orderDetail("通勤月票").click("603路 劳动路 → 钟楼").idle(1000)
        // A period ticket has a code but no refund button.
        assertTrue(code()!!.startsWith("XATT1002.") && driver.find<android.view.View>("tv_back_ticket") == null)
        driver.back().click("603路 劳动路 → 端履门").idle(1000)
        // An expired ticket shows no code and is marked as invalid and expired.
        assertTrue(code() == null && "已失效" in driver.texts() && "已过期" in driver.texts())
        driver.click("下载车票")
        // The download is refused and the page stays open.
        assertEquals("车票已失效", driver.toast)
        assertTrue(driver.page is QRDetailsFragment)
    }

    @Test
    fun printableTicketSavesToTheGalleryAndRefreshesItsCodeAfterThePassword() {
        driver.orderDetail("通勤月票").click("603路 劳动路 → 钟楼").idle(1000).click("下载车票").idle(1000)
        assertTrue(driver.page is QRTicketFragment)
        assertTrue(driver.texts().containsAll(listOf("劳动路 \u21CC 钟楼", "2025-01-01 至 2030-12-31", "120.00元")))
        driver.click("btn_save")
        assertEquals("图片保存成功,请再系统相册中查看", driver.toast)
        // Exactly one non-empty .jpg file is expected in DCIM/Camera under the external storage
        // directory.
        assertEquals(1, File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles()!!.count { it.name.endsWith(".jpg") && it.length() > 0 })
        // The code is read before the password attempts, so later checks can tell whether it
        // changed.
        val code = driver.ticket("T1002").get("qrCode").asString
        driver.click("btn_download").answer(BUTTON_POSITIVE, "12345")
        assertEquals("密码错误", driver.toast)
        driver.click("btn_download").answer(BUTTON_POSITIVE, "xa000000")
        // A wrong password leaves the stored code unchanged.
        assertEquals("密码错误" to code, driver.toast to driver.ticket("T1002").get("qrCode").asString)
        driver.click("btn_download").answer(BUTTON_POSITIVE, "xa123456")
        // The correct password makes the backend store a new code.
        assertTrue(driver.ticket("T1002").get("qrCode").asString != code)
    }
}
