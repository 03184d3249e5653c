package com.vellarex.ibd.smart.model.custom.bus.dao

import com.vellarex.ibd.base.model.util.PreferencesUtils
import com.vellarex.ibd.smart.model.custom.bus.app.CustomBusApplication

/** Line details (JSON) by "lineCode:md5:direction", so a line is fetched again only when it changes. */
object RealBusLineCache {
    fun getLineInfo(key: String): String = PreferencesUtils.getString(CustomBusApplication.getContext(), "line_info:$key")

    fun setLineInfo(key: String, json: String) = PreferencesUtils.putString(CustomBusApplication.getContext(), "line_info:$key", json)
}
