/*
 * Tests the service hall's hotline and lost-and-found pages and the evaluation result page. hall
 * launches the app and taps through the mine tab to the named hall menu. The hotline test answers
 * the permission request by hand, so the first tap is denied and sends no dial intent, while a
 * granted permission lets the next tap dial. The lost-and-found test publishes a report one field
 * at a time against the backend's lostThings array. The evaluation test opens its page directly
 * with a JSON argument.
 */
package com.vellarex.user.customerservice

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.EditText
import androidx.core.os.bundleOf
import com.google.android.material.tabs.TabLayout
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.user.R
import com.vellarex.user.login.LoginFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The service hall's hotlines and lost and found, and the evaluation result page. */
@RunWith(RobolectricTestRunner::class)
class CustomerServiceTest {
    private val driver = AppDriver()

    private fun hall(menu: String) = driver.launch().idle(2000).click("navigation_user").click("服务大厅").idle(1000).click(menu).idle(1000)

    @Test
    fun aHotlineTapDialsThroughTheDialerOnceThePhonePermissionIsGiven() {
        hall("公交热线")
        assertTrue(driver.texts().containsAll(listOf("公交服务热线", "电子公交卡客服", "服务时间：每日8:00-20:00", "029-88880000")))
        driver.click("029-96716")
        // The tap asks only for CALL_PHONE. The test then feeds the activity a denial under that
        // same request code.
        val asked = shadowOf(driver.top).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), asked.requestedPermissions.toList())
        driver.top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("未获取到电话权限", driver.idle().toast)
        assertTrue(driver.outside.none { it.action == Intent.ACTION_DIAL })
        // With the permission granted at app level, the second tap ends in an ACTION_DIAL intent
        // for the tapped number.
        shadowOf(driver.app).grantPermissions(Manifest.permission.CALL_PHONE)
        driver.click("029-88880000")
        assertEquals(Intent.ACTION_DIAL, driver.outside.last().action)
        assertEquals(Uri.parse("tel:029-88880000"), driver.outside.last().data)
    }

    @Test
    fun lostAndFoundListsTheNoticesAndPublishesACheckedReport() {
        hall("失物招领")
        val tabs = driver.find<TabLayout>("list_home_top_menu_tab")!!
        assertEquals(listOf("寻物启事", "失物招领"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertTrue("黑色双肩包，内有笔记本电脑" in driver.texts())
        driver.click("floatingActionButton2").idle(1000)
        assertTrue(driver.page is LoginFragment)
        // Publishing needs a signed-in user. Without one the button opens the login page; after
        // going back and signing in, the same button opens the form.
        driver.back().loginDemoUser().click("floatingActionButton2").idle(1000)
        val form = driver.page as AddLostThingFragment
        fun publish() = driver.click("publish_info_ok_btn").idle(1000).toast
        assertEquals("请输入联系人名字后再试", publish())
        driver.type("publish_info_user_edt", "李先生")
        assertEquals("请输入联系人电话后再试", publish())
        driver.type("publish_info_tel_edt", "12345")
        assertEquals("请输入内容描述后再试", publish())
        driver.type("publish_info_content_edt", "蓝色雨伞一把")
        assertEquals("请填写地点", publish())
        driver.type("publish_info_address", "603路钟楼站")
        assertEquals("请填写时间", publish())
        // The time field opens a date picker and then a time picker. Confirming both defaults
        // writes a yyyy-MM-dd HH:mm time with seconds fixed at 00.
        driver.click("publish_info_time")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(driver.find<EditText>("publish_info_time")!!.text.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00")))
        driver.click("iv_upload_image2")
        // A three-byte temp file is returned as the chosen image, delivered to the activity with
        // the last intent the upload tap sent out.
        val photo = File.createTempFile("lost", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(driver.top).receiveResult(driver.outside.last(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        driver.idle(1000)
        // getAsJsonArray gives the lostThings member itself, so its size after publishing shows
        // whether a notice was added.
        val notices = driver.backend.data().getAsJsonArray("lostThings")
        // With the five-digit phone the publish fails: the form stays on top and the array keeps
        // its two notices.
        publish()
        assertTrue(driver.page === form && notices.size() == 2)
        driver.type("publish_info_tel_edt", "13900000013")
        assertEquals("发布成功", publish())
        val notice = notices.last().asJsonObject
        // The stored notice keeps the contact name, userType "1" and one photo.
        assertEquals(listOf("李先生", "1", "1"), listOf(notice["userName"].asString, notice["userType"].asString, notice["photos"].asJsonArray.size().toString()))
        assertTrue(driver.page is LostAndFoundManagerFragment && "蓝色雨伞一把" in driver.texts())
    }

    @Test
    fun evaluationResultShowsTheEvaluationWithItsHandling() {
        driver.launch().idle(2000)
        // For this JSON, busNum and imageUrl are empty and handleStatus is "1". The assertions
        // expect no 反馈车辆 line, no ll view, and the status1 icon.
        val json = """{"workNumber":"GD2025031801","lineName":"600路","busNum":"","createTime":"2025-03-18 08:20:00",
            "evaluationContent":"司机服务热情","handleTime":"2025-03-19 10:00:00","showFeedBack":"感谢您的表扬","imageUrl":"","handleStatus":"1"}"""
        openFragment(driver.top, UserEvaluationResultFragment::class.java.name, "评价详情", bundleOf("userEvaluation" to json))
        driver.idle(1000)
        val texts = driver.texts()
        // Passing texts.toString() as the message prints every shown text when the check fails.
        assertTrue(texts.toString(), texts.containsAll(listOf("工单号码： GD2025031801", "线路名称： 600路", "评价内容： 司机服务热情",
            "回执时间：2025-03-19 10:00:00", "回执内容：感谢您的表扬")))
        assertFalse(texts.any { it.startsWith("反馈车辆") } || driver.find<android.view.View>("ll") != null)
        assertEquals(R.drawable.ic_user_user_evaluation_status1, shadowOf(driver.find<android.widget.ImageView>("ivStatus")!!.drawable).createdFromResId)
    }
}
