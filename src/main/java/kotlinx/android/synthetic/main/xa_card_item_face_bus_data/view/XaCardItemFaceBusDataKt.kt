/*
 * Gives any View typed access to the bus-record item views: each read calls
 * KaceViewUtils.findViewById with the receiver, the matching R.id and the expected class. The
 * getters have no backing field, so every read repeats the lookup.
 */
@file:JvmName("XaCardItemFaceBusDataKt")

package kotlinx.android.synthetic.main.xa_card_item_face_bus_data.view

import android.view.View
import android.widget.TextView

import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.KaceViewUtils

val View.tvOrderNumber: TextView get() = KaceViewUtils.findViewById(this, R.id.tvOrderNumber, TextView::class.java)

val View.tvRecordDatetime: TextView get() = KaceViewUtils.findViewById(this, R.id.tvRecordDatetime, TextView::class.java)

val View.tvRouteNumber: TextView get() = KaceViewUtils.findViewById(this, R.id.tvRouteNumber, TextView::class.java)

val View.tvCarLicenseNumber: TextView get() = KaceViewUtils.findViewById(this, R.id.tvCarLicenseNumber, TextView::class.java)

val View.tvConsumeMoney: TextView get() = KaceViewUtils.findViewById(this, R.id.tvConsumeMoney, TextView::class.java)

/**
 * divider4 is typed as plain View, so only View members are reachable without a cast.
 */
val View.divider4: View get() = KaceViewUtils.findViewById(this, R.id.divider4, View::class.java)
