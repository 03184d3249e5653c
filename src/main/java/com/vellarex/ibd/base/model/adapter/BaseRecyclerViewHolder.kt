package com.vellarex.ibd.base.model.adapter

import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row holder that finds each child view once and keeps it. */
open class BaseRecyclerViewHolder(val contentView: View) : RecyclerView.ViewHolder(contentView) {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getSubView(id: Int): T =
        (views.get(id) ?: contentView.findViewById<View>(id).also { views.put(id, it) }) as T

    /** Binds the row to its item when the adapter has no RecyclerViewBindDataInterface. */
    open fun bind(item: Any?) {}
}
