package com.vellarex.ibd.base.model.event

/** The user signed in or out (or a page asks to re-check the login). */
data class UserLoginChangedEvent(val status: Int)
