/*
 * Wraps the dynamic-bus service calls of the line page; each returns the raw response for the
 * caller to check.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.autonomy

import com.vellarex.customize.bus.http.bean.LineUuidRequest
import com.vellarex.customize.bus.http.http.getDynamicBusService

/** Requests of the line page (V1); run inside safeRequest. */
internal suspend fun fetchLineDetails(qrcodeUuid: String) = getDynamicBusService().lineByQrcode(mapOf("qrcodeUuid" to qrcodeUuid))

internal suspend fun requestCurrentTrips(page: DynamicLineDetailsFragment) =
    getDynamicBusService().journey(LineUuidRequest(page.lineDetails?.lineUuid.orEmpty()))

internal suspend fun fetchBusPosition(lineUuid: String) = getDynamicBusService().busPosition(LineUuidRequest(lineUuid))
