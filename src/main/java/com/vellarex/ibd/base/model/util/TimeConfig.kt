package com.vellarex.ibd.base.model.util

object TimeConfig {
    /** The current time in millis (the device clock; no server offset is kept). */
    fun getTimeFromServer(): Long = System.currentTimeMillis()
}
