/*
 * Gives a Station its map position as a read-only property.
 */
package com.vellarex.customize.bus.http.bean

val Station.latLng get() = getLatLng()
