package com.vellarex.ibd.smart.model.custom.bus.event

enum class RefreshStatus { FINISH }

/** A nearby-station page finished refreshing; tag names the refresh that asked for it ("" = its own). */
class RefreshStatusEvent(val status: RefreshStatus, val tag: String)

/** Asks the nearby-station lists to reload; tag names the page that asks. */
class RefreshNearByDate(val code: Int, val tag: String)
