/*
 * Request body that identifies one bus line by business type, direction, line code and line type.
 */
package com.vellarex.customize.bus.http.bean

data class LineBasicInfoReq(
    /**自定义公共线路、自定义公共产品，”CUSTOM_BUS“*/
    val businessType: String,
    /**线路方向，正向：UP；反向：DOWN*/
    val dirctionType: String,
    /**路线编码*/
    val lineCode: String,
    /**线路类型，公交线路：PUBLIC；班线：SHIFTLINE*/
    val lineType: String
)
