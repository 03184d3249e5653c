package com.vellarex.model.pay.auth

import android.content.Context
import com.vellarex.ibd.base.model.util.ToastUtil

/** WeChat sign-in is not rebuilt here: it ends as it does on a phone without WeChat. */
object WxAuthUtil {
    fun openWxAuth(context: Context) = ToastUtil.showLongToast(context, "您还未安装微信客户端")
}
