/*
 * Extension properties turn the string coordinates of bike stations and hot points into map LatLng
 * values.
 */
package com.vellarex.xian.intelligence.travel.http

import com.amap.api.maps.model.LatLng
import com.vellarex.customize.bus.http.bean.HotPointResponse
import com.vellarex.ibd.base.model.util.toDoubleSafely

val BikeStation.latLng
    get() = LatLng(lat.toDoubleSafely(), lng.toDoubleSafely())

val HotPointResponse.latLng
    get() = LatLng(lat.toDoubleSafely(), lng.toDoubleSafely())
/**
 * JvmName lets Java callers reach each getter as latLngOf, with the receiver type telling the two
 * overloads apart.
 */
@JvmName("latLngOf") fun BikeStation.getLatLng() = latLng
@JvmName("latLngOf") fun HotPointResponse.getLatLng() = latLng
