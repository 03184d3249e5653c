package com.vellarex.ibd.smart.model.custom.bus.modular.customized.station

import com.vellarex.ibd.smart.model.custom.bus.modular.customized.ChildPageHost
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket.shiftday.OneTermTicketFragment

/** The round-trip button's shift list: the outbound shifts of the chosen day (the return leg is bought on its own). */
class RoundTripTicketFragment : ChildPageHost({ OneTermTicketFragment() })
