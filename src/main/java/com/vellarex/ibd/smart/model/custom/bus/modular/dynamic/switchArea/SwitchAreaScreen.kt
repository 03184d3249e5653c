/*
 * Shows an operation-area picker: the upper part of the screen is a map that draws each line's
 * route as polylines and each area as polygons, and a rounded bottom panel lists the same entries
 * as two-column chips above a confirm button. On entry the screen asks the view model for the
 * areas of pageName. It then renders from the loadState, lineModeResult and areaModeResult flows,
 * where each result map is keyed by LineInfo and holds one or more point lists. Drawn overlays are
 * kept in two caches keyed by lineUuid, and one selected uuid is shared by the chips, the map
 * restyling effect and the confirm button. The restyling effect can only act after the map
 * callback has stored the AMap instance; when nothing is preselected, that callback also picks the
 * first line, or else the first area, as the initial choice.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.switchArea

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.vellarex.ibd.base.domain.response.LinesByPublishTabNameResp
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.model.common.data.container.UiStateContent
import com.vellarex.ibd.model.common.data.map.AMapComponent

/**
 * initialSelected seeds the selection only when the state is first remembered, so later changes to
 * the argument are not read; selectStationCallback receives the chosen LineInfo when the button is
 * pressed.
 */
@Composable
fun SwitchAreaScreen(
    viewModel: SwitchAreaViewModel,
    pageName: String,
    initialSelected: String? = null,
    selectStationCallback: (LinesByPublishTabNameResp.GroupLine.LineInfo) -> Unit
) {
    // 选中的区域
    var selected by remember { mutableStateOf<String?>(initialSelected) }
    val loadState by viewModel.loadState.collectAsState()
    // Holds the map handed to the AMapComponent callback, so the restyling effect below can reach
    // it; while it is null that effect does nothing.
    var cacheMap by remember { mutableStateOf<AMap?>(null) }
    val areaModeResult by viewModel.areaModeResult.collectAsState()
    val lineModeResult by viewModel.lineModeResult.collectAsState()
    val context = LocalContext.current
    // 缓存 Polyline 对象
    val polylineCache = remember { mutableMapOf<String, MutableList<Polyline>>() }
    // 缓存 Polygon 对象
    val polygonCache = remember { mutableMapOf<String, MutableList<Polygon>>() }
    // Keyed on Unit, so the area request is sent once when the screen enters composition, not on
    // each recomposition.
    LaunchedEffect(Unit) {
        viewModel.processIntent(
            SwitchAreaIntent.GetOperationArea(pageName = pageName)
        )
    }
    // 当selected变更立即修改颜色
    LaunchedEffect(cacheMap, selected) {
        // Runs whenever the map or the selection changes; with no map yet, or with a null or empty
        // selection, overlays keep their current colours.
        if (selected.isNullOrEmpty().not() && cacheMap != null) {
            // Every overlay is first reset to the default blue, so the previously highlighted
            // entry loses its orange before the new one gets it.
            polylineCache.values.flatten().forEach {
                it.color = android.graphics.Color.parseColor("#52C2EA")
            }
            polygonCache.values.flatten().forEach {
                it.strokeColor = android.graphics.Color.parseColor("#52C2EA")
                // parseColor reads the eight-digit form with alpha first, which gives the fill the
                // stroke's colour at low opacity.
                it.fillColor = android.graphics.Color.parseColor("#2052C2EA")
            }
            // 高亮当前选中项并移动视野
            polylineCache[selected]?.forEach { it.color = android.graphics.Color.parseColor("#FF5722") }
            // Only the polygon outline turns orange; its fill stays as reset above.
            polygonCache[selected]?.forEach { it.strokeColor = android.graphics.Color.parseColor("#FF5722") }
            // Collects every point of all polylines cached for the selected uuid and fits the
            // camera to them; for example, two segments of 10 and 15 points give 25 points. A uuid
            // missing from the cache yields null, so the camera does not move.
            polylineCache[selected]?.flatMap { it.options?.points.orEmpty() }?.let {
                cacheMap?.moveToVisualRange(context, it)
            }
            // Polygons of the selected uuid are framed the same way, from their own point lists.
            polygonCache[selected]?.flatMap { it.points.orEmpty() }?.let {
                cacheMap?.moveToVisualRange(context, it)
            }
        }
    }
    UiStateContent(loadState, {}) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            // 高德地图
            AMapComponent(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.52f)
                    .align(Alignment.TopCenter),
            ) { amap ->
                cacheMap = amap
                // 处理数据
                polylineCache.clear()
                // Clearing only resets the lookup maps before they are refilled from the current
                // results.
                polygonCache.clear()
                // Each line entry may hold several point lists; each one becomes its own polyline
                // drawn at zIndex 2 and is appended under the entry's lineUuid.
                lineModeResult.forEach { area ->
                    val uuid = area.key.lineUuid
                    val polyline: List<List<LatLng>> = area.value
                    polyline.forEach {
                        val curPolyline = amap.addPolyline(
                            PolylineOptions()
                                .addAll(it)
                                .width(8f)
                                .color(android.graphics.Color.parseColor("#52C2EA"))
                                .zIndex(2f)
                        )
                        // getOrPut creates the list on the first segment of a uuid, so later
                        // segments of the same uuid share one list and are highlighted together.
                        polylineCache.getOrPut(uuid) { mutableListOf() }.add(curPolyline)
                    }
                }
                // Area entries are drawn the same way, with one polygon per point list and the
                // translucent fill.
                areaModeResult.forEach { area ->
                    val uuid = area.key.lineUuid
                    val polygon: List<List<LatLng>> = area.value
                    polygon.forEach { latLngList ->
                        val curPolygon = amap.addPolygon(
                            PolygonOptions().apply {
                                addAll(latLngList)
                                strokeWidth(8f)
                                strokeColor(android.graphics.Color.parseColor("#52C2EA"))
                                fillColor(android.graphics.Color.parseColor("#2052C2EA"))
                            }
                        )
                        polygonCache.getOrPut(uuid) { mutableListOf() }.add(curPolygon)
                    }

                }
                // Only an empty selection is filled in here, so a preselected or user-chosen uuid
                // survives, and the assignment triggers the highlight effect. Example: with no
                // lines and areas A then B, the uuid of A is chosen; with both maps empty, the
                // selection stays null.
                if (selected == null) {
                    selected = if (lineModeResult.isNotEmpty()) {
                        lineModeResult.entries.first().key.lineUuid
                    } else {
                        areaModeResult.keys.firstOrNull()?.lineUuid
                    }
                }
            }
            // 底部面板（圆角、留白）
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.5f)
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
                    )
                    .padding(16.dp)
                    .align(Alignment.BottomCenter)
                    .verticalScroll(rememberScrollState())
            ) {
                // 内容区
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)){
                    // 顶部标题区
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "请选择运营区",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The count adds the entries of both maps, so a line and an area each
                        // count separately.
                        Text(
                            text = "共${areaModeResult.size + lineModeResult.size}个运营区",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    // 列表滚动区
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                    ) {
                        // AreaContent
                        Column(modifier = Modifier.fillMaxWidth()) {
                            // Both lists share the single selected state, so choosing a chip in
                            // either list deselects any chip in the other.
                            AreaContent(
                                "线路选择",
                                lineModeResult.keys.toList(),
                                selectedUuid = selected,
                                onSelect = { newSel -> selected = newSel },
                            )
                        }
                        Column(modifier = Modifier.fillMaxWidth()) {
                            AreaContent(
                                "区域选择",
                                areaModeResult.keys.toList(),
                                selectedUuid = selected,
                                onSelect = { newSel -> selected = newSel },
                            )
                        }
                    }
                }
                // Checks both maps and passes each LineInfo whose lineUuid equals the selection to
                // the callback; if nothing matches, pressing the button does nothing.
                Button(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    onClick = {
                        areaModeResult.forEach {
                            if (it.key.lineUuid == selected) {
                                selectStationCallback(it.key)
                            }
                        }
                        lineModeResult.forEach {
                            if (it.key.lineUuid == selected) {
                                selectStationCallback(it.key)
                            }
                        }
                    }
                ) { Text("确定") }
            }
        }
    }
}

