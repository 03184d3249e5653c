/*
 * Request body carrying the caller's coordinates as strings for the nearby-bike POST in
 * XiAnService.
 */
package com.vellarex.xian.intelligence.travel.http

data class BikeNearByRequest(
    /**
     * 纬度
     */
    val latitude:String,

    /**
     * 经度
     */
    val longitude:String,

)
