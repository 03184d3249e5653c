/*
 * Opens the area picker from the V3 line page and checks that it lists two areas. Picking the
 * other area's line and confirming replaces the picker with a line page showing that area's name.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV3

import android.widget.TextView
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.flexStart
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The line page's area picker (SwitchAreaScreen): another line of the page opens in a new line page. */
@RunWith(RobolectricTestRunner::class)
class DynamicLineOperationAreaV3Test {
    private val driver = AppDriver()

    @Test
    fun anotherAreasLineIsOpenedFromThePicker() {
        // The picker is opened by its direction label and given two seconds to load before it is
        // read.
        driver.flexStart().click("灵活公交").idle(2000).click("选择线路方向").idle(2000)
        assertTrue(driver.page is DynamicLineOperationAreaV3Fragment)
        assertTrue(driver.composeTexts().contains("共2个运营区"))
        driver.composeClick("曲江灵活专线").composeClick("确定", 2500)
        assertTrue(driver.page is DynamicLineDetailsV3Fragment)
        assertEquals("曲江灵活专线", driver.find<TextView>("tv_area_name")!!.text.toString())
    }
}
