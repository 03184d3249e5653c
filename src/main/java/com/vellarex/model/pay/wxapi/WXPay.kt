package com.vellarex.model.pay.wxapi

import android.content.Context
import com.vellarex.customize.bus.http.bean.WXPayResponse
import com.vellarex.ibd.base.model.util.ToastUtil

/**
 * Hands a WeChat pay order to the WeChat app. No WeChat app is installed here, so, as then, nothing is sent
 * and no WxPayResult comes back: the user is told and may pick another channel.
 */
object WXPay {
    fun pay(context: Context, order: WXPayResponse) {
        ToastUtil.showLongToast(context, "您还未安装微信客户端")
    }
}
