package com.vellarex.user.event

/** Posted when the account signed out (logout, deleted account, new password): account pages close. */
data class ExitLogin(val isExit: Boolean)
