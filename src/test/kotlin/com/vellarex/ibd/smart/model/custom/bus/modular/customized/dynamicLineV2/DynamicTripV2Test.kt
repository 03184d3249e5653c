/*
 * Opens the V2 trip page on orders made through the order and ride helpers, and checks cancelling
 * on either side of departure. openTrip passes the page only the order id, wrapped in an
 * OrderInfoResponse and serialized to JSON. A first order whose shift lies ahead is cancelled. A
 * second order, whose stored leave time is moved into the past, is refused and keeps status "1".
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2

import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Bundle
import android.widget.TextView
import com.google.gson.Gson
import com.vellarex.customize.bus.http.bean.OrderInfoResponse
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.flexStart
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.newestOrder
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.order
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.ride
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.soon
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.station
import com.vellarex.ibd.smart.model.xian.iccard.answer
import com.vellarex.ibd.smart.model.xian.iccard.dialogText
import com.vellarex.xian.intelligence.travel.host.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The V2 trip page (another version of the trip page): its status by the clock and the cancel rules. */
@RunWith(RobolectricTestRunner::class)
class DynamicTripV2Test {
    private val driver = AppDriver()

    private fun openTrip(orderId: String) {
        // Only orderUuid is set on the response, so the page must load everything else about the
        // order by that id.
        openFragment(driver.top, DynamicTripV2Fragment::class.java.name, "行程", Bundle().apply { putString("object", Gson().toJson(OrderInfoResponse(orderUuid = orderId))) })
        driver.idle(1000)
    }

    @Test
    fun aTripIsCancelledFreelyBeforeItsBusLeavesButNotAfter() {
        val times = soon(90)
        driver.flexStart(*times.toTypedArray())
        // The trip is still at its matching stage, because no bus has left for it yet.
        openTrip(order(ride(driver.station("DL01-S2"), driver.station("DL01-S5"), times[0], "1.60")).data.orderId)
        assertEquals("正在为您匹配车辆", driver.find<TextView>("tv_line_name")!!.text.toString())
        // Cancelling asks first. With the shift from soon(90), the dialog gives the free-cancel
        // notice, not the departed one.
        driver.click("cancel_order").idle(500)
        assertEquals("发车前30分钟以上取消，免收手续费", dialogText)
        driver.answer(BUTTON_POSITIVE).idle(1000)
        // Status "4" goes with the cancelled toast. The "1" checked below is the status left when
        // cancelling is refused.
        assertEquals("订单已取消" to "4", ShadowToast.getTextOfLatestToast() to driver.newestOrder.get("orderStatus").asString)
        openTrip(order(ride(driver.station("DL01-S2"), driver.station("DL01-S5"), times[0], "1.60")).data.orderId)
        // Midnight today is never later than the current time, so the page now takes the bus as
        // departed. This edit has to come after the order is made and before cancel is pressed.
        driver.newestOrder.getAsJsonObject("dynamic").addProperty("leave", "${java.time.LocalDate.now()} 00:00")
        driver.click("cancel_order").idle(500)
        assertEquals("车辆已发车，订单不可取消", dialogText)
        // The positive answer still goes through. The refusal comes back as a toast, and the order
        // keeps its status.
        driver.answer(BUTTON_POSITIVE).idle(1000)
        assertEquals("车辆已发车，无法取消订单" to "1", ShadowToast.getTextOfLatestToast() to driver.newestOrder.get("orderStatus").asString)
    }
}
