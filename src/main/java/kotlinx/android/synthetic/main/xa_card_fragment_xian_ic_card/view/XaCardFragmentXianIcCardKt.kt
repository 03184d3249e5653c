/*
 * Exposes the card layout's views as read-only extension properties on any View. Each getter looks
 * up its R.id through KaceViewUtils.findViewById with the expected widget class. Nothing is stored
 * between calls, so every read runs the lookup again on the receiver, and code that touches a view
 * often may keep it in a local. The receiver should be the inflated card layout or a parent that
 * contains it, because the IDs are searched from that View.
 */
package kotlinx.android.synthetic.main.xa_card_fragment_xian_ic_card.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.KaceViewUtils

/**
 * The info layout's view package declares a property with the same name. A file that imports both
 * must alias one of them, or the reference is ambiguous.
 */
val View.card_tv_card_name: TextView
    get() = KaceViewUtils.findViewById(this, R.id.card_tv_card_name, TextView::class.java)

val View.divider6: View
    get() = KaceViewUtils.findViewById(this, R.id.divider6, View::class.java)

val View.card_iv_qr_code: ImageView
    get() = KaceViewUtils.findViewById(this, R.id.card_iv_qr_code, ImageView::class.java)

val View.card_tv_qr_refresh: TextView
    get() = KaceViewUtils.findViewById(this, R.id.card_tv_qr_refresh, TextView::class.java)

val View.v_line2: View
    get() = KaceViewUtils.findViewById(this, R.id.v_line2, View::class.java)

val View.card_tv_balance: TextView
    get() = KaceViewUtils.findViewById(this, R.id.card_tv_balance, TextView::class.java)

val View.card_li_fast_quick: TextView
    get() = KaceViewUtils.findViewById(this, R.id.card_li_fast_quick, TextView::class.java)

val View.card_info_read: TextView
    get() = KaceViewUtils.findViewById(this, R.id.card_info_read, TextView::class.java)

val View.card_progress_root: ProgressBar
    get() = KaceViewUtils.findViewById(this, R.id.card_progress_root, ProgressBar::class.java)

val View.card_rl_qr_status: RelativeLayout
    get() = KaceViewUtils.findViewById(this, R.id.card_rl_qr_status, RelativeLayout::class.java)

val View.card_btn_qr_status: Button
    get() = KaceViewUtils.findViewById(this, R.id.card_btn_qr_status, Button::class.java)

val View.card_iv_information: ImageView
    get() = KaceViewUtils.findViewById(this, R.id.card_iv_information, ImageView::class.java)

val View.clNoOpenCard: ConstraintLayout
    get() = KaceViewUtils.findViewById(this, R.id.clNoOpenCard, ConstraintLayout::class.java)

val View.iv1: ImageView
    get() = KaceViewUtils.findViewById(this, R.id.iv1, ImageView::class.java)

val View.tv1: TextView
    get() = KaceViewUtils.findViewById(this, R.id.tv1, TextView::class.java)

val View.tv2: TextView
    get() = KaceViewUtils.findViewById(this, R.id.tv2, TextView::class.java)

val View.tv3: TextView
    get() = KaceViewUtils.findViewById(this, R.id.tv3, TextView::class.java)

/**
 * In every getter here, the class literal matches the declared property type, so changing a
 * widget's type means editing both.
 */
val View.btnReceiveBusCard: Button
    get() = KaceViewUtils.findViewById(this, R.id.btnReceiveBusCard, Button::class.java)
