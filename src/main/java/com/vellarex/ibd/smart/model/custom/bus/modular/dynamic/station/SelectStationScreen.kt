/*
 * Builds a station picker: on entry it asks the view model for the letter-grouped station list,
 * and once that list is non-empty it asks for hot and collected stations. Data flows back through
 * the view model's state flows, read with collectAsState, while the query, dropdown flag, selected
 * letter and indicator flag stay local. The screen stacks a search bar, a hot/collected segmented
 * selector and a letter-grouped LazyColumn, with a letter side bar laid over the list's right
 * edge. Side-bar gestures turn a finger's y into a letter through calculateIndex, and
 * scrollToLetter turns that letter into a flat list index. The normal content is drawn only when
 * the state is neither loading nor in error.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellarex.customize.bus.http.bean.DynamicSelectSite
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station.components.SegmentedStationSelector
import com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station.components.StationSearchBar

import java.util.SortedMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 查询点位（站点）
 */
@Composable
fun SelectStationScreen(
    viewModel: SelectStationViewModel,
    date: DynamicSelectSite,
    clickable: (Station) -> Unit,
    onClose: () -> Unit = {},
) {
    // The station map is keyed by letter in sorted order, because it is passed to scrollToLetter
    // as a SortedMap; that key order fixes both the list layout and the index arithmetic used when
    // jumping to a letter.
    val groupedContacts by viewModel.stationList.collectAsState()
    // Keyed on Unit, so the list request runs once when the screen enters composition and is not
    // repeated on recomposition, even if a different date is passed later.
    LaunchedEffect(Unit) {
        viewModel.processIntent(SelectStationIntent.GetStationList(date))
    }
    // Side-bar letters come from their own flow, not from the map keys; a letter that is not a key
    // in the map makes scrollToLetter finish without scrolling.
    val sideLetters by viewModel.sideLetters.collectAsState()
    var selectedLetter by remember { mutableStateOf<String?>(null) }
    var showLetterIndicator by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    //==========================================================================================
    //                                region 顶部搜索
    //==========================================================================================
    var query by remember { mutableStateOf("") }
    // Search suggestions, refreshed by the view model each time a FilteredStations intent is sent.
    val filteredStations by viewModel.filteredStations.collectAsState()
    // Saved across recreation with rememberSaveable, unlike query, which uses plain remember.
    var expanded by rememberSaveable { mutableStateOf(false) }

    //==========================================================================================
    //                                region Footer Tab
    //==========================================================================================

    val selectStationState by viewModel.selectStationState.collectAsState()

    // 当 groupedContacts 加载完成后，设置默认选中项
    LaunchedEffect(groupedContacts) {
        // The null check means the first key is picked only once, the first time a non-empty map
        // arrives; later reloads keep whatever letter the user has chosen.
        if (groupedContacts.isNotEmpty() && selectedLetter == null) {
            selectedLetter = groupedContacts.keys.first()
        }
    }

    val haptic = LocalHapticFeedback.current
    // Runs on first composition and again on every change of selectedLetter, so dragging across
    // the side bar gives one haptic tick per new letter.
    LaunchedEffect(selectedLetter) {
        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }

    //==========================================================================================
    //                                region 收藏站点
    //==========================================================================================

    LaunchedEffect(groupedContacts) {
        // Hot and collected stations are fetched only after a non-empty station list arrives, and
        // again on each later non-empty change; an empty map never triggers the request.
        if (groupedContacts.isNotEmpty()) {
            viewModel.processIntent(
                SelectStationIntent.FetchHotAndCollectStations(
                    date.upLineOrDown, date.lineUuid
                )
            )
        }
    }

    // Content is hidden while loading and while any error text is present.
    if (!selectStationState.loading && selectStationState.error.isEmpty()) {
        Column(Modifier.fillMaxSize()) {
            //==========================================================================================
            //                                region 顶部搜索栏
            //==========================================================================================

            StationSearchBar(
                query = query,
                onQueryChange = {
                    query = it
                    viewModel.processIntent(SelectStationIntent.FilteredStations(it))
                },
                onSearch = {
                    viewModel.processIntent(SelectStationIntent.FilteredStations(it))
                },
                suggestions = filteredStations,
                onSuggestionSelected = { clickable(it) },
                expanded = expanded,
                onExpandedChange = { expanded = it },
                leadingIcon = {
                    Icon(Icons.Default.Search, contentDescription = null)
                },
                trailingIcon = {
                    Icon(
                        painterResource(R.drawable.cutson_ic_close_24),
                        modifier = Modifier.clickable {
                            // Only local state is reset here; no FilteredStations intent is sent,
                            // so the view model keeps its last filter.
                            query = ""
                            expanded = false
                        },
                        contentDescription = null
                    )
                }
            )

            Spacer(modifier = Modifier.height(4.dp))

            //==========================================================================================
            //                                region Header Tab
            //==========================================================================================
            // Segmented Control 使用方法
            SegmentedStationSelector(
                modifier = Modifier,
                hotStations = selectStationState.hotStation, // 热门站点
                collectStations = selectStationState.collectionStation, // 收藏站点
                onClose = onClose
            ) {
                // Picks from the hot and collected tabs go to the same clickable callback as rows
                // in the main list.
                clickable(it)
            }

            Spacer(modifier = Modifier.height(4.dp))
            // 在 Box 内部组合列表和索引栏
            Box(modifier = Modifier.fillMaxSize()) {
                //==========================================================================================
                //                                region 站点列表
                //==========================================================================================
                // 站点列表
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState
                ) {
                    // Each group emits one header item followed by one item per station;
                    // scrollToLetter counts exactly this shape (1 + station count per group) to
                    // find a header's index.
                    groupedContacts.forEach { (letter, contactsInGroup) ->
                        // 列表头部，例如：A, B, C...
                        item {
                            AlphabetHeader(letter)
                        }
                        // 列表项：站点信息
                        items(contactsInGroup) { contact ->
                            StationItem(contact, clickable)
                        }
                    }
                }

                //==========================================================================================
                //                                region 字母索引
                //==========================================================================================
                // 将 AlphabetSideBar 叠加在列表之上，并把它的位置控制在右侧
                AlphabetSideBar(
                    letters = sideLetters,
                    selectedLetter = selectedLetter,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 8.dp),
                    scope = rememberCoroutineScope(),
                    onLetterSelected = { letter ->
                        selectedLetter = letter
                        if (!showLetterIndicator) {
                            showLetterIndicator = true
                        } // 确保指示器显示
                        scrollToLetter(letter, groupedContacts, listState, scope)
                    },
                    onSelectionEnd = { showLetterIndicator = false }
                ) // 释放时隐藏指示器

                // 将字母指示器也叠加在列表之上，按状态决定是否显示
                if (showLetterIndicator) {
                    // The large centred letter follows the current selection while a side-bar
                    // gesture is active.
                    selectedLetter?.let {
                        LetterIndicator(modifier = Modifier.align(Alignment.Center), it)
                    }
                }
            }
        }
    }

    // Full-screen spinner while the view model reports loading.
    if(selectStationState.loading){
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    }

    if(selectStationState.error.isNotEmpty()){
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Retry resends only the hot and collected station request, not GetStationList.
            OutlinedButton(onClick = {
                viewModel.processIntent(SelectStationIntent.FetchHotAndCollectStations(
                    date.upLineOrDown, date.lineUuid
                ))
            }) {
                // Shows the view model's error text with a tap-to-retry suffix appended.
                Text(selectStationState.error + ",点击重试")
            }
        }
    }

}

