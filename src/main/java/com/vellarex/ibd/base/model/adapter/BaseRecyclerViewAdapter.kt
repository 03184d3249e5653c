package com.vellarex.ibd.base.model.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A list whose rows are inflated and bound by a RecyclerViewBindDataInterface. */
class BaseRecyclerViewAdapter<T>(private val bind: RecyclerViewBindDataInterface<T>) :
    RecyclerView.Adapter<BaseRecyclerViewHolder>() {
    val data = ArrayList<T>()

    fun getData(position: Int) = data[position]

    fun setNewData(list: List<T>?) {
        data.clear()
        if (list != null) data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseRecyclerViewHolder(LayoutInflater.from(parent.context).inflate(bind.getItemLayoutId(viewType), parent, false))

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int) =
        bind.onBindData(data[position], holder, position, getItemViewType(position), data.size)

    override fun getItemCount() = data.size
}
