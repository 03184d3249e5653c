/*
 * Calls the customized-bus API service directly, without any page, and compares the message each
 * request gets back; each assertion checks one refusal or success. The demo user is signed in
 * before each test. Fixed-line orders are built by the private order helper, whose defaults are
 * one rider on CL01 from S13 to S04 on tomorrow's 07:50 shift. Some checks change the backend's
 * JSON first or repeat a request, so later assertions within a test rely on the state the earlier
 * ones left.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import com.vellarex.customize.bus.http.bean.*
import com.vellarex.customize.bus.http.http.customBusApiService
import com.vellarex.xian.intelligence.travel.host.AppDriver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** What the backend stand-in refuses: orders against stations, dates, seats, stock and limits; bookings; recruits. */
@RunWith(RobolectricTestRunner::class)
class CustomRulesTest {
    private val driver = AppDriver()
    /**
     * Tomorrow as an ISO date string. It is used both in ticket keys and as the travel date.
     */
    private val day = LocalDate.now().plusDays(1).toString()

    @Before
    fun start() {
        // This runs before each test, so every request below is made with the demo user signed in.
        driver.launch().idle(1000).loginDemoUser()
    }

    /**
     * Station ids are sent as '<line>-<station>', each ticket string becomes one Ticket, and one
     * OrderPassenger is made per rider. blockingFirst waits for the first response, and only its
     * message is returned.
     */
    private fun order(line: String = "CL01", up: String = "S13", down: String = "S04", riders: Int = 1, tickets: List<String> = listOf("$line|1|07:50|$day"),
                      passenger: String = "", letter: String = "") =
        customBusApiService.changelessOrder(ChangelessOrderByRequest(day, "", "", "$line-$down", "", letter, "0", line,
            List(riders) { OrderPassenger(passenger, "", "") }, "", tickets.map { Ticket("", it, "1") }, "1", "", "$line-$up", "", "1", ""))
            .blockingFirst().message

    @Test
    fun fixedLineOrdersAreCheckedAgainstStationsDatesSeatsAndLimits() {
        // Boarding and alighting at the same station is refused.
        assertEquals("下车站点必须在上车站点之后", order(up = "S11", down = "S11"))
        assertEquals("上车站点有误", order(up = "S04", down = "S14"))
        // Six riders is one over the limit of five.
        assertEquals("单次购买人数不能超过5人", order(riders = 6))
        // A date nine days ahead lies outside the sale window; the message starts with that date.
        assertEquals("${LocalDate.now().plusDays(9)} 不在售票日期内", order(tickets = listOf("CL01|1|07:50|${LocalDate.now().plusDays(9)}")))
        // P9999 is not one of the user's passengers, so CL02 refuses the order.
        assertEquals("乘车人不存在", order("CL02", "S10", "S08", tickets = listOf("CL02|1|07:40|$day"), passenger = "P9999"))
        assertEquals("请上传公函", order("CL07", "S05", "S09", tickets = listOf("CL07|1|日票|$day")))
        // JsonObject.add replaces the whole 'sold' object, leaving 29 seats sold on tomorrow's
        // 07:50 shift.
        driver.custom.add("sold", com.google.gson.JsonObject().apply { addProperty("CL01|1|07:50|$day", 29) })
        // With 29 sold, 2 riders are refused and 1 goes through. A further 1 is then refused, so
        // the limit is reached at 30.
        assertEquals("$day 07:50 余票不足", order(riders = 2))
        assertEquals("成功", order(riders = 1))
        assertEquals("$day 07:50 余票不足", order(riders = 1))
    }

    @Test
    fun goodsOrdersAreCheckedAgainstDatesStockPricesAndAddress() {
        // Builds a goods order with [count] passengers for one product, with standard
        // '<product>-1' on [date].
        fun virtual(count: Int, date: String = day, product: String = "P01") = customBusApiService.commodityOrder(CommodityOrderRequest(
            List(count) { CommodityOrderRequest.Passenger("", "", "") },
            listOf(CommodityOrderRequest.Product(product, "$product|$product-1|$date", "$product-1")))).blockingFirst().message
        assertEquals("数量不能大于5", virtual(6))
        assertEquals("${LocalDate.now().plusDays(20)} 不在售卖日期内", virtual(1, LocalDate.now().plusDays(20).toString()))
        assertEquals("乘车人不存在", virtual(1, product = "P02"))
        // oderGoodsStock is called inside runBlocking, so the test waits for its result.
        fun stock(price: String, total: String, name: String = "李雷") = runBlocking {
            customBusApiService.oderGoodsStock(GoodsStockOrderRequest(name, "13800000009", "科技路1号", total,
                listOf(GoodsStockOrderRequest.Product("P03", listOf(GoodsStockOrderRequest.Standard("1", "P03-1", price)))))).message
        }
        // A unit price of 2000 for P03-1 is refused as changed, while 2500 is accepted below.
        assertEquals("商品价格已变动", stock("2000", "2000"))
        // A total of 0 does not match the 2500 of the single item.
        assertEquals("订单金额有误", stock("2500", "0"))
        // An empty receiver name is reported as a missing address.
        assertEquals("请选择收货地址", stock("2500", "2500", ""))
        assertEquals("成功", stock("2500", "2500"))
    }

    @Test
    fun bookingsAndRecruitsAreChecked() {
        fun book(phone: String = "13800000001", plan: String = "N1a|$day|07:00-07:30") = customBusApiService.bookingSubmit(BookingInputSubmitData(
            "A1", arrayListOf(DynamicFormData("1", "N1", "N1a"), DynamicFormData("1", "N2", "N2a")), phone, "王", plan)).blockingFirst().message
        // A seven-digit phone number is refused.
        assertEquals("请输入联系人电话", book("1380000"))
        // A plan dated today is refused; the default plan uses tomorrow.
        assertEquals("预约时间有误", book(plan = "N1a|${LocalDate.now()}|07:00-07:30"))
        // Ten bookings of the same slot succeed and the eleventh is refused, so the slot holds
        // ten.
        repeat(10) { assertEquals("成功", book()) }
        assertEquals("该时段已约满", book())
        fun join() = customBusApiService.recruitJoin(RecruitInfoRequest("R1001", "07:30", "1")).blockingFirst().message
        assertEquals("成功", join())
        // Joining the same recruit a second time is refused.
        assertEquals("您已参与该招募", join())
        fun apply(number: String) = customBusApiService.recruitApply(ApplyLaunchQRequest("", "CL04-S12", "07:30", "CL04", "CL04-S04", number)).blockingFirst().message
        // A rider count of 4 is refused, 3 is accepted, and a second application for the line is
        // refused whatever the count.
        assertEquals("请选择乘车人数", apply("4"))
        assertEquals("成功", apply("3"))
        assertEquals("您已报名该线路", apply("1"))
        // The two points differ by 0.0001 in both latitude and longitude, which is refused as too
        // close.
        assertEquals("上下车站距离太近", customBusApiService.recruitLaunch(LaunchRecruitRequest("34.26", "108.94", "钟楼", "07:30", "34.2601", "108.9401", "钟楼北", "")).blockingFirst().message)
    }
}
