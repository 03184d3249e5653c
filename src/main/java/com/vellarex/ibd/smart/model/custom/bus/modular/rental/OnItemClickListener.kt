package com.vellarex.ibd.smart.model.custom.bus.modular.rental

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.ibd.base.model.adapter.RecyclerViewOnItemClickListener

/** A tap on a row of [recyclerView] (added as its item touch listener). */
abstract class OnItemClickListener(private val recyclerView: RecyclerView) : RecyclerViewOnItemClickListener() {
    abstract fun onItemClick(parent: RecyclerView?, itemView: View, position: Int)

    override fun onItemClick(view: View, position: Int) = onItemClick(recyclerView, view, position)

    override fun onItemLongClick(view: View, position: Int) {}
}
