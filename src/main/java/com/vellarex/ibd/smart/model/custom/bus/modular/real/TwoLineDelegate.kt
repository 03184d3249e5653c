/*
 * Base for delegation-adapter delegates that show an item as a title plus a subtitle. Subclasses
 * only supply the two texts, and this class inflates and binds the row.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vellarex.ibd.base.model.adapter.BaseDelegate
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.vellarex.ibd.smart.model.custom.bus.R

/** A row with a title and a grey second line (hidden when empty). */
abstract class TwoLineDelegate<T> : BaseDelegate<T, BaseRecyclerViewHolder>() {
    abstract fun title(item: T): String

    abstract fun subtitle(item: T): String

    override fun onCreateViewHolder(parent: ViewGroup) =
        BaseRecyclerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.custom_item_two_line, parent, false))

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int, item: T) {
        // The base binding runs first, then the two texts are filled.
        super.onBindViewHolder(holder, position, item)
        holder.getSubView<TextView>(R.id.tv_item_title).text = title(item)
        val sub = subtitle(item)
        holder.getSubView<TextView>(R.id.tv_item_subtitle).apply {
            text = sub
            // Visibility is set in both directions because holders are reused. An empty subtitle
            // collapses the row to a single line.
            visibility = if (sub.isEmpty()) View.GONE else View.VISIBLE
        }
    }
}
