package com.vellarex.user.account

import com.vellarex.customize.bus.http.bean.ResultBean

/** Alipay sign-in is not rebuilt here: with no Alipay app to confirm the auth info, no open id comes back. */
fun alipayOpenId(authInfo: ResultBean<String>): String? = null
