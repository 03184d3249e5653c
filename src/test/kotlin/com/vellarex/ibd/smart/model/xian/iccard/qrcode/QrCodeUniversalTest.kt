/*
 * Opens the universal ride code page directly with openFragment and a qrCode argument, since no
 * screen leads there. It then checks what the page shows for each code in the data. open signs in
 * only when a user is given; otherwise it reuses the running activity and the signed-in user.
 */
package com.vellarex.ibd.smart.model.xian.iccard.qrcode

import android.graphics.drawable.BitmapDrawable
import android.widget.Button
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.ibd.smart.model.xian.iccard.signIn
import com.vellarex.xian.intelligence.travel.host.AppDriver
import com.zhpan.bannerview.BannerViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The universal ride code (another version of the ride code page, which nothing in the app opens): opened as openFragment opens pages. */
@RunWith(RobolectricTestRunner::class)
class QrCodeUniversalTest {
    private val driver = AppDriver()

    /** Opens the page for [qrCode], signed in as data.json's user [user] (null: as before). */
    private fun open(qrCode: String, user: String? = null): List<String> {
        // Relaunching and signing in before opening makes the page load as that user.
        if (user != null) driver.launch().idle(2000).also { signIn(user, "1") }
        openFragment(driver.top, QrCodeUniversal::class.java.name, "一码通", bundleOf("qrCode" to qrCode))
        return driver.idle(1000).texts()
    }

    @Test
    fun universalCodeShowsHolderHealthColourRideCodeAndNewsBanner() {
        val texts = open("XAYMT20250001", "U1001")
        assertTrue(texts.toString(), texts.containsAll(listOf("西安一码通", "张**  6101**********4324", "绿码", "您已绑定乘车码，可直接刷码乘车")))
        assertTrue(driver.find<ImageView>("ivQrCode")!!.drawable is BitmapDrawable)
        val banner = driver.find<BannerViewPager<*, *>>("vp_information")!!
        // The banner's first child is its ViewPager2, whose first child is a RecyclerView.
        // Clicking the item of the current page opens the news link on a web page.
        val pager = banner.getChildAt(0) as ViewPager2
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView.performClick()
        driver.idle(1000)
        assertTrue(driver.page is WebViewFragment)
        // The web page's url argument must contain the news path with its id.
        assertTrue(driver.page!!.requireArguments().getString("url")!!.contains("h5/news?id=100"))
    }

    @Test
    fun universalCodeWithoutACardOffersToOpenOneAndAnUnknownCodeIsRefused() {
        val texts = open("XAYMT20250002", "U1002")
        // U1002 gets the yellow colour and the offer to open a card.
        assertTrue(texts.toString(), texts.containsAll(listOf("黄码", "您还未开通乘车码，无法刷码乘车", "立即开通")))
        driver.click("btnOpenCard").idle(1000)
        assertEquals("开卡", driver.find<Button>("button")!!.text)
        // Without a user argument, the page reopens for the signed-in U1002 and refuses code
        // 20250001 as unknown.
        assertTrue("一码通不存在" in open("XAYMT20250001"))
    }
}
