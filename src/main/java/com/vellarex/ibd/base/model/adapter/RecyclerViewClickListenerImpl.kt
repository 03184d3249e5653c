package com.vellarex.ibd.base.model.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Hands the taps and long presses on the rows of the list it is added to (recyclerView) to [listener]. */
class RecyclerViewClickListenerImpl(recyclerView: RecyclerView, private val listener: OnItemClickListener) :
    RecyclerViewOnItemClickListener() {
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)

        fun onItemLongClick(view: View, position: Int)
    }

    override fun onItemClick(view: View, position: Int) = listener.onItemClick(view, position)

    override fun onItemLongClick(view: View, position: Int) = listener.onItemLongClick(view, position)
}
