/*
 * Buys a ride on the V3 line page and opens its trip page. It then checks the trip view model's
 * driver state and service phone before and after cancelling from the Compose page.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.travel

import androidx.lifecycle.ViewModelProvider
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.flexStart
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.newestOrder
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.rideToOrderPage
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.soon
import com.vellarex.ibd.smart.model.xian.iccard.answer
import com.vellarex.xian.intelligence.travel.host.AppDriver
import android.content.DialogInterface.BUTTON_POSITIVE
import android.widget.CheckBox
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The trip page of a dynamic order (order detail, 行程): the bus and driver by the clock, and cancelling. */
@RunWith(RobolectricTestRunner::class)
class TravelTest {
    private val driver = AppDriver()

    @Test
    fun theTripShowsItsBusAndIsCancelledFromItsPage() {
        driver.flexStart(*soon(20).toTypedArray()).click("灵活公交").idle(2000).rideToOrderPage()
        driver.find<CheckBox>("cb_agreement")!!.isChecked = true
        driver.click("tv_Buy_tickets").idle(1000).answer(BUTTON_POSITIVE).idle(1500)
        driver.click("tv_trip").idle(2000)
        val page = driver.page as TravelFragment
        // A ViewModelProvider on the fragment returns the instance the fragment already holds, so
        // its state is the state the page shows.
        val vm = ViewModelProvider(page)[TravelViewModel::class.java]
        driver.idle(1000)
        val state = vm.driverState.value!!
        // Status "1", with the route title and the bus plate, is the state before cancelling.
        assertEquals(listOf("1", "科技路口 → 锦业路口", "陕A·D1001"), listOf(state.driverStatus, state.title, state.busNumber))
        assertEquals("029-88886666", vm.customerServicePhone.value)
        // After cancelling, the view model moves to status "4" with the cancelled title, and the
        // backend's order matches it.
        driver.composeClick("取消订单", 4000)
        assertEquals(listOf("4", "订单已取消"), listOf(vm.driverState.value!!.driverStatus, vm.driverState.value!!.title))
        assertEquals("4", driver.newestOrder.get("orderStatus").asString)
    }
}
