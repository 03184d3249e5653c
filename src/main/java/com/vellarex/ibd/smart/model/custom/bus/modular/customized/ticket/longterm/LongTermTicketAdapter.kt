package com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket.longterm

import com.vellarex.customize.bus.http.bean.ShiftTicketInfo
import com.vellarex.ibd.base.model.util.ToastUtil
import com.vellarex.ibd.base.model.util.fenToYuan
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.smart.model.custom.bus.event.ChoseTicketEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.TextRowDelegate
import org.greenrobot.eventbus.EventBus

/** Period tickets (a week, a month ...); one with tickets left is chosen with a tap. */
class LongTermTicketAdapter : TextRowDelegate<ShiftTicketInfo>(
    { "${it.ticketName}    ¥${fenToYuan(it.discountPrice.toString())}\n${it.startUseTime} 至 ${it.endUseTime}    余票${it.ticketSurplus}" },
    { item, _, view ->
        if (item.ticketSurplus.toIntSafely() > 0) EventBus.getDefault().post(ChoseTicketEvent(item))
        else ToastUtil.showLongToast(view.context, "该车票已售罄")
    })
