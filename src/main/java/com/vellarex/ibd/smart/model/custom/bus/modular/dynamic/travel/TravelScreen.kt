/*
 * Renders the in-trip screen for one order: a map with a route arc at the top and a status panel
 * with action buttons below it. On entry it sends TravelIntent objects to the view model to load
 * order details, and once the map is ready it also asks for the driver position. It observes three
 * view-model flows: the trip data draws the arc, the driver state fills the header, the card and
 * the button enablement, and the customer service number feeds its dialog. Two confirmation
 * dialogs are opened and closed only through local remembered state, and confirming one of them
 * dials the matching number.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.travel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil3.compose.AsyncImage
import coil3.gif.GifDecoder
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.amap.api.maps.AMap
import com.amap.api.maps.model.ArcOptions
import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.bean.OrderInfoResponse
import com.vellarex.ibd.base.model.base.RequestState
import com.vellarex.ibd.model.common.data.container.PromptDialog
import com.vellarex.ibd.model.common.data.container.UiStateContent
import com.vellarex.ibd.model.common.data.container.dialPhoneNumber
import com.vellarex.ibd.model.common.data.map.AMapComponent

@Composable
fun TravelScreen(
    viewModel: TravelViewModel,
    order: OrderInfoResponse
) {
    // collectAsState subscribes to the flow, so each new RequestState it emits recomposes this
    // screen. The content block below reads trip data from it.
    val travelState by viewModel.travelState.collectAsState()

    // Read during composition because composition locals and MaterialTheme are only reachable
    // here, not inside the onMapReady callback that later uses density and color.
    val density = LocalDensity.current
    val color = MaterialTheme.colorScheme.primary.toArgb() // 转换为Int格式


    // A null driver state blanks the header texts, hides the GIF overlay and disables the
    // driver-call and cancel buttons.
    val driverState by viewModel.driverState.collectAsState()

    // Holds the number awaiting confirmation and also acts as the dialog's visibility flag. An
    // empty string means no dialog, so a blank driver phone never opens one.
    var driverCallState by remember { mutableStateOf("") }

    val customerServicePhone by viewModel.customerServicePhone.collectAsState()
    // Only a visibility flag; the number shown comes from customerServicePhone.
    var customerServicePhoneState by remember { mutableStateOf(false) }

    // Kept in state so that assigning it in onMapReady restarts the LaunchedEffect keyed on it
    // below.
    var map by remember { mutableStateOf<AMap?>(null) }

    // 获取订单详情
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it runs once each time this screen enters composition. A null
        // orderUuid is sent as an empty string.
        viewModel.processIntent(TravelIntent.LoadOrderDetails(order.orderUuid.orEmpty()))
    }

    // 地图就绪后，查询司机位置
    LaunchedEffect(map) {
        // The effect first runs while map is still null; the guard skips that run, and the request
        // is made when onMapReady stores a map, or again whenever a different map instance is
        // stored.
        if (map != null) {
            viewModel.processIntent(TravelIntent.GetDriverPosition(order.orderUuid.orEmpty()))
        }
    }

    val context = LocalContext.current

    UiStateContent(requestState = travelState,
        onClick = { }
    ) {
        // The unchecked cast depends on UiStateContent invoking this block only in the success
        // state; any other state here would throw ClassCastException.
        val data = (travelState as RequestState.Success<Travel>).data

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {

            //地图控件 占满剩余空间
            AMapComponent(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                onMapReady = { aMap ->
                    map = aMap
                    // 初始化：添加圆弧
                    val arcOptions = ArcOptions().apply {
                        // The arc passes through three points: the boarding station, the middle
                        // point built from offsetCoordinates (first is used as latitude, second as
                        // longitude), and the alighting station.
                        point(
                            data.upStation.latLng,
                            LatLng(
                                data.offsetCoordinates.first.toDouble(),
                                data.offsetCoordinates.second.toDouble()
                            ),
                            data.downStation.latLng
                        )
                        // Arc widths are in pixels, so the dp width is converted with the captured
                        // density, e.g. 6dp at density 3.0 gives 18f.
                        strokeWidth(dpToPx(6.dp, density))
                        visible(true)
                        // The Int ARGB primary color captured during composition.
                        strokeColor(color)
                    }
                    aMap.addArc(arcOptions)
                }
            )

            // 状态标题和副标题
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .offset(y = (-16).dp)
                    .background(
                        color = Color.Blue,
                        shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp),
                    )
            ) {
                // The enclosing panel is shifted up 16dp with offset, which moves only its drawing
                // and not its measured position. It therefore overlaps the lower edge of the map
                // so the rounded blue top sits over it.
                Column(
                    modifier = Modifier.fillMaxWidth()
                ) {

                    Spacer(modifier = Modifier.height(16.dp))

                    Text(
                        text = driverState?.title.orEmpty(),
                        color = Color.White,
                        fontSize = 16.sp,
                        modifier = Modifier.padding(horizontal = 16.dp)
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    Text(
                        text = driverState?.subTitle.orEmpty(),
                        color = Color.White,
                        fontSize = 14.sp,
                        modifier = Modifier.padding(horizontal = 16.dp)
                    )

                }

                Spacer(modifier = Modifier.height(8.dp))

                // A white sheet with the same rounded top corners, drawn over the blue header so
                // the blue shows only above it.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = Color.White,
                            shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp),
                        )
                ) {
                    Spacer(modifier = Modifier.height(16.dp))

                    // The Box stacks the card and the optional GIF in one space; zIndex 2f draws
                    // the GIF above the card at 1f.
                    Box(
                        modifier = Modifier.padding(horizontal = 16.dp)
                    ) {
                        // 底层：TravelCard
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .zIndex(1f), // 确保在下层
                            colors = CardDefaults.cardColors(
                                containerColor = Color.White
                            ),
                            elevation = CardDefaults.cardElevation(
                                defaultElevation = 2.dp
                            )
                        ) {
                            // 这里放你的TravelCard内容
                            TravelCardContent(driverState)
                        }

                        if (driverState != null) {

                            // The overlay appears only when driverStatus is exactly one of these
                            // four strings. For any other status, or a null one, the card content
                            // stays visible.
                            if (driverState?.driverStatus in listOf("-1", "0", "6", "5")) {
                                // 上层：Gif 图标 - 直接覆盖在上面
                                val context = LocalContext.current
                                // The context shadows the outer one. A null busIconGif becomes an
                                // empty data string, GifDecoder.Factory lets the GIF animate, and
                                // matchParentSize takes the card's size without changing how the
                                // Box measures.
                                AsyncImage(
                                    model = ImageRequest.Builder(context)
                                        .data(driverState?.busIconGif.orEmpty())
                                        .decoderFactory(GifDecoder.Factory())
                                        .crossfade(true).build(),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .matchParentSize() // 使用matchParentSize而不是fillMaxSize
                                        .background(
                                            color = Color.White, // 白色背景
                                            shape = RoundedCornerShape(8.dp) // 圆角
                                        )
                                        .zIndex(2f), // 确保在上层
                                    contentScale = ContentScale.Crop // 裁减显示
                                )
                            }

                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Tapping copies the driver phone into driverCallState, which opens the
                        // driver dialog. The button is disabled unless isDriverCallable returns
                        // true, including when driverState is null.
                        TextButton(
                            onClick = { driverCallState = driverState?.driverPhone.orEmpty() },
                            enabled = driverState?.isDriverCallable() == true
                        ) {
                            driverCallLabel()
                        }

                        // Disabled while the customer service number is empty, so its dialog
                        // cannot open without a number.
                        TextButton(
                            onClick = { customerServicePhoneState = true },
                            enabled = customerServicePhone.isNotEmpty()
                        ) {
                            customerServiceLabel()
                        }

                        // Cancellation is sent straight to the view model as an intent, with no
                        // confirmation step on this screen.
                        TextButton(
                            onClick = { viewModel.processIntent(TravelIntent.CancelOrder(order.orderUuid.orEmpty())) },
                            enabled = driverState?.isOrderCancelable() == true
                        ) {
                            cancelOrderLabel()
                        }

                        TextButton(
                            onClick = {},
                            enabled = false
                        ) {
                            fourthButtonLabel()
                        }

                    }
                }
            }

        }

        // 联系司机 拨打电话弹窗
        PromptDialog(
            driverCallState.isNotEmpty(),
            driverCallState,
            { driverCallState = "" },
            { phone ->
                if (phone != null) {
                    // The lambda's phone argument is only tested for null; the number dialed is
                    // the one held in driverCallState.
                    dialPhoneNumber(context, driverCallState)
                }
                // Cleared after confirming, whether or not a call was placed, which also hides the
                // dialog.
                driverCallState = ""
            },
            "拨打电话",
            "是否拨打司机电话${driverCallState}?",
            "拨打",
            "取消",
            showTwoButton = true,
            showImage = true
        )

        // 联系客服 拨打电话弹窗
        PromptDialog(
            customerServicePhoneState,
            customerServicePhone,
            { customerServicePhoneState = false },
            { phone ->
                if (phone != null) {
                    // As with the driver dialog, the dialed number is the current
                    // customerServicePhone, not the callback argument.
                    dialPhoneNumber(context, customerServicePhone)
                }
                // Resetting the flag hides the dialog after every confirmation.
                customerServicePhoneState = false
            },
            "拨打电话",
            "是否拨打客服电话${customerServicePhone}?", "拨打", "取消", showTwoButton = true,
            showImage = true
        )

    }

}

/**
 * Converts through the given Density rather than a composition local, so it can be called from
 * non-composable callbacks such as onMapReady; e.g. 6dp at density 2.75 gives 16.5f.
 */
private fun dpToPx(dp: Dp, density: Density): Float {
    return with(density) { dp.toPx() }
}

@Composable
private fun StationMarker() {

}

@Composable
fun TestScreenPreview() {

}
