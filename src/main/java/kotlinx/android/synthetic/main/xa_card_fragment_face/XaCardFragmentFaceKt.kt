/*
 * Gives Activities and Fragments typed access to two LeftIconButton views of the
 * xa_card_fragment_face layout, using ids from com.vellarex.ibd.smart.model.xian.iccard.R. Each id
 * has a private AndroidExtensionsBase getter plus public Activity and Fragment getters that cast
 * to AndroidExtensionsBase and call findViewByIdCached.
 */
package kotlinx.android.synthetic.main.xa_card_fragment_face

import android.app.Activity

import androidx.fragment.app.Fragment

import com.vellarex.ibd.base.model.weidget.LeftIconButton
import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.AndroidExtensionsBase

private val AndroidExtensionsBase.lb_btn_face_notes: LeftIconButton
    get() = findViewByIdCached(this, R.id.lb_btn_face_notes, LeftIconButton::class.java)

public val Activity.lb_btn_face_notes: LeftIconButton
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.lb_btn_face_notes, LeftIconButton::class.java)

public val Fragment.lb_btn_face_notes: LeftIconButton
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.lb_btn_face_notes, LeftIconButton::class.java)

private val AndroidExtensionsBase.lb_btn_close_face: LeftIconButton
    get() = findViewByIdCached(this, R.id.lb_btn_close_face, LeftIconButton::class.java)

/**
 * Throws ClassCastException if the Activity does not implement AndroidExtensionsBase.
 */
public val Activity.lb_btn_close_face: LeftIconButton
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.lb_btn_close_face, LeftIconButton::class.java)

public val Fragment.lb_btn_close_face: LeftIconButton
    get() = (this as AndroidExtensionsBase).findViewByIdCached(this, R.id.lb_btn_close_face, LeftIconButton::class.java)
