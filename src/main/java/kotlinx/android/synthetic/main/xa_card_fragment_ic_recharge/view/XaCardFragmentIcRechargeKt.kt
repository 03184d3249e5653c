/*
 * View extension properties that find the widgets card_rv_money_define, radioGroup, rb_wechat_pay,
 * rb_ali_pay and card_btn_buy_next by resource id under the view they are called on. Each read
 * calls KaceViewUtils.findViewById again and the properties store nothing, so code that reads one
 * widget many times may keep it in a local. Because the getters are inline, each lookup is copied
 * into its call site.
 */
package kotlinx.android.synthetic.main.xa_card_fragment_ic_recharge.view

import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.KaceViewUtils

public inline val View.card_rv_money_define: RecyclerView //id = card_rv_money_define
  get() = KaceViewUtils.findViewById(this, R.id.card_rv_money_define, RecyclerView::class.java)

public inline val View.radioGroup: RadioGroup //id = radioGroup
  get() = KaceViewUtils.findViewById(this, R.id.radioGroup, RadioGroup::class.java)

public inline val View.rb_wechat_pay: RadioButton //id = rb_wechat_pay
  get() = KaceViewUtils.findViewById(this, R.id.rb_wechat_pay, RadioButton::class.java)

public inline val View.rb_ali_pay: RadioButton //id = rb_ali_pay
  get() = KaceViewUtils.findViewById(this, R.id.rb_ali_pay, RadioButton::class.java)

public inline val View.card_btn_buy_next: Button //id = card_btn_buy_next
  get() = KaceViewUtils.findViewById(this, R.id.card_btn_buy_next, Button::class.java)
