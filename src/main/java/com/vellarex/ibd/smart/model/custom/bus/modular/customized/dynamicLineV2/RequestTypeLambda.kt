/*
 * Sets the carpool title view to fixed labels by bus type: "2" gets 专车 and any other type gets 拼车.
 * Each label gets the same colour as in requestTypeFilterLambda.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2

import android.graphics.Color
import android.widget.TextView
import com.vellarex.ibd.smart.model.custom.bus.R

internal suspend fun DynamicPassengerChoseFragment.requestTypeLambda(it: String) {
    // Here the text is hard-coded rather than read from dictionary data.
    if (busType == "2") {
        requireView().findViewById<TextView>(R.id.tv_carpool).text = "专车"
        requireView().findViewById<TextView>(R.id.tv_carpool).setTextColor(Color.parseColor("#DA536B"))
    } else {
        requireView().findViewById<TextView>(R.id.tv_carpool).text = "拼车"
        requireView().findViewById<TextView>(R.id.tv_carpool).setTextColor(Color.parseColor("#353535"))
    }
}
