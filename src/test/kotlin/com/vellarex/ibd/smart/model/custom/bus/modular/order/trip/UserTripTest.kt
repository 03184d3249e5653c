/*
 * Opens a commuter ticket's trip page with the backend clock set by the backend.clock system
 * property, then checks what it shows. At 07:31 the shift is running: the page shows the bus, its
 * driver, its plate, how far it is and one map marker. At 05:00 the page reports that a bus is
 * still being dispatched.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.trip

import com.vellarex.ibd.smart.model.custom.bus.modular.order.orderDetail
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** UserTripFragment from a ticket's 行程: the shift, the bus on the map and its arrival, by the backend's clock. */
@RunWith(RobolectricTestRunner::class)
class UserTripTest {
    private val driver = AppDriver()

    /**
     * System properties live for the whole JVM, so the clock is cleared after each test to keep it
     * from reaching other tests.
     */
    @After
    fun clock() {
        System.clearProperty("backend.clock")
    }

    private fun trip(clock: String): UserTripFragment {
        // The property is set before the page opens, so the backend reads this time when it serves
        // the trip.
        System.setProperty("backend.clock", clock)
        driver.orderDetail("通勤月票").click("603路 劳动路 → 钟楼").idle(1000).click("tv_user_trip").idle(2000)
        return driver.page as UserTripFragment
    }

    @Test
    fun aRunningShiftShowsItsBusAndWhenItReachesTheBoardingStation() {
        trip("07:31")
        val texts = driver.texts()
        // At 07:31 the bus is one station away from 劳动路, expected in 2 minutes.
        assertTrue(texts.toString(), texts.containsAll(listOf("603路", "乘车站：劳动路", "下车站：钟楼", "运营状态：运行中", "车辆距您还有1站，预计2分钟到达")))
        // The driver is shown as one character followed by 师傅, and the plate starts with 陕A·B600.
        assertTrue(texts.any { it.matches(Regex("驾驶员：.师傅")) } && texts.any { it.startsWith("车牌号：陕A·B600") })
        val fragment = driver.page as UserTripFragment
        // busPositionOverlay is private, so reflection reads it. The page shows exactly one bus
        // marker.
        val overlay = UserTripFragment::class.java.getDeclaredField("busPositionOverlay").apply { isAccessible = true }.get(fragment) as BusPositionOverlay
        assertEquals(1, overlay.markers.size)
    }

    @Test
    fun beforeItsShiftIsScheduledTheTripSaysTheBusIsBeingDispatched() {
        trip("05:00")
        assertTrue(driver.texts().toString(), driver.texts().any { it.startsWith("暂未发车信息，正在调度车辆，请稍候！") })
    }
}
