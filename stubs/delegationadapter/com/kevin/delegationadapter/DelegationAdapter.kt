// Stand-in for the DelegationAdapter library (com.kevin.delegationadapter), written from the project's callers.
package com.kevin.delegationadapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter whose rows are made and bound by the first added delegate that takes the item.
 * Kotlin, so that a typed list and an untyped `mutableListOf()` both pass as items.
 */
@Suppress("UNCHECKED_CAST")
class DelegationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val delegates = ArrayList<AdapterDelegate<Any?, RecyclerView.ViewHolder>>()

    // Callers use both the property and getDataItems()/setDataItems().
    @get:JvmName("dataItems")
    @set:JvmName("dataItems")
    var dataItems: List<Any?> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun getDataItems(): List<Any?> = dataItems

    fun setDataItems(items: List<Any?>?) {
        dataItems = items ?: ArrayList()
    }

    fun addDataItems(items: List<Any?>) {
        val start = dataItems.size
        (dataItems as MutableList<Any?>).addAll(items)
        notifyItemRangeInserted(start, items.size)
    }

    fun updateDataItem(item: Any?) {
        val i = dataItems.indexOf(item)
        if (i >= 0) notifyItemChanged(i)
    }

    fun addDelegate(delegate: AdapterDelegate<*, *>) {
        delegates.add(delegate as AdapterDelegate<Any?, RecyclerView.ViewHolder>)
    }

    override fun getItemCount() = dataItems.size

    override fun getItemViewType(position: Int): Int {
        val item = dataItems[position]
        val i = delegates.indexOfFirst { it.isForViewType(item, position) }
        check(i >= 0) { "No delegate for $item" }
        return i
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegates[viewType].onCreateViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates[holder.itemViewType].onBindViewHolder(holder, position, dataItems[position])
    }
}
