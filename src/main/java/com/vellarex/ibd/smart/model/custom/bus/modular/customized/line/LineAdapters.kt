/*
 * Three TextRowDelegates that share one row format and split DynamicCarLinesResponse by lineType:
 * the recruit code, the dynamic code, and everything else as fixed. Fixed and recruit lines open
 * SelectStationFragment with the whole line as JSON. Dynamic lines open the V3 detail page by
 * class name with only the line uuid. Every tap passes a fast-double-click guard first.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.line

import android.content.Context
import android.os.Bundle
import com.vellarex.customize.bus.http.bean.DynamicCarLinesResponse
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.TextRowDelegate
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.station.SelectStationFragment

/**
 * These lineType codes are what the three isForViewType checks compare against.
 */
private const val RECRUIT = "1100"
private const val DYNAMIC = "3100"

/**
 * Two lines of row text: name and state, then stations and first-to-last bus times. Fixed lines
 * pass "", which leaves just the trailing spaces.
 */
private fun DynamicCarLinesResponse.show(state: String) = "$lineName  $state\n$startStation → $endStation    $upFirstBusTime-$upLastBusTime"

/** Opens the line's station page (boarding, alighting, then its tickets or the sign-up). */
private fun openLine(context: Context, line: DynamicCarLinesResponse) {
    if (BtnClickUtils.isFastDoubleClick()) return
    // SelectStationFragment receives the full line serialised under the key LineBaseInfo.
    openFragment(context, SelectStationFragment::class.java.name, line.lineName,
        Bundle().apply { putString("LineBaseInfo", BaseModelApplication.getGson().toJson(line)) })
}

/** Fixed commuter lines. */
class FixedLineAdapter : TextRowDelegate<DynamicCarLinesResponse>({ it.show("") }, { line, _, view -> openLine(view.context, line) }) {
    // Any other lineType, including null, falls to this delegate.
    override fun isForViewType(item: Any?, position: Int) = item is DynamicCarLinesResponse && item.lineType != RECRUIT && item.lineType != DYNAMIC
}

/** Lines still recruiting passengers: their page takes sign-ups. */
class RecruitAdapter : TextRowDelegate<DynamicCarLinesResponse>({ it.show("招募中") }, { line, _, view -> openLine(view.context, line) }) {
    override fun isForViewType(item: Any?, position: Int) = item is DynamicCarLinesResponse && item.lineType == RECRUIT
}

/** On-demand lines: their page is the dynamic line page. */
class DynamicLineInfoAdapter : TextRowDelegate<DynamicCarLinesResponse>({ it.show("按需响应") }, { line, _, view ->
    if (!BtnClickUtils.isFastDoubleClick()) openFragment(view.context,
        "com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV3.DynamicLineDetailsV3Fragment", line.lineName,
        Bundle().apply { putString("currentLineId", line.lineUuid) })
}) {
    override fun isForViewType(item: Any?, position: Int) = item is DynamicCarLinesResponse && item.lineType == DYNAMIC
}
