package com.vellarex.ibd.smart.model.custom.bus.modular.real.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.vellarex.ibd.base.model.adapter.RecyclerViewOnItemClickListener

/** A row of [holder]'s view that binds its item with [onBind]. */
class RecyclerViewExt<T>(holder: RecyclerView.ViewHolder, private val onBind: RecyclerViewExt<T>.() -> Unit) :
    BaseRecyclerViewHolder(holder.itemView) {
    private var item: T? = null

    fun getItem(): T? = item

    @Suppress("UNCHECKED_CAST")
    override fun bind(item: Any?) {
        this.item = item as T?
        onBind()
    }
}

/** A tap on a row of [recyclerView] hands the row's holder to [onClick]. */
class RecyclerViewItemClickListener(private val recyclerView: RecyclerView, private val onClick: (RecyclerView.ViewHolder) -> Unit) :
    RecyclerViewOnItemClickListener() {
    override fun onItemClick(view: View, position: Int) = onClick(recyclerView.getChildViewHolder(view))

    override fun onItemLongClick(view: View, position: Int) {}
}
