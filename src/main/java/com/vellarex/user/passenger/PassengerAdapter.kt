/*
 * Keeps the chosen passengers in choseList and matches them by passengerUuid, not by object
 * identity. A row tap only posts PassengerChoseEvent. Tapping by itself changes neither choseList
 * nor the tick: they change only through addPassenger, addPassengerList and
 * removeAllChosePassenger, and the tick updates when the row is bound again.
 */
package com.vellarex.user.passenger

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.customize.bus.http.bean.PassengerInfoResponse
import com.vellarex.user.R
import com.vellarex.user.event.PassengerChoseEvent
import com.kevin.delegationadapter.extras.ClickableAdapterDelegate
import org.greenrobot.eventbus.EventBus

/** Passenger rows (name, ID card); when choosing (status other than 1) a tick marks the chosen. A tap posts PassengerChoseEvent. */
class PassengerAdapter(private val status: Int) : ClickableAdapterDelegate<PassengerInfoResponse, RecyclerView.ViewHolder>() {
    val choseList = ArrayList<PassengerInfoResponse>()

    override fun onCreateViewHolder(parent: ViewGroup) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.user_item_passenger, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: PassengerInfoResponse) {
        super.onBindViewHolder(holder, position, item)
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.passengerName
        holder.itemView.findViewById<TextView>(R.id.tv_id_card).text = item.passengerIdCard
        holder.itemView.findViewById<CheckBox>(R.id.checkBox).apply {
            visibility = if (status == 1) View.GONE else View.VISIBLE
            // Matching by uuid means a passenger object reloaded from the server still shows as
            // chosen.
            isChecked = choseList.any { it.passengerUuid == item.passengerUuid }
        }
    }

    override fun onItemClick(view: View, item: PassengerInfoResponse, position: Int) = EventBus.getDefault().post(PassengerChoseEvent(item))

    fun addPassengerList(list: List<PassengerInfoResponse>?) {
        // Adds with no duplicate or limit check; a null list is ignored.
        if (list != null) choseList.addAll(list)
    }

    fun removeAllChosePassenger() = choseList.clear()

    /** Chooses [passenger], or unchooses it when chosen; false when [max] are chosen already. */
    fun addPassenger(passenger: PassengerInfoResponse, max: Int): Boolean {
        // Unchoosing is checked first, so a chosen passenger can be removed even when the limit is
        // reached.
        if (choseList.removeAll { it.passengerUuid == passenger.passengerUuid }) return true
        // With max 3 and three already chosen, a fourth passenger returns false and the list stays
        // at three.
        return choseList.size < max && choseList.add(passenger)
    }
}
