/*
 * Tests face boarding from the card's service menu. menu opens card info and taps an item, and
 * face reads U1001's face object from the backend data. Tests can therefore change that object and
 * check what the pages wrote back. Covered are the ride records with disputes, closing the account
 * with a password, and the opening flow down to the liveness page.
 */
package com.vellarex.ibd.smart.model.xian.iccard.face

import android.Manifest
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.ibd.base.model.weidget.RefreshRecyclerView
import com.vellarex.ibd.smart.model.xian.iccard.XiAnCardHomeFragment
import com.vellarex.ibd.smart.model.xian.iccard.answer
import com.vellarex.ibd.smart.model.xian.iccard.card
import com.vellarex.ibd.smart.model.xian.iccard.cardHome
import com.vellarex.ibd.smart.model.xian.iccard.dialogText
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Face boarding, from the card's service menu: the account, its rides with disputes, closing it, opening it. */
@RunWith(RobolectricTestRunner::class)
class FaceTest {
    private val driver = AppDriver()

    private fun face() = driver.card("U1001")!!.getAsJsonObject("face")

    private fun menu(item: String) = driver.cardHome().click("card_info_read").idle(1000).click(item).idle(1000)

    @Test
    fun faceRecordsShowEachRideInYuanAndTakeADisputeOnLongPress() {
        menu("刷脸乘车")
        // A consumeMoney of 250 is shown as 2.50, so the page divides stored amounts by 100.
        face().getAsJsonArray("records")[0].asJsonObject.addProperty("consumeMoney", "250")
        driver.click("lb_btn_face_notes").idle(1000)
        assertTrue(driver.page is FaceNotesFragment)
        assertTrue(driver.texts().containsAll(listOf("订单编号：FR202503160001", "乘坐线路：600路", "消费金额：2.50", "消费金额：2.00")))
        val list = driver.find<RefreshRecyclerView<*>>("ll1")!!
        val rv = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<RecyclerView>().single()
        // Sends only a down event and waits a second without an up event, which the list takes as
        // a long press on the item near its top-left corner.
        fun longPress() {
            val now = SystemClock.uptimeMillis()
            rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
            driver.idle(1000)
        }
        longPress()
        // A blank dispute is refused after trimming.
        driver.answer(BUTTON_POSITIVE, " ")
        assertEquals("内容不能为空", driver.toast)
        longPress()
        driver.answer(BUTTON_POSITIVE, "车费扣了两次").idle(500)
        assertEquals("成功", driver.toast)
        // The dispute is stored on the first record with the typed content.
        val dispute = face().getAsJsonArray("records")[0].asJsonObject.getAsJsonArray("disputes")[0].asJsonObject
        assertEquals("车费扣了两次", dispute.get("content").asString)
    }

    @Test
    fun closingTheFaceAccountNeedsTheRightPasswordThenClosesTheCardPages() {
        // An empty password is refused with a toast.
        menu("刷脸乘车").click("lb_btn_close_face").answer(BUTTON_POSITIVE, "")
        assertEquals("密码不能为空", driver.toast)
        driver.click("lb_btn_close_face").answer(BUTTON_POSITIVE, "123456").idle(500)
        assertEquals("密码错误", driver.toast)
        // A wrong password keeps the face page open.
        assertTrue(driver.page is FaceFragment)
        driver.click("lb_btn_close_face").answer(BUTTON_POSITIVE, "xa123456").idle(1000)
        // The right password sets the face status to 2 and returns to the card home.
        assertEquals("2", face().get("status").asString)
        assertTrue(driver.page is XiAnCardHomeFragment)
    }

    @Test
    fun openingFaceBoardingEndsOnTheRefusedFaceLicence() {
        // The agreement is ticked and the camera permission granted before the first press. The
        // account is still open at that point, so the page refuses.
        menu("开通刷脸乘车").click("checkBox")
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA)
        driver.click("button").idle(1000)
        assertEquals("您已开通刷脸乘车", driver.toast)
        face().addProperty("status", "2")
        driver.idle(600).click("button").idle(1000)
        // With status 2 the press sets the status to 0 and starts the liveness activity.
        assertEquals("0", face().get("status").asString)
        assertTrue(driver.top is FaceLivenessExpActivity)
        // The long idle lets the liveness page finish without a face, which shows the retry
        // dialog.
        driver.idle(16000)
        assertEquals("采集失败,请重试", dialogText)
    }
}
