package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2

import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getDynamicBusService

/** Where the dynamic line pages look up the lines of a page name. */
class DynamicLineDetailsRepository {
    /** The lines published under [pageName]; none when the request fails. */
    suspend fun getLineIds(pageName: String): List<String> =
        safeRequest { getDynamicBusService().lineIds(mapOf("pageName" to pageName)) }.data.orEmpty()
}
