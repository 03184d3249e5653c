/*
 * Gives Activity and Fragment code typed property access to the views of one layout by resource
 * id. Each view has three getters. A private inline one on AndroidExtensionsBase passes the
 * receiver, the id from the imported R and the expected view class to findViewByIdCached. Two
 * public ones on Activity and Fragment cast their receiver to AndroidExtensionsBase and read that
 * private getter. Because the private getter is inline, each public getter compiles down to that
 * single lookup call. Nothing is stored here, since none of these properties has a backing field,
 * so every read makes the call again and any reuse of results rests with findViewByIdCached.
 */
package kotlinx.android.synthetic.main.xa_card_fragment_xian_ic_card

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.AndroidExtensionsBase

/**
 * The receiver is passed as the first argument, so the lookup runs against the host object itself.
 * The declared type TextView is both the class argument and the non-null return type, so the id,
 * the class literal and the property type must be changed together.
 */
private inline val AndroidExtensionsBase.card_tv_card_name: TextView
  get() {
    return findViewByIdCached(this, R.id.card_tv_card_name, TextView::class.java)
  }

/**
 * The cast uses as, not as?, so reading this on an Activity that does not implement
 * AndroidExtensionsBase throws ClassCastException rather than returning null.
 */
public val Activity.card_tv_card_name: TextView
  get() {
    return (this as AndroidExtensionsBase).card_tv_card_name
  }

/**
 * The Fragment object itself, not its root view, is cast, so the Fragment class must implement
 * AndroidExtensionsBase or the read throws ClassCastException.
 */
public val Fragment.card_tv_card_name: TextView
  get() {
    // The cast is needed because the private getter is declared only on AndroidExtensionsBase, and
    // a plain Fragment receiver cannot reach it otherwise.
    return (this as AndroidExtensionsBase).card_tv_card_name
  }

/**
 * Typed as plain View, so callers get only View members unless they cast. Narrowing the type here
 * needs the matching class literal in the lookup below.
 */
private inline val AndroidExtensionsBase.divider6: View
  get() {
    return findViewByIdCached(this, R.id.divider6, View::class.java)
  }

public val Activity.divider6: View
  get() {
    return (this as AndroidExtensionsBase).divider6
  }

public val Fragment.divider6: View
  get() {
    return (this as AndroidExtensionsBase).divider6
  }

/**
 * ImageView accessors follow the same three-getter pattern, passing ImageView::class.java so the
 * lookup and the return type agree.
 */
private inline val AndroidExtensionsBase.card_iv_qr_code: ImageView
  get() {
    return findViewByIdCached(this, R.id.card_iv_qr_code, ImageView::class.java)
  }

public val Activity.card_iv_qr_code: ImageView
  get() {
    return (this as AndroidExtensionsBase).card_iv_qr_code
  }

public val Fragment.card_iv_qr_code: ImageView
  get() {
    return (this as AndroidExtensionsBase).card_iv_qr_code
  }

private inline val AndroidExtensionsBase.card_tv_qr_refresh: TextView
  get() {
    return findViewByIdCached(this, R.id.card_tv_qr_refresh, TextView::class.java)
  }

public val Activity.card_tv_qr_refresh: TextView
  get() {
    return (this as AndroidExtensionsBase).card_tv_qr_refresh
  }

public val Fragment.card_tv_qr_refresh: TextView
  get() {
    return (this as AndroidExtensionsBase).card_tv_qr_refresh
  }

private inline val AndroidExtensionsBase.v_line2: View
  get() {
    return findViewByIdCached(this, R.id.v_line2, View::class.java)
  }

public val Activity.v_line2: View
  get() {
    return (this as AndroidExtensionsBase).v_line2
  }

public val Fragment.v_line2: View
  get() {
    return (this as AndroidExtensionsBase).v_line2
  }

private inline val AndroidExtensionsBase.card_tv_balance: TextView
  get() {
    return findViewByIdCached(this, R.id.card_tv_balance, TextView::class.java)
  }

public val Activity.card_tv_balance: TextView
  get() {
    return (this as AndroidExtensionsBase).card_tv_balance
  }

public val Fragment.card_tv_balance: TextView
  get() {
    return (this as AndroidExtensionsBase).card_tv_balance
  }

private inline val AndroidExtensionsBase.card_li_fast_quick: TextView
  get() {
    return findViewByIdCached(this, R.id.card_li_fast_quick, TextView::class.java)
  }

public val Activity.card_li_fast_quick: TextView
  get() {
    return (this as AndroidExtensionsBase).card_li_fast_quick
  }

public val Fragment.card_li_fast_quick: TextView
  get() {
    return (this as AndroidExtensionsBase).card_li_fast_quick
  }

private inline val AndroidExtensionsBase.card_info_read: TextView
  get() {
    return findViewByIdCached(this, R.id.card_info_read, TextView::class.java)
  }

public val Activity.card_info_read: TextView
  get() {
    return (this as AndroidExtensionsBase).card_info_read
  }

public val Fragment.card_info_read: TextView
  get() {
    return (this as AndroidExtensionsBase).card_info_read
  }

