/*
 * Creates the XiAnService Retrofit proxy once, when the file is first loaded, and holds the
 * nearby-bike endpoint path.
 */
package com.vellarex.xian.intelligence.travel.http

import com.vellarex.customize.bus.http.http.getRetrofit
import retrofit2.create

val xiAnService = getRetrofit().create<XiAnService>()
@JvmName("xiAnServiceOf") fun getXiAnService() = xiAnService


const val BIKE_NEARBY = "/api/realbus/notAuthor/search/v1/bicycles"
