/*
 * Shows a long toast; a null context or a null or empty message shows nothing.
 */
package com.vellarex.ibd.base.model.util

import android.content.Context
import android.widget.Toast

object ToastUtil {
    fun showLongToast(context: Context?, msg: String?) {
        if (context != null && !msg.isNullOrEmpty()) Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }
}
