/*
 * Builds the views of the appointment step. ItemAppointmentInfoView turns one input node into a
 * label and a row of radio buttons. It keeps the last tapped child in choseBean and posts on
 * EventBus when a child with relateTimeMark "1" is tapped. AppointmentAlertPickFragment reads its
 * dates from the "object" argument and lists every date-and-slot pair as one row. It reports a
 * pick, a reset or a cancel through its Callback; with no callback set, taps do nothing.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.appointment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.gson.reflect.TypeToken
import com.vellarex.customize.bus.http.bean.AppointmentPlanDate
import com.vellarex.customize.bus.http.bean.BookingInputNodeInfo
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.smart.model.custom.bus.event.AppointmentChangedEvent
import org.greenrobot.eventbus.EventBus

/** One field of a booking form: its name and its choices; a new choice of the time-deciding field posts AppointmentChangedEvent. */
class ItemAppointmentInfoView(context: Context) : LinearLayout(context) {
    var bean: BookingInputNodeInfo? = null
        private set
    var choseBean: BookingInputNodeInfo? = null
        private set

    init {
        orientation = VERTICAL
        // Padding is in pixels, not dp.
        setPadding(32, 16, 32, 16)
    }

    fun setNodeInfo(bean: BookingInputNodeInfo) {
        this.bean = bean
        addView(TextView(context).apply { text = bean.nodeName })
        // The buttons are direct children of the RadioGroup, so checking one unchecks the others.
        val group = RadioGroup(context).apply { orientation = HORIZONTAL }
        bean.childNodes.orEmpty().forEach { child ->
            group.addView(RadioButton(context).apply {
                text = child.nodeName
                setOnClickListener {
                    // Kept for callers to read; any tap replaces it, and only a time-related child
                    // also posts the event.
                    choseBean = child
                    if (child.relateTimeMark == "1") EventBus.getDefault().post(AppointmentChangedEvent())
                }
            })
        }
        addView(group)
    }
}

/** Picks a bookable date and time slot (arg "object": the dates with their slots as JSON). */
class AppointmentAlertPickFragment : DialogFragment() {
    interface Callback {
        fun onExit()
        fun onADPChose(date: AppointmentPlanDate?, time: AppointmentPlanDate?)
        fun onResetChose()
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dates: List<AppointmentPlanDate> = BaseModelApplication.getGson().fromJson(
            arguments?.getString("object"), object : TypeToken<List<AppointmentPlanDate>>() {}.type
        ) ?: emptyList()
        // Pairs every slot with its date: two dates with two slots and one slot give three rows,
        // and row index 2 is the second date's only slot.
        val slots = dates.flatMap { d -> d.times.orEmpty().map { d to it } }
        val items = slots.map { (d, t) -> "${d.appointmentDate} ${t.interval}（余${t.residue}）" }.toTypedArray()
        return AlertDialog.Builder(requireContext()).setTitle("选择预约时间")
            .setItems(items) { _, i -> callback?.onADPChose(slots[i].first, slots[i].second) }
            .setNeutralButton("重置") { _, _ -> callback?.onResetChose() }
            .setNegativeButton("取消") { _, _ -> callback?.onExit() }.create()
    }
}
