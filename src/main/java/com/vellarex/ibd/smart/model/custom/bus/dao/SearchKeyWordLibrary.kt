package com.vellarex.ibd.smart.model.custom.bus.dao

/** A searchable name: type "0" a line (key = line code), "1" a station (key = station id, lat/lng); also an EventBus event. */
data class SearchKeyWordLibrary(
    var key: String = "",
    var name: String = "",
    var type: String = "",
    var businessType: String = "",
    var lineType: String = "",
    var lat: String = "",
    var lng: String = ""
)
