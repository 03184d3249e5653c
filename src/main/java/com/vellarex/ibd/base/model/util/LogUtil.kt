/*
 * Writes info and debug log lines, using the tag LogUtil when none is given; null messages print
 * as "null".
 */
package com.vellarex.ibd.base.model.util

import android.util.Log

object LogUtil {
    private const val TAG = "LogUtil"

    fun i(msg: Any?) = i(TAG, msg.toString())

    fun i(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }

    fun d(msg: Any?) = d(TAG, msg.toString())

    fun d(tag: String, msg: String?) {
        Log.d(tag, msg.toString())
    }
}
