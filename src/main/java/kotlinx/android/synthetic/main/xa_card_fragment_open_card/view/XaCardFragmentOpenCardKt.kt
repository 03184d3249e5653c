/*
 * View extension properties for frameLayout, checkBox and button. Each one searches below the
 * receiver with KaceViewUtils.findViewById on every read and uses the same ids as the Activity and
 * Fragment accessors of the same names.
 */
package kotlinx.android.synthetic.main.xa_card_fragment_open_card.view

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.KaceViewUtils

public inline val View.frameLayout: FrameLayout //id = frameLayout
  get() = KaceViewUtils.findViewById(this, R.id.frameLayout, FrameLayout::class.java)

public inline val View.checkBox: CheckBox //id = checkBox
  get() = KaceViewUtils.findViewById(this, R.id.checkBox, CheckBox::class.java)

public inline val View.button: Button //id = button
  get() = KaceViewUtils.findViewById(this, R.id.button, Button::class.java)
