/*
 * Adapts a list whose changes AsyncListDiffer diffs on a background thread before it posts the row
 * updates to this adapter. The bindData object supplies the layout for each view type, fills each
 * row and decides item equality. Read rows through currentList, which is the differ's list after
 * the last finished diff.
 */
package com.vellarex.ibd.base.model.adapter.abstractdapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder

/** A list adapter that diffs each new list off the main thread; rows are built and filled by [bindData]. */
open class BaseAsyncListDifferAdapter<T>(private val bindData: AbstractAsyncListDifferBindData<T>) :
    RecyclerView.Adapter<BaseRecyclerViewHolder>() {
    private val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<T & Any>() {
        override fun areItemsTheSame(oldItem: T & Any, newItem: T & Any) = bindData.areContentsTheSame(oldItem, newItem)

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: T & Any, newItem: T & Any) = bindData.areContentsTheSame(oldItem, newItem)
    })

    val currentList: List<T> get() = differ.currentList

    /**
     * Nulls are removed because the diff callback takes only non-null items; a null list clears
     * the rows.
     */
    fun submitList(list: List<T>?) = differ.submitList(list?.filterNotNull())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseRecyclerViewHolder(LayoutInflater.from(parent.context).inflate(bindData.getItemLayoutId(viewType), parent, false))

    /**
     * The view type is 0 unless a subclass overrides getItemViewType.
     */
    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int) =
        bindData.onBindData(differ.currentList[position], holder, position, getItemViewType(position))

    override fun getItemCount() = differ.currentList.size
}
