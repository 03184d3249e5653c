package com.vellarex.customize.bus.http.config

import java.security.MessageDigest

/**
 * The "digit" header: a SHA-256 of the app code and the time stamp, and for the SMS-code request
 * also of the phone number that the code goes to.
 */
object DigitExecute {
    private var phoneNumber = ""

    fun setPhoneNumber(phone: String) {
        phoneNumber = phone
    }

    fun getApiMsgAddress(): String = "api/user/smsCode"

    fun getDigitHeader(timestamp: String): Map<String, String> = mapOf("digit" to sha256(APP_CODE + timestamp))

    fun getMsgDigitHeader(timestamp: String): Map<String, String> = mapOf("digit" to sha256(APP_CODE + phoneNumber + timestamp))

    private fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
