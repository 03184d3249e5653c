/*
 * Gives any Context a long toast through ToastUtil, passing msg on unchanged.
 */
package com.vellarex.ibd.smart.model.xian.iccard.face

import android.content.Context
import com.vellarex.ibd.base.model.util.ToastUtil

internal fun Context.showLongToast(msg: String?) = ToastUtil.showLongToast(this, msg)
