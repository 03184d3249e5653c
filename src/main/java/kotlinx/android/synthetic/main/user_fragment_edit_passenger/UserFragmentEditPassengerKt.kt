/*
 * Gives Activities and Fragments typed access to the views of the user_fragment_edit_passenger
 * layout, using ids from com.vellarex.user.R. Each id gets three properties with the same name: a
 * private one on AndroidExtensionsBase and public ones on Activity and Fragment. The public
 * getters cast their receiver to AndroidExtensionsBase and call findViewByIdCached. They pass the
 * receiver both as the call target and as the first argument, along with the id and the expected
 * class.
 */
package kotlinx.android.synthetic.main.user_fragment_edit_passenger

import android.app.Activity
import android.widget.Button

import androidx.fragment.app.Fragment

import com.vellarex.ibd.base.model.weidget.CanClearEditTextView
import com.vellarex.user.R
import com.kanyun.kace.AndroidExtensionsBase

/**
 * This extension is on the base type itself, so it calls findViewByIdCached with no cast and
 * applies only to receivers already typed as AndroidExtensionsBase.
 */
private val AndroidExtensionsBase.cdt_user_name: CanClearEditTextView
    get() = findViewByIdCached(this, R.id.cdt_user_name, CanClearEditTextView::class.java)

/**
 * The compiler does not check this cast, so an Activity that does not implement
 * AndroidExtensionsBase makes the getter throw ClassCastException on every read.
 */
public val Activity.cdt_user_name: CanClearEditTextView
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.cdt_user_name, CanClearEditTextView::class.java)

/**
 * The same rule applies to Fragments: the Fragment instance itself, not its root view, must
 * implement AndroidExtensionsBase, or the cast throws.
 */
public val Fragment.cdt_user_name: CanClearEditTextView
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.cdt_user_name, CanClearEditTextView::class.java)

private val AndroidExtensionsBase.cdt_user_id_card: CanClearEditTextView
    get() = findViewByIdCached(this, R.id.cdt_user_id_card, CanClearEditTextView::class.java)

public val Activity.cdt_user_id_card: CanClearEditTextView
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.cdt_user_id_card, CanClearEditTextView::class.java)

public val Fragment.cdt_user_id_card: CanClearEditTextView
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.cdt_user_id_card, CanClearEditTextView::class.java)

private val AndroidExtensionsBase.cdt_user_phone: CanClearEditTextView
    get() = findViewByIdCached(this, R.id.cdt_user_phone, CanClearEditTextView::class.java)

public val Activity.cdt_user_phone: CanClearEditTextView
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.cdt_user_phone, CanClearEditTextView::class.java)

public val Fragment.cdt_user_phone: CanClearEditTextView
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.cdt_user_phone, CanClearEditTextView::class.java)

private val AndroidExtensionsBase.cdt_user_address: CanClearEditTextView
    get() = findViewByIdCached(this, R.id.cdt_user_address, CanClearEditTextView::class.java)

public val Activity.cdt_user_address: CanClearEditTextView
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.cdt_user_address, CanClearEditTextView::class.java)

public val Fragment.cdt_user_address: CanClearEditTextView
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.cdt_user_address, CanClearEditTextView::class.java)

/**
 * btn_delete and btn_submit follow the same three-property pattern but expect a plain Button
 * rather than a CanClearEditTextView.
 */
private val AndroidExtensionsBase.btn_delete: Button
    get() = findViewByIdCached(this, R.id.btn_delete, Button::class.java)

public val Activity.btn_delete: Button
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.btn_delete, Button::class.java)

public val Fragment.btn_delete: Button
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.btn_delete, Button::class.java)

private val AndroidExtensionsBase.btn_submit: Button
    get() = findViewByIdCached(this, R.id.btn_submit, Button::class.java)

public val Activity.btn_submit: Button
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.btn_submit, Button::class.java)

public val Fragment.btn_submit: Button
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.btn_submit, Button::class.java)
