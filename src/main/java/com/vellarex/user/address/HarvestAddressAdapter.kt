/*
 * Draws each stored address with the shared service row and sends user actions to the single
 * OnItemCallback set by the host. The row tap and the row's button go to different callback
 * methods; while no callback is set, both are ignored.
 */
package com.vellarex.user.address

import android.view.View
import android.view.ViewGroup
import com.vellarex.ibd.base.domain.data.HarvestAddressData
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.vellarex.user.widget.bindRow
import com.vellarex.user.widget.serviceRow
import com.kevin.delegationadapter.extras.ClickableAdapterDelegate

/** Rows of the stored addresses: a tap picks one (onItem), its button edits it (editItem). */
class HarvestAddressAdapter : ClickableAdapterDelegate<HarvestAddressData, BaseRecyclerViewHolder>() {
    interface OnItemCallback {
        fun onItem(item: HarvestAddressData)

        fun editItem(item: HarvestAddressData)
    }

    private var callback: OnItemCallback? = null

    fun setOnItemCallback(callback: OnItemCallback) {
        this.callback = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup) = parent.serviceRow()

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int, item: HarvestAddressData) {
        super.onBindViewHolder(holder, position, item)
        // Name, phone and address fill the row's three text lines; only the 编辑 button triggers
        // editItem.
        holder.bindRow(item.name, item.phone, item.address, "编辑") { callback?.editItem(item) }
    }

    override fun onItemClick(view: View, item: HarvestAddressData, position: Int) {
        callback?.onItem(item)
    }
}
