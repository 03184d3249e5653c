package com.vellarex.ibd.smart.model.custom.bus.util

import com.vellarex.customize.bus.http.bean.Station

/** The stations one may board at (model 1) or leave at (model 2): upOrDown "1" boarding only, "2" alighting only. */
fun getUpOrDownStationList(model: Int, list: List<Station>): List<Station> =
    list.filter { it.upOrDown != if (model == 1) "2" else "1" }

/** Metres as "800米" or "12.5公里". */
fun getFriendlyLength(metres: Int): String =
    if (metres < 1000) "${metres}米" else "${"%.1f".format(metres / 1000.0).removeSuffix(".0")}公里"

/** Minutes as "45分钟" or "1小时20分钟". */
fun getFriendlyTime(minutes: Int): String =
    if (minutes < 60) "${minutes}分钟" else "${minutes / 60}小时" + if (minutes % 60 > 0) "${minutes % 60}分钟" else ""
