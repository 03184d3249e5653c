/*
 * Exposes the same layout's ids as extensions on View, for code that holds an inflated view rather
 * than an Activity or Fragment. Each getter passes the receiver, id and class to
 * KaceViewUtils.findViewById without a cast.
 */
package kotlinx.android.synthetic.main.user_fragment_edit_passenger.view

import android.view.View
import android.widget.Button

import com.vellarex.ibd.base.model.weidget.CanClearEditTextView
import com.vellarex.user.R
import com.kanyun.kace.KaceViewUtils

/**
 * This shares its name with the Activity and Fragment cdt_user_name, so the imported package
 * decides which one a call site binds to.
 */
public val View.cdt_user_name: CanClearEditTextView
    get() = KaceViewUtils.findViewById(this, R.id.cdt_user_name, CanClearEditTextView::class.java)

public val View.cdt_user_id_card: CanClearEditTextView
    get() = KaceViewUtils.findViewById(this, R.id.cdt_user_id_card, CanClearEditTextView::class.java)

public val View.cdt_user_phone: CanClearEditTextView
    get() = KaceViewUtils.findViewById(this, R.id.cdt_user_phone, CanClearEditTextView::class.java)

public val View.cdt_user_address: CanClearEditTextView
    get() = KaceViewUtils.findViewById(this, R.id.cdt_user_address, CanClearEditTextView::class.java)

public val View.btn_delete: Button
    get() = KaceViewUtils.findViewById(this, R.id.btn_delete, Button::class.java)

public val View.btn_submit: Button
    get() = KaceViewUtils.findViewById(this, R.id.btn_submit, Button::class.java)
