/*
 * Turns a search hit into the line's basic info and opens the real-time details page for it.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.home.trip

import android.content.Context
import android.os.Bundle
import com.vellarex.customize.bus.http.bean.LineBasicInfo
import com.vellarex.customize.bus.http.bean.LineStation
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.app.CustomBusApplication
import com.vellarex.ibd.smart.model.custom.bus.modular.real.details.LineDetailsFragment

/** Opens the real-time page of a line found by a search. */
fun openLineDetailsPage(context: Context, line: LineStation) {
    // Only code, name, line type and business type are carried over from the search hit.
    val info = LineBasicInfo(line.lineCode, line.lineName, line.lineType, line.businessType)
    // Passed as Gson JSON under the key "object".
    val bundle = Bundle().apply { putString("object", CustomBusApplication.getGson().toJson(info)) }
    openFragment(context, LineDetailsFragment::class.java.name, line.lineName, bundle)
}
