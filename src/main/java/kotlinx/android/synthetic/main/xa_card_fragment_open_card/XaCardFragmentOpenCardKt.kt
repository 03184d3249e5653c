/*
 * Activity and Fragment extension properties that return frameLayout, checkBox and button. Every
 * public getter casts its receiver to AndroidExtensionsBase and calls findViewByIdCached with the
 * id and expected class, so the receiver must implement that type or the read throws
 * ClassCastException. Because the getters are inline, the cast and lookup are copied into each
 * call site. The private AndroidExtensionsBase variants can be reached only inside this file.
 */
package kotlinx.android.synthetic.main.xa_card_fragment_open_card

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.AndroidExtensionsBase

private inline val AndroidExtensionsBase.frameLayout: FrameLayout //id = frameLayout
  get() = findViewByIdCached(this, R.id.frameLayout, FrameLayout::class.java)

/**
 * Inside let, the same receiver is used twice: as the object whose method runs, and as the first
 * argument findViewByIdCached takes.
 */
public inline val Activity.frameLayout: FrameLayout //id = frameLayout
  get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.frameLayout, FrameLayout::class.java) }

public inline val Fragment.frameLayout: FrameLayout //id = frameLayout
  get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.frameLayout, FrameLayout::class.java) }

private inline val AndroidExtensionsBase.checkBox: CheckBox //id = checkBox
  get() = findViewByIdCached(this, R.id.checkBox, CheckBox::class.java)

public inline val Activity.checkBox: CheckBox //id = checkBox
  get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.checkBox, CheckBox::class.java) }

public inline val Fragment.checkBox: CheckBox //id = checkBox
  get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.checkBox, CheckBox::class.java) }

private inline val AndroidExtensionsBase.button: Button //id = button
  get() = findViewByIdCached(this, R.id.button, Button::class.java)

public inline val Activity.button: Button //id = button
  get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.button, Button::class.java) }

public inline val Fragment.button: Button //id = button
  get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.button, Button::class.java) }
