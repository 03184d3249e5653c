/*
 * Drives the student passenger page to the photo sheet, then plays the camera's part by hand
 * through Robolectric. It reads the started capture intent from the shadow activity, writes bytes
 * to the file behind its output Uri and delivers a result. A cancelled result must leave the sheet
 * shown; an OK result closes the sheet and sets the page's filePath.
 */
package com.vellarex.ibd.smart.model.custom.bus.util

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.customBus
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.passenger.MiddleMorePassengerInfoFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.stations
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.tap
import com.vellarex.ibd.base.model.util.RealPathFromUriUtils
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The album-or-camera sheet of the student page: the camera (a device: the test writes its picture to the file of the media-store entry the sheet made) takes the photo. */
@RunWith(RobolectricTestRunner::class)
class CameraAlertDialogTest {
    private val driver = AppDriver()

    /**
     * Returns null once the sheet is dismissed, which the final check relies on.
     */
    private fun sheet() = driver.page!!.childFragmentManager.findFragmentByTag("CameraAlertDialog") as CameraAlertDialog?

    @Test
    fun aCameraPictureBecomesTheStudentsPhotoAndACancelledOneKeepsTheSheet() {
        driver.customBus()
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        driver.tap("高新一中学生专线").stations(0, 2).tap("周票").click("rl_real_passenger_add").idle(1000)
        assertTrue(driver.page is MiddleMorePassengerInfoFragment)
        // Keeps the activity that starts the capture, so results are delivered to it even if the
        // top activity changes.
        val host = driver.top
        driver.click("iv_add_photo").click("拍照")
        val cancelled = shadowOf(host).nextStartedActivityForResult.intent
        // A cancelled result carries no data, and the sheet must stay added afterwards.
        shadowOf(host).receiveResult(cancelled, Activity.RESULT_CANCELED, null)
        assertTrue(driver.idle(500).let { sheet()!!.isAdded })
        driver.click("拍照")
        val capture = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Resolves the output Uri to a file path, creates its folder and writes a few bytes there,
        // as the camera would write its picture.
        File(RealPathFromUriUtils.getRealPathFromUri(driver.app, output)).apply { parentFile!!.mkdirs() }.writeBytes(byteArrayOf(-1, -40, -1, -32, 1, 2, 3))
        shadowOf(host).receiveResult(capture, Activity.RESULT_OK, null)
        driver.idle(1500)
        assertEquals(null, sheet())
        // filePath is private, so it is read by reflection; its upload prefix shows that the
        // picture went through the page's upload.
        val filePath = MiddleMorePassengerInfoFragment::class.java.getDeclaredField("filePath").apply { isAccessible = true }.get(driver.page)
        assertTrue(filePath.toString(), filePath.toString().startsWith("upload/passenger/"))
    }
}
