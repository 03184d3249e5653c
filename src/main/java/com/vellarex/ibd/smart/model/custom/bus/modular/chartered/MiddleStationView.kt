package com.vellarex.ibd.smart.model.custom.bus.modular.chartered

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.vellarex.ibd.base.model.bean.PoiInfo

/** A middle stop of a chartered trip; a tap removes it (its page's listener). */
class MiddleStationView(context: Context) : AppCompatTextView(context) {
    lateinit var middleStationInfo: PoiInfo
        private set

    fun setStationInfo(info: PoiInfo) {
        middleStationInfo = info
        text = "途经：${info.name}  ✕"
        setPadding(24, 16, 24, 16)
    }
}
