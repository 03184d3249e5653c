/*
 * Provides Activity and Fragment accessors for a recharge layout's views: a RecyclerView, a
 * RadioGroup, two RadioButtons and a Button. Each public property casts its receiver to
 * AndroidExtensionsBase and forwards to a private inline getter, which calls findViewByIdCached
 * with the view's R.id and expected class.
 */
package kotlinx.android.synthetic.main.xa_card_fragment_ic_recharge

import android.app.Activity
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.AndroidExtensionsBase

/**
 * Private, so callers reach it only through the Activity and Fragment wrappers; inline, so its
 * body is copied into each wrapper.
 */
private inline val AndroidExtensionsBase.card_rv_money_define: RecyclerView
    get() = findViewByIdCached(this, R.id.card_rv_money_define, RecyclerView::class.java)
/**
 * Throws ClassCastException if this Activity does not implement AndroidExtensionsBase.
 */
val Activity.card_rv_money_define: RecyclerView
    get() = (this as AndroidExtensionsBase).card_rv_money_define
val Fragment.card_rv_money_define: RecyclerView
    get() = (this as AndroidExtensionsBase).card_rv_money_define
/**
 * The group and its two buttons are looked up independently by id; nothing here reads or sets
 * which one is checked.
 */
private inline val AndroidExtensionsBase.radioGroup: RadioGroup
    get() = findViewByIdCached(this, R.id.radioGroup, RadioGroup::class.java)
val Activity.radioGroup: RadioGroup
    get() = (this as AndroidExtensionsBase).radioGroup
val Fragment.radioGroup: RadioGroup
    get() = (this as AndroidExtensionsBase).radioGroup
private inline val AndroidExtensionsBase.rb_wechat_pay: RadioButton
    get() = findViewByIdCached(this, R.id.rb_wechat_pay, RadioButton::class.java)
val Activity.rb_wechat_pay: RadioButton
    get() = (this as AndroidExtensionsBase).rb_wechat_pay
val Fragment.rb_wechat_pay: RadioButton
    get() = (this as AndroidExtensionsBase).rb_wechat_pay
private inline val AndroidExtensionsBase.rb_ali_pay: RadioButton
    get() = findViewByIdCached(this, R.id.rb_ali_pay, RadioButton::class.java)
val Activity.rb_ali_pay: RadioButton
    get() = (this as AndroidExtensionsBase).rb_ali_pay
val Fragment.rb_ali_pay: RadioButton
    get() = (this as AndroidExtensionsBase).rb_ali_pay
private inline val AndroidExtensionsBase.card_btn_buy_next: Button
    get() = findViewByIdCached(this, R.id.card_btn_buy_next, Button::class.java)
val Activity.card_btn_buy_next: Button
    get() = (this as AndroidExtensionsBase).card_btn_buy_next
val Fragment.card_btn_buy_next: Button
    get() = (this as AndroidExtensionsBase).card_btn_buy_next
