/*
 * Provides the coupon-card view accessors in two forms for each id: a private one on
 * AndroidExtensionsBase and public ones on Activity and Fragment. The public getters cast the host
 * to AndroidExtensionsBase and pass the host, the R.id and the expected class to
 * findViewByIdCached. Each id therefore appears in three places that must stay in agreement.
 */
@file:JvmName("XaCardViewBusCardCouponKt")

package kotlinx.android.synthetic.main.xa_card_view_bus_card_coupon

import android.app.Activity
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.kanyun.kace.AndroidExtensionsBase

/**
 * The receiver is already AndroidExtensionsBase, so the call needs no cast.
 */
private val AndroidExtensionsBase.constraintLayout_coupon: ConstraintLayout get() = findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.constraintLayout_coupon, ConstraintLayout::class.java)

/**
 * The Activity must implement AndroidExtensionsBase, or the as-cast throws ClassCastException on
 * the first read.
 */
val Activity.constraintLayout_coupon: ConstraintLayout get() = (this as AndroidExtensionsBase).findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.constraintLayout_coupon, ConstraintLayout::class.java)

/**
 * The same rule holds for Fragment hosts: the Fragment itself is both the cast target and the
 * first argument.
 */
val Fragment.constraintLayout_coupon: ConstraintLayout get() = (this as AndroidExtensionsBase).findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.constraintLayout_coupon, ConstraintLayout::class.java)

private val AndroidExtensionsBase.tv_coupon_card_money: TextView get() = findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.tv_coupon_card_money, TextView::class.java)

/**
 * If the widget type changes, update the declared type and the class argument together on all
 * three tv_coupon_card_money accessors.
 */
val Activity.tv_coupon_card_money: TextView get() = (this as AndroidExtensionsBase).findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.tv_coupon_card_money, TextView::class.java)

val Fragment.tv_coupon_card_money: TextView get() = (this as AndroidExtensionsBase).findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.tv_coupon_card_money, TextView::class.java)

private val AndroidExtensionsBase.tv_coupon_card_name: TextView get() = findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.tv_coupon_card_name, TextView::class.java)

val Activity.tv_coupon_card_name: TextView get() = (this as AndroidExtensionsBase).findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.tv_coupon_card_name, TextView::class.java)

val Fragment.tv_coupon_card_name: TextView get() = (this as AndroidExtensionsBase).findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.tv_coupon_card_name, TextView::class.java)

private val AndroidExtensionsBase.tv_coupon_card_no: TextView get() = findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.tv_coupon_card_no, TextView::class.java)

val Activity.tv_coupon_card_no: TextView get() = (this as AndroidExtensionsBase).findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.tv_coupon_card_no, TextView::class.java)

val Fragment.tv_coupon_card_no: TextView get() = (this as AndroidExtensionsBase).findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.tv_coupon_card_no, TextView::class.java)
