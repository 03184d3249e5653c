/*
 * Draws each ShareInfo of the share sheet as one cell from base_item_share. The delegation adapter
 * calls onCreateViewHolder for a new cell and onBindViewHolder each time a cell shows an item.
 */
package com.vellarex.ibd.base.model.easy

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vellarex.ibd.base.model.R
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.kevin.delegationadapter.AdapterDelegate

/** A share target's cell: icon over name. */
class ShareAdapter : AdapterDelegate<ShareInfo, BaseRecyclerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup) =
        BaseRecyclerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.base_item_share, parent, false))

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int, item: ShareInfo) {
        // icon is a drawable resource id, not a bitmap.
        holder.getSubView<ImageView>(R.id.iv_share_icon).setImageResource(item.icon)
        holder.getSubView<TextView>(R.id.tv_share_name).text = item.name
    }
}
