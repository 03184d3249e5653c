package com.vellarex.ibd.base.model.adapter.abstractdapter

import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder

/** What a BaseAsyncListDifferAdapter needs from its page: the row layout, how to fill a row, and when two items are the same. */
abstract class AbstractAsyncListDifferBindData<T> {
    abstract fun onBindData(bean: T?, holder: BaseRecyclerViewHolder?, position: Int, type: Int)

    abstract fun getItemLayoutId(viewType: Int): Int

    open fun areContentsTheSame(oldItem: T?, newItem: T?): Boolean = oldItem == newItem
}
