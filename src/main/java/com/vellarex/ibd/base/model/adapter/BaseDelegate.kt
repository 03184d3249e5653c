/*
 * Routes taps and long presses on this delegate's items to one stored callback that gets the item
 * and its position; setting a new callback replaces the old one.
 */
package com.vellarex.ibd.base.model.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kevin.delegationadapter.extras.ClickableAdapterDelegate

abstract class BaseDelegate<T,VH: RecyclerView.ViewHolder?> : ClickableAdapterDelegate<T,VH>() {

    var itemClick: ((data: T, position: Int) -> Unit)? = null

    override fun onItemClick(view: View, item: T, position: Int) {
        super.onItemClick(view, item, position)
        itemClick?.invoke(item,position)
    }

    override fun onItemLongClick(view: View, item: T, position: Int): Boolean {
        // The callback runs before the parent handler, whose Boolean result is returned unchanged.
        itemClick?.invoke(item,position)
        return super.onItemLongClick(view, item, position)
    }

    @JvmName("setItemClickListener")
    fun setItemClick(itemClick: (data: T, position: Int) -> Unit) = setOnItemClick(itemClick)

    fun setOnItemClick(itemClick: ((data: T, position: Int) -> Unit)) {
        this.itemClick = itemClick
    }


}
