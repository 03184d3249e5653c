/*
 * Tests the passenger report flow. A filled, accepted form leads to the ride card, whose line,
 * stops, bus number and temperature yield a result page and a ride record. field and text look
 * views up by id, and the !! fails at once when a view is missing. scan finishes the scanner
 * activity and delivers a result carrying the code to the card's activity. The second test walks
 * the validation messages in order, each submit fixing one more field.
 */
package com.vellarex.user.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.vellarex.ibd.base.model.scanning.android.CaptureActivity
import com.vellarex.ibd.base.model.weidget.CanClearEditTextView
import com.vellarex.user.R
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The passenger information report from the mine menu, the ride card it leads to, the ride's result and the ride records. */
@RunWith(RobolectricTestRunner::class)
class UserInfoReportTest {
    private val driver = AppDriver()

    private fun field(id: String) = driver.find<CanClearEditTextView>(id)!!

    private fun text(id: String) = driver.find<TextView>(id)!!.text.toString()

    /** The report form from the mine menu, filled and sent: the ride card. */
    private fun report(): AppDriver {
        // The form opens from the mine menu with the demo user signed in, so the card later shows
        // that user's phone, 13800000001.
        driver.loginDemoUser().launch().idle(2000).click("navigation_user").click("乘客信息登记").idle(600)
        assertTrue(driver.page is UserInfoReportFragment)
        field("cdt_user_name").setContentText("张长安")
        field("cdt_boarding_pass_num").setContentText("610103199003072018")
        // The checkbox must be ticked before submitting, or the form stops at the agreement
        // message, as the second test shows.
        driver.click("checkbox").click("btn_submit").idle(600)
        assertTrue(driver.page is PassengerInfoFragment)
        return driver
    }

    /** The scanner answers [code] as the camera would. */
    private fun scan(code: String) {
        // The camera permission is granted before the tap, so the scan button starts
        // CaptureActivity, which the next assertion requires.
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA)
        val card = driver.top
        driver.click("floatingActionButton")
        assertTrue(driver.top is CaptureActivity)
        // The pending request is taken from the card's activity before the scanner finishes, so
        // its intent can be handed back with the result. The codedContent extra carries the
        // scanned text.
        val request = shadowOf(card).nextStartedActivityForResult
        driver.top.finish()
        shadowOf(card).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("codedContent", code))
        driver.idle(300)
    }

    @Test
    fun reportThenRideCardGivesTheRideResultAndTheRideRecord() {
        report()
        assertEquals("张长安" to "13800000001", text("tv_name") to text("tv_phone_num"))
        driver.click("et_content").idle(300)
        // The line picker opens as a dialog, and its autocomplete adapter must list 600路 among its
        // items.
        val lines = ShadowDialog.getLatestDialog().findViewById<AppCompatAutoCompleteTextView>(R.id.tv_select)
        assertTrue((0 until lines.adapter.count).map { lines.adapter.getItem(it) }.contains("600路"))
        // The item listener is called directly with a fresh TextView showing 600路, using position
        // and id 0.
        lines.onItemClickListener.onItemClick(null, TextView(driver.app).apply { text = "600路" }, 0, 0)
        driver.type("et_up_content", "钟楼").type("et_down_content", "小寨")
        field("cdt_bus_num").setContentText("陕A·B1234")
        field("cdt_body_temperature").setContentText("36.5")
        driver.click("btn_submit").idle(600)
        assertTrue(driver.page is UserInfoReportResultFragment)
        assertTrue(driver.texts().containsAll(listOf("乘车线路：\u3000600路", "上车站点：\u3000钟楼", "测量体温：\u300036.5°")))
        // Going back and sending the form again reopens the card, from which tv_recording leads to
        // the records. This second ride is never submitted, so the list holds one record.
        driver.back().click("乘客信息登记").idle(600)
        field("cdt_user_name").setContentText("张长安")
        field("cdt_boarding_pass_num").setContentText("610103199003072018")
        driver.click("checkbox").click("btn_submit").idle(600).click("tv_recording").idle(600)
        assertTrue(driver.page is RidingRecordFragment)
        // The records are the adapter of the first visible ListView in the top activity's window.
        val records = driver.visibleViews(driver.top.window.decorView).filterIsInstance<ListView>().first().adapter
        assertEquals(1, records.count)
        assertTrue(records.getItem(0).toString().contains("600路 陕A·B1234\n钟楼 → 小寨"))
    }

    @Test
    fun formAndRideCardCheckTheirFieldsAndTheScannedCode() {
        driver.loginDemoUser().launch().idle(2000).click("navigation_user").click("乘客信息登记").idle(600)
        val submit = { driver.click("btn_submit").idle(600).toast }
        assertEquals("请填写姓名", submit())
        field("cdt_user_name").setContentText("张长安")
        assertEquals("请填写证件号", submit())
        field("cdt_boarding_pass_num").setContentText("610103199003072019")
        assertEquals("请阅读协议并同意", submit())
        driver.click("checkbox")
        assertEquals("证件号码有误", submit())
        field("cdt_boarding_pass_num").setContentText("610103199003072018")
        submit()
        assertTrue(driver.page is PassengerInfoFragment)
        assertEquals("请输入线路", submit())
        // A code without regionCode and qrCodeNumber, or with the unknown QR000000, gives 无效二维码.
        // Only QR215003 fills in the line and bus number.
        scan("https://bus.example/qr?lineName=600%E8%B7%AF&carNumber=1")
        assertEquals("无效二维码", driver.toast)
        scan("https://bus.example/qr?regionCode=610100&qrCodeNumber=QR000000")
        assertEquals("无效二维码", driver.toast)
        scan("https://bus.example/qr?regionCode=610100&qrCodeNumber=QR215003")
        assertEquals("215路" to "陕A·C5678", text("et_content") to field("cdt_bus_num").contentText)
        driver.type("et_up_content", "土门")
        // A boarding stop that is not on the scanned line is refused. Clearing the stop lets the
        // next submit reach the temperature check.
        assertEquals("土门不在215路上", submit())
        driver.type("et_up_content", "")
        // A temperature of 45 is refused and 36.8 is accepted.
        field("cdt_body_temperature").setContentText("45")
        assertEquals("体温有误", submit())
        field("cdt_body_temperature").setContentText("36.8")
        submit()
        assertTrue(driver.page is UserInfoReportResultFragment)
    }
}
