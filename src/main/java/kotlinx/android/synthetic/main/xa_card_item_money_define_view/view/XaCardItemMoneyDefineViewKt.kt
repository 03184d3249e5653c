/*
 * Lets any View reach its tv_name child as a TextView through KaceViewUtils.findViewById, one
 * lookup per read.
 */
@file:JvmName("XaCardItemMoneyDefineViewKt")

package kotlinx.android.synthetic.main.xa_card_item_money_define_view.view

import android.view.View
import android.widget.TextView

import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.KaceViewUtils

val View.tv_name: TextView get() = KaceViewUtils.findViewById(this, R.id.tv_name, TextView::class.java)
