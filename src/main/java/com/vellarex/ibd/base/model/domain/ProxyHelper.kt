package com.vellarex.ibd.base.model.domain

import com.vellarex.ibd.smart.model.custom.bus.dao.KeyWordLibraryDb

/** Services the other modules lend the base. */
object ProxyHelper {
    fun getKeywordService() = KeywordService

    /** The keyword library (KeyWordLibraryDb): type "0" lines, "1" stations. */
    object KeywordService {
        /** Every name of that type, on the main thread; [callback] gets the type and the names. */
        fun searchLineKeyWord(type: String, callback: (String, List<String>?) -> Unit) =
            KeyWordLibraryDb.query("type = ?", arrayOf(type)) { list -> callback(type, list.map { it.name }.distinct()) }
    }
}
