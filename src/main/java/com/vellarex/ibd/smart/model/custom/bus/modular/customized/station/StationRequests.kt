package com.vellarex.ibd.smart.model.custom.bus.modular.customized.station

import com.vellarex.customize.bus.http.bean.LineDirectionRequest
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.customBusApiService
import com.vellarex.ibd.base.domain.request.ShiftLineSellFirstDateReq
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeParseException

/** A day as shown ("12月18日 周五 今天") and as sent (yyyy-MM-dd). */
data class TimeInfo(val showDay: String, val realDay: String)

private val weekDays = arrayOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

private fun LocalDate.show() = "${monthValue}月${dayOfMonth}日 ${weekDays[dayOfWeek.value - 1]}"

/** The [day]th day from today (1 = today). */
fun getDayFromAttr(day: Int): TimeInfo {
    val date = LocalDate.now().plusDays(day - 1L)
    val label = when (day) { 1 -> " 今天"; 2 -> " 明天"; else -> "" }
    return TimeInfo(date.show() + label, date.toString())
}

/** [count] days from [firstDate] (yyyy-MM-dd; today when blank or past), as shown in the date menu. */
fun generateDateList(firstDate: String, count: Int): List<String> {
    val today = LocalDate.now()
    val first = try { LocalDate.parse(firstDate) } catch (e: DateTimeParseException) { today }.let { if (it.isBefore(today)) today else it }
    return (0 until count).map { first.plusDays(it.toLong()).show() }
}

suspend fun shiftLineSellFirstDateResponse(request: ShiftLineSellFirstDateReq) = customBusApiService.sellFirstDate(request)

/** Loads the stations of the line in one direction onto the page's map, then its route. */
suspend fun requestLineStationBody(request: LineDirectionRequest, page: SelectStationFragment) {
    val result = safeRequest { customBusApiService.lineStations(request) }
    if (result.code != 0) return page.showLongToast(result.message)
    page.stationOverlay.setData(result.data.orEmpty())
    page.showLineInfo()
    page.lineTracePointPresenter.getLineTracePoint(request)
}
