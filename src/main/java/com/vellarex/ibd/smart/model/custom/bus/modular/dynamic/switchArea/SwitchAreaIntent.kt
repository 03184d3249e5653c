package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.switchArea

import com.vellarex.customize.bus.http.http.getDynamicBusService
import com.vellarex.ibd.base.domain.request.LinesByPublishTabNameReq

sealed class SwitchAreaIntent {
    class GetOperationArea(val pageName: String) : SwitchAreaIntent()
}

/** The lines published under the page, with their areas. */
internal suspend fun OperationAreaRequest(req: LinesByPublishTabNameReq) = getDynamicBusService().operationArea(req)
