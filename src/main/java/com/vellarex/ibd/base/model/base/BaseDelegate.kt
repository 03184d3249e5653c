/*
 * Passes each tap on a delegate item, after the parent's handling, to one optional callback
 * receiving the clicked view, item and position; long presses are left to the parent.
 */
package com.vellarex.ibd.base.model.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.kevin.delegationadapter.extras.ClickableAdapterDelegate

abstract class BaseDelegate<T,VH: RecyclerView.ViewHolder?> : ClickableAdapterDelegate<T,VH>() {

    protected var itemClick: ((view: View, data: T, position: Int) -> Unit)? = null

    override fun onItemClick(view: View, item: T, position: Int) {
        super.onItemClick(view, item, position)
        itemClick?.invoke(view,item,position)
    }


    fun setOnItemClick(itemClick: ((view: View, data: T, position: Int) -> Unit)) {
        this.itemClick = itemClick
    }


}