// 实现一些子组件
/**
 * 字母列表头
 */
@Composable
internal fun AlphabetHeader(s: String) {
    // Grey, full-width band used as the sticky-looking section title above each letter group.
    Box(
        Modifier
            .fillMaxWidth()
            .background(Color(0xFFF5F5F5))
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(s, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color(0xFF666666))
    }
}

/**
 * 站点
 */
@Composable
internal fun StationItem(station: Station, onClick: (Station) -> Unit = {}) {
    // The whole padded row is the click target, and it passes its own station to onClick.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .clickable {
                onClick(station)
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(painter = painterResource(R.drawable.custom_dynamic_map_station), contentDescription = null)


        Spacer(modifier = Modifier.width(16.dp))
        // 站点名称
        Text(station.stationName, fontSize = 16.sp, color = Color.Black)
    }
}

/**
 * 侧边栏
 */
@Composable
private fun AlphabetSideBar(
    modifier: Modifier = Modifier,
    letters: List<String>,
    selectedLetter: String?,
    scope: CoroutineScope,
    onLetterSelected: (String) -> Unit,
    onSelectionEnd: () -> Unit
) {
    // Both heights stay 0 until the first layout pass; calculateIndex receives these values, so
    // they must be measured before its result is meaningful.
    var itemHeight by remember { mutableFloatStateOf(0f) }
    var columnHeight by remember { mutableFloatStateOf(0f) }

    Box(
        modifier = modifier
            .pointerInput(letters) {
                // The pointer area includes the 16.dp top padding added later in the chain, but
                // the Column starts below it, so 16.dp is subtracted to express y in the Column's
                // coordinates. A tap selects the letter, then onSelectionEnd is launched in a
                // coroutine to hide the indicator again.
                detectTapGestures(onTap = { offset ->
                    if (letters.isEmpty()) return@detectTapGestures
                    val index =
                        calculateIndex(offset.y - 16.dp.toPx(), letters, columnHeight, itemHeight)
                    onLetterSelected(letters[index])
                    scope.launch {
                        onSelectionEnd()
                    }
                })
            }
            .pointerInput(letters) {
                // 拖动时按手指位置连续选中字母，结束时隐藏指示器
                detectVerticalDragGestures(
                    onDragEnd = { onSelectionEnd() },
                    onDragCancel = { onSelectionEnd() }
                ) { change, _ ->
                    if (letters.isEmpty()) return@detectVerticalDragGestures
                    // Called for every drag move, so each move recomputes the letter and calls
                    // onLetterSelected, which scrolls, even when the letter has not changed.
                    val index =
                        calculateIndex(change.position.y - 16.dp.toPx(), letters, columnHeight, itemHeight)
                    onLetterSelected(letters[index])
                }
            }
            .background(Color.White, shape = RoundedCornerShape(24.dp))
            .border(1.dp, Color.LightGray, RoundedCornerShape(24.dp))
            .padding(horizontal = 4.dp, vertical = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        // Records the Column's height so calculateIndex can find where the vertically centred run
        // of letters begins.
        Column(
            modifier = Modifier.onSizeChanged { size ->
                columnHeight = size.height.toFloat()
            },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            letters.forEach { letter ->
                Text(
                    text = letter,
                    modifier = Modifier
                        .onSizeChanged { size ->
                            if (itemHeight <= 0f) {
                                // Only the first positive height is kept, and it is used as the
                                // height of every letter; this works only if all letter rows
                                // measure the same.
                                itemHeight = size.height.toFloat()
                            }
                        }
                        .then(
                            if (selectedLetter == letter) Modifier.background(
                                color = MaterialTheme.colorScheme.primary,
                                shape = CircleShape
                            ) else Modifier
                        )
                        .padding(horizontal = 8.dp)
                        .wrapContentHeight(Alignment.CenterVertically),
                    color = if (selectedLetter == letter) Color.White else MaterialTheme.colorScheme.onBackground,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Maps a y offset inside the Column to a letter index, assuming the letters form one centred block
 * of equal-height rows. Example: with columnHeight 300, 10 letters and itemHeight 20, totalHeight
 * is 200 and startTop is 50; y = 95 gives relativeY 45 and index 2. Taps above or below the block
 * are clamped to the first or last letter. letters must be non-empty, or coerceIn(0, -1) throws;
 * both callers return early on an empty list.
 */
internal fun calculateIndex(
    y: Float,
    letters: List<String>,
    columnHeight: Float,
    itemHeight: Float
): Int {
    val totalHeight = letters.size * itemHeight
    val startTop = (columnHeight / 2f) - (totalHeight / 2f)
    val relativeY = y - startTop
    // If itemHeight is still 0, the division gives Infinity or NaN; Kotlin's toInt turns these
    // into Int.MAX_VALUE, Int.MIN_VALUE or 0, and the clamp below keeps the result in range.
    val index = (relativeY / itemHeight).toInt()
    return index.coerceIn(0, letters.size - 1)
}

@Composable
private fun LetterIndicator(modifier: Modifier, s: String) {
    // Fixed 80.dp translucent square, drawn over the centre of the list while a letter is being
    // chosen.
    Box(
        modifier = modifier
            .size(80.dp)
            .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(8.dp)), // 半透明黑色背景
        contentAlignment = Alignment.Center
    ) {
        Text(s, color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold) // 大号白色字体
    }
}

/**
 * 侧边栏字母定位滑动联动
 */
private fun scrollToLetter(
    letter: String,
    groupedContacts: SortedMap<String, List<Station>>,
    listState: LazyListState,
    coroutineScope: CoroutineScope
) {
    // The target index is the sum of one header plus all stations for every group before the
    // letter. Example: with A holding 3 stations and B holding 2, C's header is at (1 + 3) + (1 +
    // 2) = 7. Each call launches its own coroutine in the given scope.
    coroutineScope.launch {
        // 计算实际索引的逻辑
        var currentIndex = 0
        // 遍历 groupedContacts，包括字母头部和其下的站点数量
        for ((alphabet, contacts) in groupedContacts) {
            if (alphabet == letter) {
                // 找到目标字母，直接定位到其头部
                listState.animateScrollToItem(index = currentIndex)
                // Stops at the first match; if no key equals the letter, the loop runs out and the
                // list does not move.
                break // 退出循环
            }
            // 更新索引：当前字母的头部 + 当前字母下的所有站点
            currentIndex += (1 + contacts.size)
        }
    }
}
