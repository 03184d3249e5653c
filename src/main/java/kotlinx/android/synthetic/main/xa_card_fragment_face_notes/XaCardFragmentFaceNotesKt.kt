/*
 * Gives Activity and Fragment receivers typed access to a TextView and a RefreshRecyclerView by
 * id. Each public getter casts its receiver to AndroidExtensionsBase and delegates to a private
 * inline getter that calls findViewByIdCached.
 */
package kotlinx.android.synthetic.main.xa_card_fragment_face_notes

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.vellarex.ibd.base.model.weidget.RefreshRecyclerView
import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.AndroidExtensionsBase

private inline val AndroidExtensionsBase.tv: TextView
    get() = findViewByIdCached(this, R.id.tv, TextView::class.java)
/**
 * The as-cast throws ClassCastException if this Activity does not implement AndroidExtensionsBase.
 */
val Activity.tv: TextView
    get() = (this as AndroidExtensionsBase).tv
val Fragment.tv: TextView
    get() = (this as AndroidExtensionsBase).tv
/**
 * Star projection because the class literal RefreshRecyclerView::class.java carries no type
 * argument.
 */
private inline val AndroidExtensionsBase.ll1: RefreshRecyclerView<*>
    get() = findViewByIdCached(this, R.id.ll1, RefreshRecyclerView::class.java)
val Activity.ll1: RefreshRecyclerView<*>
    get() = (this as AndroidExtensionsBase).ll1
val Fragment.ll1: RefreshRecyclerView<*>
    get() = (this as AndroidExtensionsBase).ll1
