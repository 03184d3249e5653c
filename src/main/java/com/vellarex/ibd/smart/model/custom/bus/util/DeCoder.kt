package com.vellarex.ibd.smart.model.custom.bus.util

import android.util.Base64

/**
 * Reads the bus fields as the backend sends them: the stop seq in hexadecimal, the plate number in
 * Base64 and coordinates in millionths of a degree.
 */
object DeCoder {
    fun decodeBusSeq(seq: String): Int = seq.trim().toIntOrNull(16) ?: 0

    fun decodeBusNum(busNum: String): String =
        try {
            String(Base64.decode(busNum, Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            busNum
        }

    fun decodeLatLng(value: Double): Double = value / 1_000_000
}
