package com.vellarex.ibd.base.model.event

/** WeChat's answer to a sign-in request: the auth code to hand to the backend. */
data class WxAuthResult(val code: String)
