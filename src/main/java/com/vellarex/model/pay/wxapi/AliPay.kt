package com.vellarex.model.pay.wxapi

import android.app.Activity
import android.os.Handler
import android.os.Looper

/**
 * Pays an Alipay order string in the Alipay app. This build has neither the Alipay SDK nor the app, so the
 * payment fails as it does with no app installed: resultStatus 4000, reported on the main thread, nothing charged.
 */
object AliPay {
    private const val RESULT_FAILED = 4000

    fun pay(activity: Activity, orderInfo: String, listener: AliPayListener) {
        Handler(Looper.getMainLooper()).post { listener.payResult(RESULT_FAILED) }
    }
}
