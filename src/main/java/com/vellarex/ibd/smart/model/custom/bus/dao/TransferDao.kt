/*
 * Keeps trips searched on the transfer page as a JSON list under "transfer_history". deleteItem
 * removes one entry through removeFromJsonList, and clearHistory writes an empty list.
 */
package com.vellarex.ibd.smart.model.custom.bus.dao

import com.vellarex.ibd.base.model.cache.addToJsonList
import com.vellarex.ibd.base.model.cache.readJsonList
import com.vellarex.ibd.base.model.cache.removeFromJsonList
import com.vellarex.ibd.base.model.cache.writeJsonList
import com.vellarex.ibd.smart.model.custom.bus.event.TransferInfo

/** Trips searched on the transfer page, newest first. */
object TransferDao {
    private const val KEY = "transfer_history"

    fun geTransferHistory(): List<TransferInfo> = readJsonList(KEY)

    fun saveTransferHistory(info: TransferInfo) = addToJsonList(KEY, info)

    fun deleteItem(info: TransferInfo) = removeFromJsonList(KEY, info)

    fun clearHistory() = writeJsonList(KEY, emptyList())
}
