package com.vellarex.ibd.base.model.bean

/** A place: a point of interest, a station or the user's own position. */
data class PoiInfo(
    var name: String? = "",
    var address: String? = "",
    var lat: Double = 0.0,
    var lng: Double = 0.0,
) {
    val adress get() = address
}
