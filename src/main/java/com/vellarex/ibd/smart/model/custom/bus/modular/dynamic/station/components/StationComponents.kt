/*
 * Provides two Compose pieces for choosing a station. One is a search field that lists suggestions
 * below it while expanded. The other is a tabbed chip row that switches between hot and collected
 * stations. The caller owns the query, the suggestions, the expansion and what a pick does; only
 * the selected tab is kept here.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellarex.customize.bus.http.bean.Station

/** A search field; while [expanded] its [suggestions] list under it. */
@Composable
fun StationSearchBar(
    query: String, onQueryChange: (String) -> Unit, onSearch: (String) -> Unit, suggestions: List<Station>,
    onSuggestionSelected: (Station) -> Unit, expanded: Boolean, onExpandedChange: (Boolean) -> Unit,
    leadingIcon: @Composable () -> Unit, trailingIcon: @Composable () -> Unit
) = Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
    // Each edit is passed up and expands the list only for non-empty text, so clearing the field
    // hides the suggestions. The field displays query, so the caller must store the new value for
    // typing to show.
    OutlinedTextField(
        value = query, onValueChange = { onQueryChange(it); onExpandedChange(it.isNotEmpty()) }, singleLine = true,
        placeholder = { Text("搜索站点") }, leadingIcon = leadingIcon, trailingIcon = trailingIcon, modifier = Modifier.fillMaxWidth()
    )
    // Suggestions are plain rows in the column, all composed at once.
    if (expanded) suggestions.forEach {
        // Collapses the list first, then reports the pick.
        Text(it.stationName, Modifier.fillMaxWidth().clickable { onExpandedChange(false); onSuggestionSelected(it) }.padding(12.dp))
    }
}

/** Tabs 热门站点 / 收藏站点 with their stations as chips. */
@Composable
fun SegmentedStationSelector(
    modifier: Modifier, hotStations: List<Station>, collectStations: List<Station>, onClose: () -> Unit, onSelect: (Station) -> Unit
) = Column(modifier.fillMaxWidth()) {
    // 0 means hot and 1 means collected. It is held by remember, so it resets to hot when the
    // selector leaves composition.
    var tab by remember { mutableIntStateOf(0) }
    Row {
        // The weight leaves the close button at its natural width.
        TabRow(selectedTabIndex = tab, modifier = Modifier.weight(1f)) {
            listOf("热门站点", "收藏站点").forEachIndexed { i, title -> Tab(selected = tab == i, onClick = { tab = i }, text = { Text(title) }) }
        }
        TextButton(onClick = onClose) { Text("关闭") }
    }
    val list = if (tab == 0) hotStations else collectStations
    // The message appears above an empty chip row.
    if (list.isEmpty()) Text("暂无站点", Modifier.padding(12.dp))
    // A chip tap only reports the station; closing is left to onClose.
    LazyRow { items(list) { SuggestionChip(onClick = { onSelect(it) }, label = { Text(it.stationName) }, modifier = Modifier.padding(4.dp)) } }
}
