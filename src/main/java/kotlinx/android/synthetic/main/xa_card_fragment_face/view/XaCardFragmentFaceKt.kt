/*
 * Exposes two LeftIconButton views of a face layout as View extension properties, each found by
 * its R.id under the receiver view through KaceViewUtils on every read.
 */
package kotlinx.android.synthetic.main.xa_card_fragment_face.view

import android.view.View
import com.vellarex.ibd.base.model.weidget.LeftIconButton
import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.KaceViewUtils

val View.lb_btn_face_notes: LeftIconButton
    get() = KaceViewUtils.findViewById(this, R.id.lb_btn_face_notes, LeftIconButton::class.java)
val View.lb_btn_close_face: LeftIconButton
    get() = KaceViewUtils.findViewById(this, R.id.lb_btn_close_face, LeftIconButton::class.java)
