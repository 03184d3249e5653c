/*
 * Stores favourite lines as a JSON list under "collection_line". Two entries count as the same
 * line when both lineCode and dirctionType match.
 */
package com.vellarex.ibd.smart.model.custom.bus.dao

import com.vellarex.customize.bus.http.bean.LineBasicInfo
import com.vellarex.ibd.base.model.cache.addToJsonList
import com.vellarex.ibd.base.model.cache.readJsonList
import com.vellarex.ibd.base.model.cache.writeJsonList

/** Favourite lines (one per line and direction, with the station chosen when saved). */
object CollectionLineCache {
    private const val KEY = "collection_line"

    private fun LineBasicInfo.same(other: LineBasicInfo) = lineCode == other.lineCode && dirctionType == other.dirctionType

    fun getCollections(): List<LineBasicInfo> = readJsonList(KEY)

    fun findCache(line: LineBasicInfo): LineBasicInfo? = readJsonList<LineBasicInfo>(KEY).firstOrNull { it.same(line) }

    fun saveCollection(line: LineBasicInfo) {
        // Deleting the matching entry first makes a re-save replace the old one, for example with
        // a new station, instead of adding a duplicate.
        deleteCollection(line)
        addToJsonList(KEY, line, Int.MAX_VALUE)
    }

    fun deleteCollection(line: LineBasicInfo) = writeJsonList(KEY, readJsonList<LineBasicInfo>(KEY).filterNot { it.same(line) })
}
