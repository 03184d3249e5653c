/*
 * Drives the About page in one scenario. It checks the shown version and centre name, then
 * compares the update check's toast before and after a backend dictionary edit. It then opens the
 * hidden info panel by long press, and finally the agreement page. The edit sits between the two
 * version taps, so the first tap sees the unchanged data and the second the new remark.
 */
package com.vellarex.user.about

import android.widget.TextView
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.user.R
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** About: the version and the update check against the server's, the agreement page, the long-press location panel. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    private val driver = AppDriver()

    @Test
    fun aboutChecksTheVersionOpensTheAgreementAndShowsTheLocationPanel() {
        driver.launch().idle(2000).click("navigation_user").click("关于我们").idle(1000)
        assertTrue(driver.texts().containsAll(listOf("v1.0.0", "西安公交出行服务中心")))
        driver.click("version_btn").idle(1000)
        assertNull(driver.toast)
        // The second entry of the YDDV dictionary gets remark "2". The same version tap that gave
        // no toast before now shows the app-store update prompt.
        driver.backend.data()["dictionaries"].asJsonObject["YDDV"].asJsonArray[1].asJsonObject.addProperty("remark", "2")
        driver.click("version_btn").idle(1000)
        assertEquals("请前往应用商店检查更新", driver.toast)
        driver.find<TextView>("about_fg_test_btn")!!.performLongClick()
        driver.idle(100)
        assertTrue(driver.find<TextView>("test_info")!!.text.contains("设置城市名称 = 西安市"))
        driver.click("user_book_btn").idle(1000)
        assertTrue(driver.page is WebViewFragment)
        assertTrue(driver.page!!.requireArguments().getString("url")!!.endsWith("/file/agreement/userPrivacyAgreement.html"))
    }
}
