/*
 * Binds paged orders from Paging 3 to list rows and supplies a footer that shows loading or
 * failure. Rows are diffed by orderUuid, so a refreshed page rebinds only rows whose content
 * changed. Each row passes its uuid to OrderDetailManagerFragment when tapped.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.vellarex.customize.bus.http.bean.OrderInfoResp
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.vellarex.ibd.base.model.util.callPhone
import com.vellarex.ibd.base.model.util.fenToYuan
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment

/** Order rows: type, status, time, price and the customer-service phone; a tap opens the order's detail. */
class OrderListPagingAdapter : PagingDataAdapter<OrderInfoResp, BaseRecyclerViewHolder>(Diff) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseRecyclerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.custom_item_order_list, parent, false))

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int) {
        // getItem returns null for a placeholder that has not loaded yet. The holder is then left
        // showing whatever it showed before.
        val order = getItem(position) ?: return
        holder.getSubView<TextView>(R.id.tv_order_type).text = order.orderTypeDisplay
        holder.getSubView<TextView>(R.id.tv_order_status).text = order.orderStatusDisplay
        holder.getSubView<TextView>(R.id.tv_order_time).text = order.createTime
        // The price goes through fenToYuan before the ￥ sign is put in front.
        holder.getSubView<TextView>(R.id.tv_order_price).text = "￥${fenToYuan(order.realPrice)}"
        val service = holder.getSubView<TextView>(R.id.tv_service)
        // Visibility is set in both directions because holders are recycled. Without that, a row
        // with no phone could keep the visible link of an earlier order.
        service.visibility = if (order.customerServicePhone.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The listener is still attached to hidden rows, but a GONE view cannot be tapped.
        service.setOnClickListener { callPhone(it.context, order.customerServicePhone) }
        holder.contentView.setOnClickListener {
            openFragment(it.context, OrderDetailManagerFragment::class.java.name, "订单详情",
                Bundle().apply { putString("orderUuid", order.orderUuid) })
        }
    }

    private object Diff : DiffUtil.ItemCallback<OrderInfoResp>() {
        /**
         * The same uuid means the same row, and areContentsTheSame then decides whether that row
         * is rebound.
         */
        override fun areItemsTheSame(old: OrderInfoResp, new: OrderInfoResp) = old.orderUuid == new.orderUuid
        override fun areContentsTheSame(old: OrderInfoResp, new: OrderInfoResp) = old == new
    }
}

/** The list's footer: loading, or the failure. */
class ListFooterAdapter : LoadStateAdapter<BaseRecyclerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState) =
        BaseRecyclerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.custom_item_list_footer, parent, false))

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, loadState: LoadState) {
        // Every state other than Error shows the loading text. By default, LoadStateAdapter only
        // shows the footer for Loading and Error.
        holder.getSubView<TextView>(R.id.tv_footer).text = if (loadState is LoadState.Error) "加载失败" else "加载中..."
    }
}
