/*
 * Defines two row types for the search screen, each a TwoLineDelegate supplying a title and a
 * subtitle. Both post the tapped item to the default EventBus, so whichever subscriber handles
 * SearchKeyWordLibrary or SearchAllResult events reacts to the tap.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.search

import com.vellarex.customize.bus.http.bean.SearchAllResult
import com.vellarex.ibd.smart.model.custom.bus.dao.SearchKeyWordLibrary
import com.vellarex.ibd.smart.model.custom.bus.modular.real.TwoLineDelegate
import org.greenrobot.eventbus.EventBus

/** A keyword (line, station or searched text); a tap posts it. */
class KeyWordAdapter : TwoLineDelegate<SearchKeyWordLibrary>() {
    init {
        setOnItemClick { data, _ -> EventBus.getDefault().post(data) }
    }

    override fun title(item: SearchKeyWordLibrary) = item.name

    /**
     * Type "0" is labelled as a line and "1" as a station. Any other type gets the search-history
     * label.
     */
    override fun subtitle(item: SearchKeyWordLibrary) = when (item.type) {
        "0" -> "线路"
        "1" -> "站点"
        else -> "搜索记录"
    }
}

/** A search result or a section title; a tap posts it. */
class SearchAdapter : TwoLineDelegate<SearchAllResult>() {
    init {
        setOnItemClick { data, _ -> EventBus.getDefault().post(data) }
    }

    /**
     * searchType "1" reads the line, "2" the station and "3" the POI. Any other type uses the
     * plain title. A missing nested object yields an empty title.
     */
    override fun title(item: SearchAllResult) = when (item.searchType) {
        "1" -> item.line?.lineName ?: ""
        "2" -> item.station?.stationName ?: ""
        "3" -> item.poi?.name ?: ""
        else -> item.title
    }

    override fun subtitle(item: SearchAllResult) = when (item.searchType) {
        "1" -> "${item.line?.startStation} → ${item.line?.endStation}"
        "2" -> "公交站点"
        "3" -> item.poi?.address ?: ""
        else -> ""
    }
}
