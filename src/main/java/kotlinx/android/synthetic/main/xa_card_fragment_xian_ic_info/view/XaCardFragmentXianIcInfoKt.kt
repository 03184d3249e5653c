/*
 * Mirrors the info layout accessors for any View receiver. It looks up each ID through
 * KaceViewUtils.findViewById on every read instead of through AndroidExtensionsBase, so no cast is
 * needed. The inline getters place that call directly at each use site.
 */
package kotlinx.android.synthetic.main.xa_card_fragment_xian_ic_info.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.KaceViewUtils

val View.constraintLayout: ConstraintLayout
    inline get() = KaceViewUtils.findViewById(this, R.id.constraintLayout, ConstraintLayout::class.java)

val View.card_tv_card_money: TextView
    inline get() = KaceViewUtils.findViewById(this, R.id.card_tv_card_money, TextView::class.java)

val View.card_tv_card_name: TextView
    inline get() = KaceViewUtils.findViewById(this, R.id.card_tv_card_name, TextView::class.java)

val View.card_tv_card_no: TextView
    inline get() = KaceViewUtils.findViewById(this, R.id.card_tv_card_no, TextView::class.java)

val View.textView5: TextView
    inline get() = KaceViewUtils.findViewById(this, R.id.textView5, TextView::class.java)

val View.rv_menu: FrameLayout
    inline get() = KaceViewUtils.findViewById(this, R.id.rv_menu, FrameLayout::class.java)
