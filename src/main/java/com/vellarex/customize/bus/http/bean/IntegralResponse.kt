/*
 * The user's total points as text, defaulting to empty.
 */
package com.vellarex.customize.bus.http.bean

data class IntegralResponse(val totalPoint: String = "")
