/*
 * Renders the line-ordered station list in a bare ComponentActivity against the driver's backend,
 * then checks the view model behind it. lazyOf hands the composable the test's own view model, so
 * the state it loads can be read straight from vm.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station.list

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.vellarex.customize.bus.http.bean.DynamicSelectSite
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.ibd.base.model.base.RequestState
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The line-ordered station list (LineSelectStationContent) with its hot and collected stations from the backend. */
@RunWith(RobolectricTestRunner::class)
class LineSelectStationTest {
    @Test
    fun theHotAndCollectedStationsOfTheLineAreListed() {
        val driver = AppDriver().loginDemoUser()
        driver.startBackend()
        val vm = LineSelectStationListViewModel()
        val stations = listOf("高新一中", "科技路口", "高新路口").mapIndexed { i, n -> Station("DL01-S${i + 1}", stationName = n) }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // DynamicSelectSite carries the three line stations and the line id DL01.
        activity.setContent { LineSelectStationContent(DynamicSelectSite(2, stations, "1", "DL01"), lazyOf(vm)) }
        driver.idle(1500)
        // The hot list keeps the backend's order, including the repeated 高新路口. The 常用 line joins
        // the same four names with 、.
        assertEquals(listOf("高新路口", "锦业路口", "科技路口", "高新路口"),
            (vm.selectStationState.value as RequestState.Success).data.hotStation.map { it.stationName })
        // These texts are read from this activity's decor view, which is passed in explicitly.
        assertTrue(driver.composeTexts(listOf(activity.window.decorView)).containsAll(listOf("高新一中", "科技路口", "常用：高新路口、锦业路口、科技路口、高新路口")))
        // Filtering runs over the line's stations: of the three, only the two whose names contain
        // 高新 remain.
        vm.processIntent(LineSelectStationListIntent.FilteredStations("高新"))
        assertEquals(listOf("高新一中", "高新路口"), vm.filteredStations.value.map { it.stationName })
    }
}
