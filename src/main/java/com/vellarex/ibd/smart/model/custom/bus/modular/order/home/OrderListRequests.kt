package com.vellarex.ibd.smart.model.custom.bus.modular.order.home

import com.vellarex.customize.bus.http.bean.DataDictionaryRequest
import com.vellarex.customize.bus.http.http.getOrderApiService

suspend fun requestDictionaryBlock(code: String) = getOrderApiService().dictionary(DataDictionaryRequest(code))

/** Customer-service phones by order type (value = orderType or "*", remark = phone): dictionary "KFDH". */
suspend fun requestCustomerServicePhoneBlock() = requestDictionaryBlock("KFDH")
