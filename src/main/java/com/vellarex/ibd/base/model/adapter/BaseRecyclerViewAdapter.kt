/*
 * Backs a RecyclerView with its own data list. Rows are made either by the create factory given to
 * the secondary constructor and then bound by holder.bind, or by the bind interface, which
 * supplies the layout and binds each row. setNewData replaces the whole list and refreshes every
 * row.
 */
package com.vellarex.ibd.base.model.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A list whose rows are inflated and bound by a RecyclerViewBindDataInterface, or made by [create] and bound by themselves. */
class BaseRecyclerViewAdapter<T>(private val bind: RecyclerViewBindDataInterface<T>?) :
    RecyclerView.Adapter<BaseRecyclerViewHolder>() {
    /**
     * The list is public; a caller that changes it directly must notify the adapter itself.
     */
    val data = ArrayList<T>()
    private var create: ((LayoutInflater, ViewGroup, Int) -> BaseRecyclerViewHolder)? = null

    constructor(create: (LayoutInflater, ViewGroup, Int) -> BaseRecyclerViewHolder) : this(null) {
        this.create = create
    }

    fun getData(position: Int) = data[position]

    fun setNewData(list: List<T>?) {
        data.clear()
        // A null list just leaves the adapter empty.
        if (list != null) data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LayoutInflater.from(parent.context).let {
        // With the primary constructor, bind must be non-null, or creating the first row throws at
        // bind!!.
        create?.invoke(it, parent, viewType) ?: BaseRecyclerViewHolder(it.inflate(bind!!.getItemLayoutId(viewType), parent, false))
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int) =
        bind?.onBindData(data[position], holder, position, getItemViewType(position), data.size) ?: holder.bind(data[position])

    override fun getItemCount() = data.size
}
