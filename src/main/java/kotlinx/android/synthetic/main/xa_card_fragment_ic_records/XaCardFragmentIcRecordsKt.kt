/*
 * Activity and Fragment extension properties that return the tv TextView and the
 * refreshRecyclerView widget. Each public getter casts its receiver to AndroidExtensionsBase and
 * calls findViewByIdCached on it with the id and expected class. Any caching is left to that
 * object. An Activity or Fragment that does not implement AndroidExtensionsBase makes the read
 * throw ClassCastException.
 */
package kotlinx.android.synthetic.main.xa_card_fragment_ic_records

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.vellarex.ibd.base.model.weidget.RefreshRecyclerView
import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.AndroidExtensionsBase

private inline val AndroidExtensionsBase.tv: TextView //id = tv
  get() = findViewByIdCached(this, R.id.tv, TextView::class.java)

public inline val Activity.tv: TextView //id = tv
  get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.tv, TextView::class.java) }

public inline val Fragment.tv: TextView //id = tv
  get() = (this as AndroidExtensionsBase).let { it.findViewByIdCached(it, R.id.tv, TextView::class.java) }

/**
 * The star projection lets the getter return the widget whatever type argument it was built with,
 * since the class literal carries no type argument.
 */
private inline val AndroidExtensionsBase.refreshRecyclerView: RefreshRecyclerView<*> //id = refreshRecyclerView
  get() = findViewByIdCached(this, R.id.refreshRecyclerView, RefreshRecyclerView::class.java)

public inline val Activity.refreshRecyclerView: RefreshRecyclerView<*> //id = refreshRecyclerView
  get() = (this as AndroidExtensionsBase).let {
    it.findViewByIdCached(it, R.id.refreshRecyclerView, RefreshRecyclerView::class.java)
  }

public inline val Fragment.refreshRecyclerView: RefreshRecyclerView<*> //id = refreshRecyclerView
  get() = (this as AndroidExtensionsBase).let {
    it.findViewByIdCached(it, R.id.refreshRecyclerView, RefreshRecyclerView::class.java)
  }
