package com.vellarex.ibd.base.model.event

/** The user's position was located again. */
class RefreshLocation(val code: Int = 0)
