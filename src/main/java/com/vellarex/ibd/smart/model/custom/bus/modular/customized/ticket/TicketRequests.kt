package com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket

import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.orderInfoRequest as orderInfo

/** The order the page placed (its orderUuid), to see whether it is paid. */
suspend fun orderInfoRequest(page: BusLineStationPayFragment) = orderInfo(page.orderUuid)
