/*
 * Binds String items to SortInfoView rows, passing each row its text, its position and whether
 * that position equals chosePosition.
 */
package com.vellarex.ibd.smart.model.xian.iccard.view

import android.view.ViewGroup
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.kevin.delegationadapter.AdapterDelegate

class MoneyDefineAdapter : AdapterDelegate<String, BaseRecyclerViewHolder>() {

    /**
     * -1 matches no position, so no row is highlighted until a caller sets it.
     */
    var chosePosition = -1

    /**
     * If the holder's content is not a SortInfoView, the safe cast skips binding.
     */
    override fun onBindViewHolder(
        holder: BaseRecyclerViewHolder,
        position: Int,
        item: String
    ) {
        (holder.contentView as? SortInfoView)?.setInfo(item,position,chosePosition == position)
    }

    override fun onCreateViewHolder(parent: ViewGroup): BaseRecyclerViewHolder {
        return BaseRecyclerViewHolder(SortInfoView(parent.context))
    }

}
