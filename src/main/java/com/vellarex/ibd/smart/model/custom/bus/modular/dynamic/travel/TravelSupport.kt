/*
 * Holds helpers for a booked trip's page. The intents are keyed by order uuid, and the suspend
 * calls each wrap that uuid in an OrderInfoRequest for one service endpoint. There is also a
 * service-number dictionary lookup and composables for the trip card and its button labels.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.travel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellarex.customize.bus.http.bean.DataDictionaryRequest
import com.vellarex.customize.bus.http.bean.OrderInfoRequest
import com.vellarex.customize.bus.http.http.getCustomBusApiService
import com.vellarex.customize.bus.http.http.getDynamicBusService
import com.vellarex.ibd.base.domain.response.ShiftOrderStatusResponse

/**
 * Each action names the order it acts on.
 */
sealed class TravelIntent {
    class LoadOrderDetails(val orderUuid: String) : TravelIntent()
    class GetDriverPosition(val orderUuid: String) : TravelIntent()
    class CancelOrder(val orderUuid: String) : TravelIntent()
}

/**
 * Details, driver position, cancellation and refund rule all send the same
 * OrderInfoRequest(orderUuid), each to a different call.
 */
internal suspend fun getOrderDetailsResponse(orderUuid: String) = getDynamicBusService().orderDetails(OrderInfoRequest(orderUuid))

internal suspend fun getDriverPositionResponse(orderUuid: String) = getDynamicBusService().driverStatus(OrderInfoRequest(orderUuid))

/** The service numbers; value "4" holds the dynamic lines' number in its remark. */
internal suspend fun requestServiceTelResponse() = getCustomBusApiService().getDictionary2(DataDictionaryRequest("PCBSCSN"))

internal suspend fun cancelOrderResponse(orderUuid: String) = getDynamicBusService().cancel(OrderInfoRequest(orderUuid))

internal suspend fun getUserOrderRefundRequest(orderUuid: String) = getDynamicBusService().refundRule(OrderInfoRequest(orderUuid))

/** The bus and driver of the trip. */
@Composable
fun TravelCardContent(state: ShiftOrderStatusResponse?) = Column(Modifier.padding(16.dp)) {
    // Shows the loading text while state is null.
    Text(state?.busModeString() ?: "正在获取数据...")
    // The plate and driver rows appear only once state is present and the field is non-empty.
    if (state != null && state.busNumber.isNotEmpty()) Text("车牌号：${state.busNumber}")
    // Only the name's first character is kept, so a name starting with X shows as X师傅.
    if (state != null && state.driverName.isNotEmpty()) Text("司机：${state.driverName.take(1)}师傅")
}

/**
 * These labels are fixed text and carry no click handling themselves.
 */
@Composable
fun driverCallLabel() = Text("联系司机")

@Composable
fun customerServiceLabel() = Text("联系客服")

@Composable
fun cancelOrderLabel() = Text("取消订单")

@Composable
fun fourthButtonLabel() = Text("分享行程")
