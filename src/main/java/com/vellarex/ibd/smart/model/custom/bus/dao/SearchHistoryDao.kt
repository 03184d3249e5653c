/*
 * Stores searched keywords as a JSON list under "search_history". Clearing writes an empty list
 * rather than removing the key.
 */
package com.vellarex.ibd.smart.model.custom.bus.dao

import com.vellarex.ibd.base.model.cache.addToJsonList
import com.vellarex.ibd.base.model.cache.readJsonList
import com.vellarex.ibd.base.model.cache.writeJsonList

/** Keywords searched on the search page, newest first. */
object SearchHistoryDao {
    private const val KEY = "search_history"

    fun getHistory(): List<SearchKeyWordLibrary> = readJsonList(KEY)

    fun savePoiHistory(keyWord: SearchKeyWordLibrary) = addToJsonList(KEY, keyWord)

    fun clearHistory() = writeJsonList(KEY, emptyList())
}
