/*
 * Top-level constants for city codes, a radius value, a request id and a map center, shared across
 * the app.
 */
package com.vellarex.xian.intelligence.travel.config

const val headerCode: String = "610100"

const val radius: Int = 50000

const val cityCode = "029"

const val cityName = "西安市"

const val requestIds = "YOUR_REQUEST_ID"

/**
 * 西安市中心地址
 * */
val cityCenter = doubleArrayOf(34.259483, 108.946998)

/**
 * 高德地图使用到的行政编码
 * */
const val adCode = ""
