/*
 * Object wrapper that lets callers reach the top-level distance function through GpsUtils.
 */
package com.vellarex.ibd.base.model.util

object GpsUtils {
    /** Distance in metres. */
    fun getDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double =
        com.vellarex.ibd.base.model.util.getDistance(lat1, lng1, lat2, lng2)
}
