/*
 * Sets the carpool title view from dictionary entries by bus type. Type "2" takes the remark of
 * the first FlexibleSpecialTitle entry; any other type takes the FlexiblePoolTitle entry.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2

import android.graphics.Color
import android.widget.TextView
import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.ibd.smart.model.custom.bus.R

internal suspend fun DynamicPassengerChoseFragment.requestTypeFilterLambda(it: List<DictionaryInfo>, it1: String) {
    if (busType == "2") {
        // If no entry matches, the view keeps its previous text, but the colour below is still
        // set.
        it.firstOrNull{it.value == "FlexibleSpecialTitle"}?.let {
            requireView().findViewById<TextView>(R.id.tv_carpool).text = it.remark
        }
        requireView().findViewById<TextView>(R.id.tv_carpool).setTextColor(Color.parseColor("#DA536B"))
    } else {
        it.firstOrNull{it.value == "FlexiblePoolTitle"}?.let {
            requireView().findViewById<TextView>(R.id.tv_carpool).text = it.remark
        }
        requireView().findViewById<TextView>(R.id.tv_carpool).setTextColor(Color.parseColor("#353535"))
    }
}
