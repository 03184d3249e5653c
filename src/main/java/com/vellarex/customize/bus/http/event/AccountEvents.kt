package com.vellarex.customize.bus.http.event

import com.vellarex.customize.bus.http.bean.ModifyPassengerInfo

/** Posted after a sign-in: the tab the app should show. */
data class NavigateEvent(val index: Int)

/** Asks ModifyPassengerService to save a passenger's changes. */
data class ModifyPassengerInfoEvent(val bean: ModifyPassengerInfo)
