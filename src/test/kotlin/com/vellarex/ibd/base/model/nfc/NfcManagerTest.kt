/*
 * Runs NfcManager against Robolectric's NFC adapter and tag shadows. The test declares the NFC
 * feature, subclasses the manager to record its two callbacks in order, and checks what happens in
 * each adapter state. With the adapter off, enabling foreground dispatch opens the system NFC
 * settings. With it on, reader mode reports an error for the plain mock tag and reports ready and
 * keeps the id for the tag built with tech 3.
 */
package com.vellarex.ibd.base.model.nfc

import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.provider.Settings
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

/** No job of this build reaches NfcManager; it runs here against Robolectric's NFC adapter and tag shadows. */
@RunWith(RobolectricTestRunner::class)
class NfcManagerTest {
    @Test
    fun nfcManagerSendsToSettingsWhenOffAndReportsEachTagItReads() {
        val driver = AppDriver().launch().idle(2000)
        val activity = driver.top
        // Without this feature flag the manager would see a device with no NFC at all.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val events = ArrayList<String?>()
        val nfc = object : NfcManager(activity) {
            override fun nfcErrorCallback(error: String?) {
                events += error
            }

            override fun nfcIsReadyCallback(isReady: Boolean) {
                events += "ready $isReady"
            }
        }
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity))
        adapter.setEnabled(false)
        // The adapter is off at this point, so the manager sends the user to the NFC settings page
        // instead of reading.
        nfc.enableForegroundDispatch()
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        adapter.setEnabled(true)
        nfc.enableReaderMode()
        // Robolectric's default mock tag is rejected, which is the first recorded event, "不支持此卡片".
        adapter.dispatchTagDiscovered(ShadowNfcAdapter.createMockTag())
        val isoDep = Tag.createMockTag(byteArrayOf(1, 2, 3, 4), intArrayOf(3), arrayOf(Bundle()), 0L)
        adapter.dispatchTagDiscovered(isoDep)
        // Idles so that anything the tag handling posted to the main looper runs before the events
        // are compared.
        driver.idle()
        // The order matters: the error from the first tag comes before the ready report from the
        // second.
        assertEquals(listOf("不支持此卡片", "ready true"), events)
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), nfc.tagId)
    }
}
