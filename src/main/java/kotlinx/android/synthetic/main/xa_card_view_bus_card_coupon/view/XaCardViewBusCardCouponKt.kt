/*
 * Offers the same four coupon-card accessors on a plain View receiver, resolving each through
 * KaceViewUtils.findViewById under that view. It shares its JvmName with the Activity and Fragment
 * file but sits in the .view package, so the import chosen decides which receiver form applies.
 */
@file:JvmName("XaCardViewBusCardCouponKt")

package kotlinx.android.synthetic.main.xa_card_view_bus_card_coupon.view

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.KaceViewUtils

val View.constraintLayout_coupon: ConstraintLayout get() = KaceViewUtils.findViewById(this, R.id.constraintLayout_coupon, ConstraintLayout::class.java)

val View.tv_coupon_card_money: TextView get() = KaceViewUtils.findViewById(this, R.id.tv_coupon_card_money, TextView::class.java)

val View.tv_coupon_card_name: TextView get() = KaceViewUtils.findViewById(this, R.id.tv_coupon_card_name, TextView::class.java)

val View.tv_coupon_card_no: TextView get() = KaceViewUtils.findViewById(this, R.id.tv_coupon_card_no, TextView::class.java)
