package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.poi

import com.vellarex.ibd.base.model.bean.PoiInfo

/** A place picked on the search page opened by the page whose toString() is [tag]. */
class DynamicPoiEvent(val tag: String, val poiInfo: PoiInfo)

/** Centre the line page's map on the user. */
class SwitchCurrentPosition

/** The shift [shiftId] was picked: show the stations of direction [type] for it. */
class SwitchUpAndDown(val type: Int, val shiftId: String)
