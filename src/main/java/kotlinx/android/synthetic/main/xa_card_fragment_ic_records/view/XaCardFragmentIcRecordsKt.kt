/*
 * View extension properties for tv and refreshRecyclerView, found under the receiver with
 * KaceViewUtils.findViewById on every read. They need no AndroidExtensionsBase receiver.
 */
package kotlinx.android.synthetic.main.xa_card_fragment_ic_records.view

import android.view.View
import android.widget.TextView
import com.vellarex.ibd.base.model.weidget.RefreshRecyclerView
import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.KaceViewUtils

public inline val View.tv: TextView //id = tv
  get() = KaceViewUtils.findViewById(this, R.id.tv, TextView::class.java)

public inline val View.refreshRecyclerView: RefreshRecyclerView<*> //id = refreshRecyclerView
  get() = KaceViewUtils.findViewById(this, R.id.refreshRecyclerView, RefreshRecyclerView::class.java)
