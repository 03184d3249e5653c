package com.vellarex.ibd.base.model.event

/** Posted when the backend refuses the stored token. */
class LoginInvalidEvent
