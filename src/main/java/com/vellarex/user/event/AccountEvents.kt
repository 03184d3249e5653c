package com.vellarex.user.event

import com.vellarex.customize.bus.http.bean.PassengerInfoResponse
import com.vellarex.ibd.base.model.bean.UserInfo

/** The SMS-code countdown: seconds left, -1 when it ends. */
data class VerificationCodeTime(val millisUntilFinished: Long)

data class LoginSuccess(val userInfo: UserInfo)

/** A passenger row was tapped. */
data class PassengerChoseEvent(val passenger: PassengerInfoResponse)
