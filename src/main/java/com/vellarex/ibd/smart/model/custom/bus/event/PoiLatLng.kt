/*
 * Property form of getLatLng, building a new LatLng on each read.
 */
package com.vellarex.ibd.smart.model.custom.bus.event

import com.vellarex.ibd.base.model.bean.PoiInfo

val PoiInfo.latLng get() = getLatLng()
