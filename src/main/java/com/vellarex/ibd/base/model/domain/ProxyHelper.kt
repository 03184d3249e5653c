package com.vellarex.ibd.base.model.domain

import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getRealTimeBusService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** Services the other modules lend the base. */
object ProxyHelper {
    fun getKeywordService() = KeywordService

    /** The backend's keyword library: type "0" lines, "1" stations. */
    object KeywordService {
        /** Every name of that type (null when the backend fails), on the main thread; [callback] gets the type and the names. */
        fun searchLineKeyWord(type: String, callback: (String, List<String>?) -> Unit) {
            MainScope().launch {
                val names = safeRequest { getRealTimeBusService().keyWordLibrary() }.data?.filter { it.type == type }?.map { it.name }
                callback(type, names?.distinct())
            }
        }
    }
}
