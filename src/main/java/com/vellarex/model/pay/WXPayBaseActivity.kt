package com.vellarex.model.pay

import android.app.Activity
import android.os.Bundle
import com.vellarex.ibd.base.model.event.WxAuthResult
import com.vellarex.ibd.base.model.event.WxPayResult
import org.greenrobot.eventbus.EventBus

/**
 * WeChat's callback page (its package's wxapi.WXEntryActivity / WXPayEntryActivity): WeChat starts it with its answer,
 * which goes to the app as an event: a sign-in answer (extra "code", the auth code) as WxAuthResult, a payment answer
 * (extra "errCode": 0 paid, -1 failed, -2 cancelled) as WxPayResult. Then it closes.
 */
open class WXPayBaseActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val code = intent.getStringExtra("code")
        EventBus.getDefault().post(if (code != null) WxAuthResult(code) else WxPayResult(intent.getIntExtra("errCode", -1)))
        finish()
    }
}
