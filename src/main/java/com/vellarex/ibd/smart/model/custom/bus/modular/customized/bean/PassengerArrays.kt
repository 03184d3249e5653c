package com.vellarex.ibd.smart.model.custom.bus.modular.customized.bean

import com.vellarex.customize.bus.http.bean.OrderPassenger
import com.vellarex.customize.bus.http.bean.PassengerInfoResponse

/** The chosen passengers of a real-name order. */
fun List<PassengerInfoResponse>.buildRealNamePassengerArray() = map { OrderPassenger(it.passengerUuid, it.passengerName, it.phoneNumber) }

/** This many seats of an order without names. */
fun Int.buildNotRealNamePassengerArray() = List(this) { OrderPassenger("", "", "") }
