package com.vellarex.ibd.base.model.adapter

/** Binds one row of a BaseRecyclerViewAdapter; size is the number of rows. */
interface RecyclerViewBindDataInterface<T> {
    fun onBindData(bean: T?, holder: BaseRecyclerViewHolder?, position: Int, type: Int, size: Int)

    fun getItemLayoutId(viewType: Int): Int
}
