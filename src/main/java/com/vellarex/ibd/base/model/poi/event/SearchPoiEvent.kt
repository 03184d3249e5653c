package com.vellarex.ibd.base.model.poi.event

import com.vellarex.ibd.base.model.bean.PoiInfo

/** A place picked in a place picker; type is the posMode the picker was opened with. */
data class SearchPoiEvent(val type: Int, val poiInfo: PoiInfo)
