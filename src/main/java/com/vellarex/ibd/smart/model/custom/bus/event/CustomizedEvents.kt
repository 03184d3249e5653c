package com.vellarex.ibd.smart.model.custom.bus.event

import com.vellarex.customize.bus.http.bean.PassengerInfoResponse
import com.vellarex.customize.bus.http.bean.ShiftTicketInfo

/** A ticket (shift) chosen in a ticket list. */
class ChoseTicketEvent(val bean: ShiftTicketInfo)

/** The shift chosen at this position of the shift list. */
class ChoseTicketPositionEvent(val position: Int)

/** The passenger at this position was removed from an order. */
class RemovePassengerEvent(val position: Int)

/** A school-line passenger with the extra information filled in. */
class AdditionalInfoEvent(val passengerInfo: PassengerInfoResponse)

/** A booking form answer changed, so the chosen time no longer holds. */
class AppointmentChangedEvent

/** The line's station page is done (signed up), so it closes. */
class CloseLineStationEvent
