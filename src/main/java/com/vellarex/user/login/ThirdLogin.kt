package com.vellarex.user.login

import androidx.fragment.app.Fragment
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.ThirdLoginRequest
import com.vellarex.customize.bus.http.http.getUserApiService
import com.vellarex.ibd.base.model.event.WxAuthResult

suspend fun thirdLoginResponse(request: ThirdLoginRequest) = getUserApiService().thirdLogin(request)

suspend fun aliAuthResponse() = getUserApiService().aliAuth()

/** WeChat's token answer for an auth code. */
class WxAccessToken(val openid: String?)

/** WeChat sign-in is not rebuilt here (no WeChat app, no WeChat server): no auth code turns into an open id. */
fun wxAuthResultResponse(result: WxAuthResult): WxAccessToken? = null

/** Alipay sign-in is not rebuilt here: with no Alipay app to confirm the auth info, no open id comes back. */
fun alipayOpenId(fragment: Fragment, authInfo: ResultBean<String>): String? = null
