package com.vellarex.ibd.smart.model.custom.bus.modular.customized.xian

import android.os.Bundle
import com.vellarex.customize.bus.http.bean.DynamicCarLinesResponse
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.TextRowDelegate
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.outline.OutlineInfoFragment

/** Pre-sale lines; a tap opens the line's overview (map, stations, buses). */
class LineInfoXiAnStyleAdapter : TextRowDelegate<DynamicCarLinesResponse>(
    { "${it.lineName}  预售\n${it.startStation} → ${it.endStation}    ${it.upFirstBusTime}-${it.upLastBusTime}" },
    { line, _, view ->
        if (!BtnClickUtils.isFastDoubleClick()) openFragment(view.context, OutlineInfoFragment::class.java.name, line.lineName,
            Bundle().apply { putString("LineBaseInfo", BaseModelApplication.getGson().toJson(line)) })
    })
