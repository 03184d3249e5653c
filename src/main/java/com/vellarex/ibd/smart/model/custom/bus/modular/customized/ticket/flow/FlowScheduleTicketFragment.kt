package com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket.flow

import com.vellarex.ibd.smart.model.custom.bus.modular.customized.ChildPageHost
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket.longterm.LongTermTicketFragment

/**
 * Tickets of a line without fixed shifts (dispatchType "2"): the backend sells one ticket per date,
 * valid all day, listed and bought as LongTermTicketFragment does period tickets.
 */
class FlowScheduleTicketFragment : ChildPageHost({ LongTermTicketFragment() })
