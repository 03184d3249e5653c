package com.vellarex.customize.bus.http.http

import com.vellarex.customize.bus.http.bean.FlexibilityCalculatePriceRequest
import com.vellarex.customize.bus.http.bean.PassengerInfo
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynLine
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.flexStart
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.newestOrder
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.order
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.ride
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.soon
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.station
import com.vellarex.xian.intelligence.travel.host.AppDriver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The backend's rules for dynamic lines, through the app's service: fares, and what an order must meet. */
@RunWith(RobolectricTestRunner::class)
class DynamicBusServiceTest {
    private val driver = AppDriver()

    @Test
    fun faresGoByDistanceRidersAndKind() = runBlocking {
        driver.flexStart()
        suspend fun price(down: String, type: String, vararg riders: String) = getDynamicBusService().price(FlexibilityCalculatePriceRequest(type, "", "",
            down, "1", "DL01", riders.map { PassengerInfo(it) }, "DL01-S1")).data.let { listOf(it.totalPrice, it.discountPrice, it.realPrice) }
        assertEquals(listOf("3.00", "0.60", "2.40"), price("DL01-S3", "1", "1", "2"))
        assertEquals(listOf("3.80", "0.80", "3.00"), price("DL01-S7", "1", "1"))
        assertEquals(listOf("30.00", "0.00", "30.00"), price("DL01-S7", "2", "1", "1"))
        assertEquals("乘车站点不能与目的站点一致", getDynamicBusService().price(FlexibilityCalculatePriceRequest("1", "", "", "DL01-S1", "1", "DL01",
            listOf(PassengerInfo()), "DL01-S1")).message)
    }

    @Test
    fun anOrderNeedsItsShiftSeatsStationsAndPrice() {
        val times = soon(30, -30)
        driver.flexStart(*times.toTypedArray())
        val up = driver.station("DL01-S2")
        val down = driver.station("DL01-S5")
        fun refusal(request: com.vellarex.customize.bus.http.bean.OrderBuyRequest) = order(request).message
        assertEquals("票价有误，请重新下单", refusal(ride(up, down, times[0], "1.00")))
        assertEquals("乘车人数须为1至4人", refusal(ride(up, down, times[0], "8.00", 5)))
        assertEquals("班次已发车，请选择其他班次", refusal(ride(up, down, times[1], "1.60")))
        assertEquals("班次不存在", refusal(ride(up, down, "03:33", "1.60")))
        assertEquals("目的站点须在乘车站点之后", refusal(ride(down, up, times[0], "1.60")))
        assertEquals("上车点不在运营区域内", refusal(ride(up.copy(stationUuid = "", lat = "34.3000"), down, times[0], "1.60")))
        driver.dynLine().addProperty("seats", 1)
        assertEquals("座位不足，请选择其他班次", refusal(ride(up, down, times[0], "3.20", 2)))
        assertEquals(0, order(ride(up.copy(stationUuid = "", stationName = "科技路西段", lng = "108.8790"), down, times[0], "1.60")).code)
        assertEquals("DL01-A1", driver.newestOrder.getAsJsonObject("dynamic").getAsJsonObject("up").get("dispatchAreaUuid").asString)
        assertEquals("座位不足，请选择其他班次", refusal(ride(up, down, times[0], "1.60")))
    }
}
