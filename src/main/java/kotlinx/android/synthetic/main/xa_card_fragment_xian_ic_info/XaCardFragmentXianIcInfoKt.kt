/*
 * Gives Activities and Fragments typed access to the info layout's views through pairs of public
 * extension properties. Each public property delegates to a private inline property on
 * AndroidExtensionsBase, which calls findViewByIdCached with the view's R.id and class. The public
 * getters cast the receiver to AndroidExtensionsBase, so they work only on Activity or Fragment
 * instances that implement that type. Any other receiver fails the cast with a ClassCastException.
 */
package kotlinx.android.synthetic.main.xa_card_fragment_xian_ic_info

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.AndroidExtensionsBase

/**
 * This is private, so callers reach it only through the Activity and Fragment wrappers. Being
 * inline, its body is copied into each of those wrappers.
 */
private inline val AndroidExtensionsBase.constraintLayout: ConstraintLayout
    get() = findViewByIdCached(this, R.id.constraintLayout, ConstraintLayout::class.java)

val Activity.constraintLayout: ConstraintLayout
    get() = (this as AndroidExtensionsBase).constraintLayout

/**
 * For a Fragment, the lookup runs on the Fragment object itself, and the cast is checked only at
 * runtime.
 */
val Fragment.constraintLayout: ConstraintLayout
    get() = (this as AndroidExtensionsBase).constraintLayout

private inline val AndroidExtensionsBase.card_tv_card_money: TextView
    get() = findViewByIdCached(this, R.id.card_tv_card_money, TextView::class.java)

val Activity.card_tv_card_money: TextView
    get() = (this as AndroidExtensionsBase).card_tv_card_money

val Fragment.card_tv_card_money: TextView
    get() = (this as AndroidExtensionsBase).card_tv_card_money

private inline val AndroidExtensionsBase.card_tv_card_name: TextView
    get() = findViewByIdCached(this, R.id.card_tv_card_name, TextView::class.java)

val Activity.card_tv_card_name: TextView
    get() = (this as AndroidExtensionsBase).card_tv_card_name

val Fragment.card_tv_card_name: TextView
    get() = (this as AndroidExtensionsBase).card_tv_card_name

private inline val AndroidExtensionsBase.card_tv_card_no: TextView
    get() = findViewByIdCached(this, R.id.card_tv_card_no, TextView::class.java)

val Activity.card_tv_card_no: TextView
    get() = (this as AndroidExtensionsBase).card_tv_card_no

val Fragment.card_tv_card_no: TextView
    get() = (this as AndroidExtensionsBase).card_tv_card_no

private inline val AndroidExtensionsBase.textView5: TextView
    get() = findViewByIdCached(this, R.id.textView5, TextView::class.java)

val Activity.textView5: TextView
    get() = (this as AndroidExtensionsBase).textView5

val Fragment.textView5: TextView
    get() = (this as AndroidExtensionsBase).textView5

private inline val AndroidExtensionsBase.rv_menu: FrameLayout
    get() = findViewByIdCached(this, R.id.rv_menu, FrameLayout::class.java)

val Activity.rv_menu: FrameLayout
    get() = (this as AndroidExtensionsBase).rv_menu

val Fragment.rv_menu: FrameLayout
    get() = (this as AndroidExtensionsBase).rv_menu
