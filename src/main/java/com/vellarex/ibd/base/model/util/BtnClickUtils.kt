package com.vellarex.ibd.base.model.util

import android.os.SystemClock

object BtnClickUtils {
    private const val WINDOW_MS = 500L
    private var lastClick = -WINDOW_MS

    /** True for a click that comes within [WINDOW_MS] of the last accepted one. */
    fun isFastDoubleClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now >= lastClick && now - lastClick < WINDOW_MS) return true
        lastClick = now
        return false
    }
}
