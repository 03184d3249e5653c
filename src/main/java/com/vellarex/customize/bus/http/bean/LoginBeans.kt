package com.vellarex.customize.bus.http.bean

import com.vellarex.ibd.base.model.bean.UserInfo

/** Sign-in requests: phones and passwords travel AES-encrypted (AESUtils), SMS codes as typed. */
data class MessageMsmBean(val type: String, val phone: String)

data class MessageMsm(val expireSeconds: Long)

data class UserPhoneLoginBean(val phone: String, val password: String)

data class UserCodeLoginBean(val phone: String, val code: String)

data class RegisterAccountBean(
    val phone: String, val password: String, val code: String, val thirdChannelType: String = "", val thirdOpenId: String = ""
)

data class RetrievePasswordBean(val password: String, val code: String, val phone: String)

data class ThirdLoginRequest(val thirdChannelType: String, val thirdOpenId: String)

/** isRegister "0": signed in as userInfo; "1": the account must bind a phone first. */
class ThirdLoginResponse(private val isRegister: String, val userInfo: UserInfo?) {
    fun isRegister() = isRegister
}
