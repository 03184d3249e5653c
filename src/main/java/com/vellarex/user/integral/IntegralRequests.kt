package com.vellarex.user.integral

import com.vellarex.customize.bus.http.http.getServiceApiService

/** The signed-in user's point total. */
suspend fun integralRequestBlock() = getServiceApiService().integralTotal()
