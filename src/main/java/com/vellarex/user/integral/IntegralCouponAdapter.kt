/*
 * Draws each coupon that points can buy with the shared service row: its name, its description and
 * its price in points, plus an exchange button. The button posts the coupon object itself on the
 * default EventBus, so whichever subscriber takes BusIcCardSaleCoupon decides what happens next.
 */
package com.vellarex.user.integral

import android.view.ViewGroup
import com.vellarex.customize.bus.http.bean.BusIcCardSaleCoupon
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.vellarex.user.widget.bindRow
import com.vellarex.user.widget.serviceRow
import com.kevin.delegationadapter.extras.ClickableAdapterDelegate
import org.greenrobot.eventbus.EventBus

/** Rows of the coupons points buy; the exchange button posts the coupon (IntegralHomeFragment asks to confirm). */
class IntegralCouponAdapter : ClickableAdapterDelegate<BusIcCardSaleCoupon, BaseRecyclerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup) = parent.serviceRow()

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int, item: BusIcCardSaleCoupon) {
        super.onBindViewHolder(holder, position, item)
        holder.bindRow(item.couponName, item.couponDesc, "${item.point}积分", "兑换") { EventBus.getDefault().post(item) }
    }
}
