/*
 * Supplies Activity and Fragment accessors for the logout screen's frame container, check box and
 * button. Each public getter casts its host to AndroidExtensionsBase and calls findViewByIdCached
 * with the host, the R.id and the widget class. A private AndroidExtensionsBase twin mirrors each
 * one without the cast.
 */
@file:JvmName("XaFragmentLogoutIcCardKt")

package kotlinx.android.synthetic.main.xa_fragment_logout_ic_card

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.kanyun.kace.AndroidExtensionsBase

private val AndroidExtensionsBase.frameLayout: FrameLayout get() = findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.frameLayout, FrameLayout::class.java)

/**
 * Throws ClassCastException if the Activity does not implement AndroidExtensionsBase.
 */
val Activity.frameLayout: FrameLayout get() = (this as AndroidExtensionsBase).findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.frameLayout, FrameLayout::class.java)

/**
 * The Fragment, not its Activity, is both the cast target and the first argument, so the Fragment
 * itself must implement AndroidExtensionsBase.
 */
val Fragment.frameLayout: FrameLayout get() = (this as AndroidExtensionsBase).findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.frameLayout, FrameLayout::class.java)

private val AndroidExtensionsBase.checkBox: CheckBox get() = findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.checkBox, CheckBox::class.java)

/**
 * Typed as CheckBox, so its checked state and listeners are reachable directly from the host.
 */
val Activity.checkBox: CheckBox get() = (this as AndroidExtensionsBase).findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.checkBox, CheckBox::class.java)

val Fragment.checkBox: CheckBox get() = (this as AndroidExtensionsBase).findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.checkBox, CheckBox::class.java)

private val AndroidExtensionsBase.button: Button get() = findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.button, Button::class.java)

val Activity.button: Button get() = (this as AndroidExtensionsBase).findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.button, Button::class.java)

val Fragment.button: Button get() = (this as AndroidExtensionsBase).findViewByIdCached(this, com.vellarex.ibd.smart.model.xian.iccard.R.id.button, Button::class.java)