/**
 * The ProgressBar, RelativeLayout, Button and ConstraintLayout accessors below differ only in id
 * and class. Adding a view means adding all three getters with the same id and class.
 */
private inline val AndroidExtensionsBase.card_progress_root: ProgressBar
  get() {
    return findViewByIdCached(this, R.id.card_progress_root, ProgressBar::class.java)
  }

public val Activity.card_progress_root: ProgressBar
  get() {
    return (this as AndroidExtensionsBase).card_progress_root
  }

public val Fragment.card_progress_root: ProgressBar
  get() {
    return (this as AndroidExtensionsBase).card_progress_root
  }

private inline val AndroidExtensionsBase.card_rl_qr_status: RelativeLayout
  get() {
    return findViewByIdCached(this, R.id.card_rl_qr_status, RelativeLayout::class.java)
  }

public val Activity.card_rl_qr_status: RelativeLayout
  get() {
    return (this as AndroidExtensionsBase).card_rl_qr_status
  }

public val Fragment.card_rl_qr_status: RelativeLayout
  get() {
    return (this as AndroidExtensionsBase).card_rl_qr_status
  }

private inline val AndroidExtensionsBase.card_btn_qr_status: Button
  get() {
    return findViewByIdCached(this, R.id.card_btn_qr_status, Button::class.java)
  }

public val Activity.card_btn_qr_status: Button
  get() {
    return (this as AndroidExtensionsBase).card_btn_qr_status
  }

public val Fragment.card_btn_qr_status: Button
  get() {
    return (this as AndroidExtensionsBase).card_btn_qr_status
  }

private inline val AndroidExtensionsBase.card_iv_information: ImageView
  get() {
    return findViewByIdCached(this, R.id.card_iv_information, ImageView::class.java)
  }

public val Activity.card_iv_information: ImageView
  get() {
    return (this as AndroidExtensionsBase).card_iv_information
  }

public val Fragment.card_iv_information: ImageView
  get() {
    return (this as AndroidExtensionsBase).card_iv_information
  }

/**
 * ConstraintLayout comes from androidx rather than android.widget, so its separate import must
 * stay as long as this accessor exists.
 */
private inline val AndroidExtensionsBase.clNoOpenCard: ConstraintLayout
  get() {
    return findViewByIdCached(this, R.id.clNoOpenCard, ConstraintLayout::class.java)
  }

public val Activity.clNoOpenCard: ConstraintLayout
  get() {
    return (this as AndroidExtensionsBase).clNoOpenCard
  }

public val Fragment.clNoOpenCard: ConstraintLayout
  get() {
    return (this as AndroidExtensionsBase).clNoOpenCard
  }

/**
 * The property name repeats the id name exactly, as for every accessor here, so renaming the id in
 * R means renaming all three getters.
 */
private inline val AndroidExtensionsBase.iv1: ImageView
  get() {
    return findViewByIdCached(this, R.id.iv1, ImageView::class.java)
  }

public val Activity.iv1: ImageView
  get() {
    return (this as AndroidExtensionsBase).iv1
  }

public val Fragment.iv1: ImageView
  get() {
    return (this as AndroidExtensionsBase).iv1
  }

private inline val AndroidExtensionsBase.tv1: TextView
  get() {
    return findViewByIdCached(this, R.id.tv1, TextView::class.java)
  }

public val Activity.tv1: TextView
  get() {
    return (this as AndroidExtensionsBase).tv1
  }

public val Fragment.tv1: TextView
  get() {
    return (this as AndroidExtensionsBase).tv1
  }

private inline val AndroidExtensionsBase.tv2: TextView
  get() {
    return findViewByIdCached(this, R.id.tv2, TextView::class.java)
  }

public val Activity.tv2: TextView
  get() {
    return (this as AndroidExtensionsBase).tv2
  }

public val Fragment.tv2: TextView
  get() {
    return (this as AndroidExtensionsBase).tv2
  }

private inline val AndroidExtensionsBase.tv3: TextView
  get() {
    return findViewByIdCached(this, R.id.tv3, TextView::class.java)
  }

public val Activity.tv3: TextView
  get() {
    return (this as AndroidExtensionsBase).tv3
  }

public val Fragment.tv3: TextView
  get() {
    return (this as AndroidExtensionsBase).tv3
  }

/**
 * Activity and Fragment callers of this Button share the one lookup written in this inline getter,
 * so a change to the id or class here reaches both.
 */
private inline val AndroidExtensionsBase.btnReceiveBusCard: Button
  get() {
    return findViewByIdCached(this, R.id.btnReceiveBusCard, Button::class.java)
  }

public val Activity.btnReceiveBusCard: Button
  get() {
    return (this as AndroidExtensionsBase).btnReceiveBusCard
  }

/**
 * As with every Fragment getter in this file, call it only on a Fragment that also implements
 * AndroidExtensionsBase, because nothing guards the cast.
 */
public val Fragment.btnReceiveBusCard: Button
  get() {
    return (this as AndroidExtensionsBase).btnReceiveBusCard
  }
