/*
 * Keeps picked places as one JSON list of PoiInfo under the key "poi_history", reading, adding and
 * removing through the cache module's list helpers.
 */
package com.vellarex.ibd.base.model.poi.dao

import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.cache.addToJsonList
import com.vellarex.ibd.base.model.cache.readJsonList
import com.vellarex.ibd.base.model.cache.removeFromJsonList

/** Places picked before, newest first. */
object PoiDao {
    private const val KEY = "poi_history"

    fun getPoiHistory(): List<PoiInfo> = readJsonList(KEY)

    fun savePoiHistory(poi: PoiInfo) = addToJsonList(KEY, poi)

    fun deleteItem(poi: PoiInfo) = removeFromJsonList(KEY, poi)
}
