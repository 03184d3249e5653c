package com.vellarex.user.app

import com.vellarex.user.service.ModifyPassengerService
import com.vellarex.user.service.VerificationCodeService

/** The user module's services, made once at app start (TravelApplication calls onCreate). */
object UserApplication {
    private val verificationCodeService = VerificationCodeService()
    private val modifyPassengerService = ModifyPassengerService()

    /** Makes the services: from here ModifyPassengerService relays every ModifyPassengerInfoEvent. */
    fun onCreate() = Unit

    fun getVerificationCodeService() = verificationCodeService

    fun getModifyPassengerService() = modifyPassengerService
}
