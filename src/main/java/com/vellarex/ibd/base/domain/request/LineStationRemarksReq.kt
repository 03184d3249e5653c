/*
 * Holds four string fields for a line station remarks request.
 */
package com.vellarex.ibd.base.domain.request

data class LineStationRemarksReq(val businessType: String, val direction: String, val lineCode: String, val lineType: String)
