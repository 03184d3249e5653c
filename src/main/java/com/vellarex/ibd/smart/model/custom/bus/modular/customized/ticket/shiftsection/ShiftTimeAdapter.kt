/*
 * Lists departure times. A tap posts the row's position as ChoseTicketPositionEvent, and the row
 * given to setChosePosition is drawn highlighted when it is next bound.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.ticket.shiftsection

import android.graphics.Color
import android.view.Gravity
import com.vellarex.customize.bus.http.bean.ShiftsTime
import com.vellarex.ibd.smart.model.custom.bus.event.ChoseTicketPositionEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.TextRowDelegate
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.TextRowHolder
import org.greenrobot.eventbus.EventBus

/** The departure times; a tap chooses one (drawn highlighted). */
class ShiftTimeAdapter : TextRowDelegate<ShiftsTime>({ it.shiftTime }, { _, position, _ ->
    EventBus.getDefault().post(ChoseTicketPositionEvent(position))
}) {
    // -1 matches no position, so no row is highlighted until a position is set.
    private var chosen = -1

    // Only stores the index; rows show the change when they are next bound.
    fun setChosePosition(position: Int) {
        chosen = position
    }

    override fun onBindViewHolder(holder: TextRowHolder, position: Int, item: ShiftsTime) {
        super.onBindViewHolder(holder, position, item)
        holder.text.gravity = Gravity.CENTER
        // The chosen row gets a blue background and white text; every other row gets a transparent
        // background and dark grey text, which also clears the highlight from a recycled row.
        holder.text.setBackgroundColor(if (position == chosen) Color.parseColor("#FF1E88E5") else Color.TRANSPARENT)
        holder.text.setTextColor(if (position == chosen) Color.WHITE else Color.DKGRAY)
    }
}
