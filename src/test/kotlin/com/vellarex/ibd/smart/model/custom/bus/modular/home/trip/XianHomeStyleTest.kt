/*
 * Drives the home tab's entry points. The first test, logged in, follows the notice, the news list
 * button and one news item. The second test runs without loginDemoUser. It goes through the camera
 * permission, then the scanner, and feeds a deep link back as the scan result.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.home.trip

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.vellarex.ibd.base.model.scanning.android.CaptureActivity
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.ibd.smart.model.xian.iccard.XiAnIcCardRechargeFragment
import com.vellarex.user.infomation.InformationListFragment
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home tab beyond itself: its notice, news, "more" and scan lead to their pages. */
@RunWith(RobolectricTestRunner::class)
class XianHomeStyleTest {
    private val driver = AppDriver()

    @Test
    fun theNoticeNewsAndMoreOpenTheirPages() {
        // The notice is clicked by its text and opens the card recharge page.
        driver.loginDemoUser().launch().idle(2000).click("长安通卡线上充值享优惠").idle(1500)
        assertTrue(driver.page is XiAnIcCardRechargeFragment)
        driver.back().idle(600).click("button").idle(1500)
        assertTrue(driver.page is InformationListFragment)
        // The news list opens for channel RM21.
        assertEquals("RM21", driver.page!!.requireArguments().getString("channelCode"))
        driver.back().idle(600).click("大雁塔景区周边公交出行指南").idle(1500)
        assertTrue(driver.page is WebViewFragment)
        // The web page's address points at a loopback host whose port can change, hence the regex.
        assertTrue(driver.screen().contains(Regex("web http://127.0.0.1:\\d+/h5/news\\?id=")))
    }

    @Test
    fun theScanAsksForTheCameraAndOpensWhatTheCodeNames() {
        driver.launch().idle(2000).click("scan_icon")
        // The home activity's shadow is kept here because the scanner becomes top later, and the
        // result must be delivered to this activity.
        val main = shadowOf(driver.top)
        val asked = main.lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Answering the request as denied makes the home raise its denied toast instead of opening
        // the scanner.
        driver.top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        driver.idle()
        assertEquals("您拒绝了相机权限，可在设置中打开！", driver.toast)
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA)
        driver.idle(600).click("scan_icon")
        assertTrue(driver.top is CaptureActivity)
        // The intent is taken from the started-for-result record so that receiveResult can match
        // it to its request code.
        val scan = main.nextStartedActivityForResult.intent
        driver.top.finish()
        // codedContent carries the scanned text: a native deep link naming the information page
        // and its channel.
        main.receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("codedContent", "/native?pagePath=informationAction&channelCode=RM21"))
        driver.idle(1500)
        assertEquals("RM21", driver.page!!.requireArguments().getString("channelCode"))
    }
}
