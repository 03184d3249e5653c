package com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket.shiftday

import com.vellarex.customize.bus.http.bean.ShiftTicketInfo
import com.vellarex.ibd.base.model.util.ToastUtil
import com.vellarex.ibd.base.model.util.fenToYuan
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.smart.model.custom.bus.event.ChoseTicketEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.TextRowDelegate
import org.greenrobot.eventbus.EventBus

/** The shifts of one day; a shift with seats left is chosen with a tap. */
class OneTermTicketAdapter(lineBaseInfo: String) : TextRowDelegate<ShiftTicketInfo>(
    { "${it.shiftTime} 发车    $lineBaseInfo\n¥${fenToYuan(it.discountPrice.toString())}    余票${it.ticketSurplus}" },
    { item, _, view ->
        if (item.ticketSurplus.toIntSafely() > 0) EventBus.getDefault().post(ChoseTicketEvent(item))
        else ToastUtil.showLongToast(view.context, "该班次已售罄")
    })
