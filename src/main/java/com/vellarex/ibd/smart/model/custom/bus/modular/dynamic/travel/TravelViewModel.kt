/*
 * Backs a trip screen by turning TravelIntent values into network calls and exposing the results
 * through three StateFlows: trip stations, live driver status and a customer-service phone number.
 * Loading details also starts a separate phone request, and the two run with no ordering between
 * them. When details arrive, a point is computed beside the midpoint of the start–end line, set
 * off perpendicular to it. Driver status is polled every 3 seconds until the reported status
 * leaves a fixed set, or until viewModelScope is cancelled.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.travel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.base.domain.response.ShiftOrderStatusResponse
import com.vellarex.ibd.base.model.base.RequestState

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TravelViewModel : ViewModel() {


    /**
     * Success is set only when code is 0 and data is non-null; a code-0 reply with null data
     * leaves the state at Loading.
     */
    private val _travelState = MutableStateFlow<RequestState<Travel>>(RequestState.Loading())
    val travelState: StateFlow<RequestState<Travel>> = _travelState.asStateFlow()

    private val _driverState = MutableStateFlow<ShiftOrderStatusResponse?>(null)
    val driverState: StateFlow<ShiftOrderStatusResponse?> = _driverState.asStateFlow()

    private val _customerServicePhone = MutableStateFlow("")
    val customerServicePhone: StateFlow<String> = _customerServicePhone.asStateFlow()

    fun processIntent(intent: TravelIntent) {
        when (intent) {
            is TravelIntent.LoadOrderDetails -> {
                loadOrderDetails(intent.orderUuid)
                requestServiceTel()
            }

            is TravelIntent.GetDriverPosition -> {
                // Each call launches its own loop, so repeated intents leave several pollers
                // writing to the same flow.
                getDriverPosition(intent.orderUuid)
            }

            is TravelIntent.CancelOrder -> {
                cancelOrder(intent.orderUuid)
            }
        }
    }


    private fun loadOrderDetails(orderUuid: String) {
        _travelState.value = RequestState.Loading()
        viewModelScope.launch {
            val response = safeRequest { getOrderDetailsResponse(orderUuid) }
            if (response.code == 0) {
                response.data?.run {
                    val start = TravelStation(upStationName, lat = upStationLat, lng = upStationLng)
                    val end = TravelStation(downStationName, lat = downStationLat, lng = downStationLng)
                    // 并设置路线中心偏移
                    val centerOffset = offsetCoordinates(start.latLng, end.latLng)
                    val travel = Travel(start, end, centerOffset)
                    _travelState.value = RequestState.Success(travel)
                }
            } else {
                _travelState.value = RequestState.Error(response.message)
            }
        }
    }

    private fun getDriverPosition(orderUuid: String) {
        viewModelScope.launch {
            // A missing body counts as keep-polling, so a failed request is retried after the
            // delay instead of ending the loop.
            while (isActive) {
                val response = safeRequest { getDriverPositionResponse(orderUuid) }
                if (response.isSuccessful()) {
                    // A failed response leaves the last driver state in place rather than clearing
                    // it.
                    _driverState.value = response.data
                }
                val isPolling = response.data?.run {
                    driverStatus in listOf("-1", "0", "1", "2", "6", "5")
                } ?: true
                if (isPolling && isActive) {
                    delay(3000)
                }
                if (!isPolling || !isActive) {
                    break
                }
            }
        }
    }

    private fun requestServiceTel() {
        viewModelScope.launch {
            val response = safeRequest { requestServiceTelResponse() }
            if (response.code == 0) {
                // Takes the first entry whose value equals "4" and uses its remark; with no match,
                // the phone is reset to "".
                val phone = response.data?.find { it.value == "4" }
                _customerServicePhone.value = phone?.remark.orEmpty()
            }
        }
    }

    private fun cancelOrder(orderUuid: String) {
        viewModelScope.launch {
            // The result is discarded, so no flow reflects whether the cancel succeeded.
            safeRequest { cancelOrderResponse(orderUuid) }
        }
    }

    private fun getUserOrderRefund(orderUuid: String) {
        viewModelScope.launch(Dispatchers.Main) {
            getUserOrderRefundRequest(orderUuid)
        }
    }

    /**
     * 计算路线中心的偏移点
     */
    private fun offsetCoordinates(start: LatLng, end: LatLng): Pair<Double, Double> {
        // Example: start (30.0, 120.0), end (30.0, 120.1) gives midpoint (30.0, 120.05), bearing
        // about 90 and direction 180 (south); the distance is about 9.6 km, so the offset is about
        // 2.4 km, and the result lands near latitude 29.978.
        val lat1 = start.latitude
        val lon1 = start.longitude
        val lat2 = end.latitude
        val lon2 = end.longitude
        // 计算线段的中点坐标
        val formLat = (lat1 + lat2) / 2.0
        val formLng = (lon1 + lon2) / 2.0
        // 计算线段的方向（0-360度）
        val direction = (calculateBearing(lat1, lon1, lat2, lon2) + 90) % 360 // 垂直于线段方向
        // 中心点的偏移量设为线段全长的25%
        val lineDistance = AMapUtils.calculateLineDistance(start, end)
        // 线段总长度25%的米数
        val offsetDistance = lineDistance * 0.25
        // Below a 4 km route (25% under 1000 m), a fixed 200 m offset is used, so the offset jumps
        // from 200 m to 1000 m at 4 km.
        val minOffsetDistance = if (offsetDistance < 1000) 200.0 else offsetDistance // 只有距离很近时线段短才返回一个固定距离偏移值
        // 计算最终的偏移坐标
        return calculateOffsetCoordinates(formLat, formLng, direction, minOffsetDistance / 1000.0)
    }

    // 计算两点间的方位角
    private fun calculateBearing(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Initial great-circle bearing from point 1 to point 2; atan2 yields -180..180, and adding
        // 360 then taking mod 360 maps it to [0, 360). Identical points give atan2(0,0), so 0.
        val lat1Rad = Math.toRadians(lat1)
        val lat2Rad = Math.toRadians(lat2)
        val dLon = Math.toRadians(lon2 - lon1)
        val y = sin(dLon) * cos(lat2Rad)
        val x = cos(lat1Rad) * sin(lat2Rad) - sin(lat1Rad) * cos(lat2Rad) * cos(dLon)
        val bearing = Math.toDegrees(atan2(y, x))
        return (bearing + 360) % 360
    }

    // 计算偏移后的坐标
    private fun calculateOffsetCoordinates(lat: Double, lon: Double, bearing: Double, distance: Double): Pair<Double, Double> {
        // Destination point on a sphere: distance must be in kilometres to match R, so distRatio
        // is the angular distance in radians.
        val R = 6371.0 // 地球半径，单位公里
        val lat1Rad = Math.toRadians(lat)
        val lon1Rad = Math.toRadians(lon)
        val distRatio = distance / R
        val lat2Rad = asin(sin(lat1Rad) * cos(distRatio) + cos(lat1Rad) * sin(distRatio) * cos(Math.toRadians(bearing)))
        val lon2Rad = lon1Rad + atan2(
            sin(Math.toRadians(bearing)) * sin(distRatio) * cos(lat1Rad),
            cos(distRatio) - sin(lat1Rad) * sin(lat2Rad)
        )
        val lat2 = Math.toDegrees(lat2Rad)
        // Longitude is not wrapped, so results near the antimeridian can exceed ±180; the pair is
        // ordered (latitude, longitude).
        val lon2 = Math.toDegrees(lon2Rad)
        return Pair(lat2, lon2)
    }


}
