/*
 * One station entry from the nearby-bike response; every field, counts and coordinates included,
 * is a string, and the latLng extension parses lat and lng for the map.
 */
package com.vellarex.xian.intelligence.travel.http

data class BikeStation(
    /**
     * 站点地址
     */
    val address:String,

    /**
     * 剩余车辆数量
     */
    val freeCount:String,

    /**
     * 纬度
     */
    val lat:String,

    /**
     * 经度
     */
    val lng:String,

    /**
     * 站点名称
     */
    val name:String,

    /**
     * 站点编码
     */
    val stationNo:String,

    /**
     * 车桩数量
     */
    val totalCount:String,

    /**
     * 车桩类型
     */
    val type:String
)
