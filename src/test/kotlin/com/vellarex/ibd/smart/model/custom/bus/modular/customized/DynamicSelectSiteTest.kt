/*
 * Opens the V2 dynamic-line page directly with openFragment and follows its boarding-station
 * picker round trip. The picker activity is started for a result, its view-model state is read, a
 * Compose item is clicked, and returnTo then hands the picker's result code and intent back to the
 * line page through receiveResult. The request must be captured from the line page right after the
 * click, before the picker finishes.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station.SelectStationViewModel
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The V2 line page (another version) and the pickers it opens: the Compose station list and the area map. */
@RunWith(RobolectricTestRunner::class)
class DynamicSelectSiteTest {
    private val driver = AppDriver()

    private fun openLinePage(): Activity {
        driver.flexStart()
        // The first and last bus times are set before the page opens, so the page reads a window
        // from 00:00 to 23:59.
        driver.dynLine().apply { addProperty("upFirstBusTime", "00:00"); addProperty("upLastBusTime", "23:59") }
        openFragment(driver.top, DynamicLineV2Fragment::class.java.name, "", Bundle().apply { putString("pageName", "flexBus") })
        driver.idle(2500)
        return driver.top
    }

    /** Hands the result of the picker on top back to [opener], as the system would once it finishes. */
    private fun returnTo(opener: Activity, request: org.robolectric.shadows.ShadowActivity.IntentForResult, picker: Activity) {
        // The result code and intent are whatever the picker set when it was clicked, so this
        // passes back its real answer.
        shadowOf(opener).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        driver.idle(1500)
    }

    @Test
    fun theListLoadsHotAndCollectedStationsAndAPickIsTheBoardingStation() {
        val linePage = openLinePage()
        // The boarding field starts at the station near the location that flexStart sets.
        assertEquals("高新路口", driver.find<android.widget.TextView>("ed_up_bus_station")!!.text.toString())
        driver.click("ed_up_bus_station").idle(2000)
        // The request the line page started is taken now, while it is still pending, for returnTo
        // below.
        val request = shadowOf(linePage).nextStartedActivityForResult
        val picker = driver.page as DynamicSelectSiteFragment
        // The state is read from the view model scoped to the picker fragment, the same instance
        // the picker uses.
        val state = ViewModelProvider(picker)[SelectStationViewModel::class.java].selectStationState.value
        assertEquals(listOf("高新路口", "锦业路口", "科技路口"), state.hotStation.map { it.stationName })
        assertEquals(listOf("高新路口"), state.collectionStation.map { it.stationName })
        val pickerActivity = driver.top
        driver.composeClick("唐延路口")
        // Clicking a station in the Compose list sets RESULT_OK on the picker's activity.
        assertEquals(Activity.RESULT_OK, shadowOf(pickerActivity).resultCode)
        returnTo(linePage, request, pickerActivity)
        // Identity comparison: the original line page must be back on top.
        assertTrue(driver.top === linePage)
        assertEquals("唐延路口", driver.find<android.widget.TextView>("ed_up_bus_station")!!.text.toString())
    }
}
