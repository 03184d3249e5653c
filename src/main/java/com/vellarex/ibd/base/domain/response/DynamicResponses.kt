package com.vellarex.ibd.base.domain.response

/** A flexible price in yuan: totalPrice before, discountPrice off, realPrice to pay. */
data class FlexibilityCalculatePrice(val totalPrice: String? = null, val discountPrice: String? = null, val realPrice: String? = null)

/** A published tab's lines in groups; each line with its operating areas (lngLat "lng,lat;..."). */
data class LinesByPublishTabNameResp(val groupName: String = "", val groupLines: List<GroupLine> = emptyList()) {
    data class GroupLine(val lineInfo: LineInfo = LineInfo(), val dispatchAreaList: List<Area> = emptyList()) {
        /** runningMode "1": the line runs on its stations (a polyline), else inside its areas (polygons). */
        data class LineInfo(val lineUuid: String = "", val lineName: String = "", val runningMode: String = "")
        data class Area(val dispatchAreaUuid: String = "", val lngLat: String = "")
    }
}

/** A station the riders of a line board at most. */
data class HotStation(val lineStationUuid: String = "")
