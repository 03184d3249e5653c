/*
 * Gives Activity and Fragment hosts a typed tv_name accessor that casts the host to
 * AndroidExtensionsBase and calls its findViewByIdCached with the host itself and R.id.tv_name.
 */
@file:JvmName("XaCardItemMoneyDefineViewKt")

package kotlinx.android.synthetic.main.xa_card_item_money_define_view

import android.app.Activity
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.kanyun.kace.AndroidExtensionsBase

private val AndroidExtensionsBase.tv_name: TextView get() = findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.tv_name, TextView::class.java)

/**
 * The Activity must implement AndroidExtensionsBase, or the as-cast throws ClassCastException.
 */
val Activity.tv_name: TextView get() = (this as AndroidExtensionsBase).findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.tv_name, TextView::class.java)

val Fragment.tv_name: TextView get() = (this as AndroidExtensionsBase).findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.tv_name, TextView::class.java)
