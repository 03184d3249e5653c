/*
 * Draws each PoiInfo as a row of name and address with a delete button. A tap on that button hands
 * the row's item to itemCancelCallback, so the list's owner decides what removal does.
 */
package com.vellarex.ibd.base.model.poi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vellarex.ibd.base.model.R
import com.vellarex.ibd.base.model.adapter.BaseDelegate
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.vellarex.ibd.base.model.bean.PoiInfo

/** A place row (history or search result) with a remove button. */
class PoiHistoryDelegate : BaseDelegate<PoiInfo, BaseRecyclerViewHolder>() {
    /**
     * Read at tap time, so it may be set after rows are bound; while it is null, delete taps do
     * nothing.
     */
    var itemCancelCallback: ((PoiInfo) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup) =
        BaseRecyclerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.base_item_poi_history, parent, false))

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int, item: PoiInfo) {
        super.onBindViewHolder(holder, position, item)
        holder.getSubView<TextView>(R.id.tv_poi_name).text = item.name
        holder.getSubView<TextView>(R.id.tv_poi_address).text = item.address
        // The listener is set again on every bind, so a recycled row removes the item it shows
        // now, not the one it showed before.
        holder.getSubView<View>(R.id.iv_poi_delete).setOnClickListener { itemCancelCallback?.invoke(item) }
    }
}