// 视野调整
private fun AMap.moveToVisualRange(context: Context, latLng: List<LatLng>? = null) {
    // The bounds grow to contain every given point; the camera then animates to fit them with
    // 100dp of padding, converted to pixels by dp2px.
    val builder = LatLngBounds.Builder()
    latLng?.forEach {
        builder.include(it)
    }
    this.animateCamera(
        CameraUpdateFactory.newLatLngBounds(
            builder.build(),
            context.dp2px(100f).toInt()
        )
    )
}

/**
 * Lays the lines out two per row, with each chip taking equal weight.
 */
@Composable
private fun AreaContent(
    title: String,
    lines: List<LinesByPublishTabNameResp.GroupLine.LineInfo>,
    selectedUuid: String? = null,
    onSelect: (String) -> Unit = {}
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(text = title, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        var index = 0
        // index steps by two, so five entries give rows starting at 0, 2 and 4.
        while (index < lines.size) {
            val first = lines[index]
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                LineItem(
                    lineInfo = first,
                    isSelected = selectedUuid == first.lineUuid,
                    modifier = Modifier.weight(1f),
                    onClick = onSelect
                )
                // On the last row of an odd count, the weighted Spacer takes the second slot,
                // which keeps the lone chip at half width instead of stretching it across the row.
                if (index + 1 < lines.size) {
                    val second = lines[index + 1]
                    LineItem(
                        lineInfo = second,
                        isSelected = selectedUuid == second.lineUuid,
                        modifier = Modifier.weight(1f),
                        onClick = onSelect
                    )
                } else {
                    Spacer(Modifier.weight(1f))
                }
            }
            index += 2
        }
    }
}

/**
 * Reports the lineUuid, not the whole LineInfo, to onClick.
 */
@Composable
private fun LineItem(
    lineInfo: LinesByPublishTabNameResp.GroupLine.LineInfo,
    isSelected: Boolean,
    modifier: Modifier,
    onClick: (String) -> Unit
) {
    // Selected chips use the primary colour with a white label, and unselected ones use a 10%
    // alpha tint of it with a black label; the border is transparent in both states.
    FilterChip(
        selected = isSelected,
        onClick = {
            onClick(lineInfo.lineUuid)
        },
        label = {
            Text(
                text = lineInfo.lineName,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )
        },
        modifier = modifier,
        colors = FilterChipDefaults.filterChipColors(
            containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
            labelColor = Color.Black,
            selectedContainerColor = MaterialTheme.colorScheme.primary,
            selectedLabelColor = Color.White
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true,
            selected = isSelected,
            borderColor = Color.Transparent
        )
    )
}

// 预览组件
@Preview(showBackground = true, heightDp = 800)
@Composable
fun SwitchAreaScreenPreview() {}

@Preview(showBackground = true, heightDp = 360)
@Composable
fun AreaContentPreview() {
}
