/*
 * Same two views as the Activity and Fragment variant, reachable from any View instead: each read
 * asks KaceViewUtils to find the id under the receiver and return it typed.
 */
package kotlinx.android.synthetic.main.xa_card_fragment_face_notes.view

import android.view.View
import android.widget.TextView
import com.vellarex.ibd.base.model.weidget.RefreshRecyclerView
import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.KaceViewUtils

val View.tv: TextView
    get() = KaceViewUtils.findViewById(this, R.id.tv, TextView::class.java)
val View.ll1: RefreshRecyclerView<*>
    get() = KaceViewUtils.findViewById(this, R.id.ll1, RefreshRecyclerView::class.java)
