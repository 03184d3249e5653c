/*
 * Loads the coupons usable for the order named by the "orderUuid" argument. It adds one row per
 * coupon and a final "no coupon" row whose id is the empty string. The row whose id equals
 * "defaultCouponUserId" is drawn selected. A tap on any row sets the activity result "couponId" to
 * that row's id and closes the page.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.coupon

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getOrderApiService
import com.vellarex.ibd.base.domain.request.OrderCouponReq
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.fenToYuan
import com.vellarex.ibd.smart.model.custom.bus.R
import kotlinx.coroutines.launch

/** The user's coupons usable for the order "orderUuid"; a tap returns its id as the result "couponId" ("" for none). */
class SelectCouponFragment : BaseFragment() {
    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.custom_fragment_select_coupon, container, false)

    override fun initChildView() {
        // Without this argument chosen is "", so the no-coupon row starts out selected.
        val chosen = requireArguments().getString("defaultCouponUserId", "")
        lifecycleScope.launch {
            val result = safeRequest { getOrderApiService().orderCoupons(OrderCouponReq(requireArguments().getString("orderUuid", ""))) }
            // Only code 0 counts as success; any other code shows the message and adds no rows,
            // not even the no-coupon row.
            if (result.code != 0) return@launch showLongToast(result.message)
            val list = requireView().findViewById<LinearLayout>(R.id.ll_coupons)
            (result.data.orEmpty().map { it.couponUserId to "${it.couponName} -￥${fenToYuan(it.couponValue)}" } + ("" to "不使用优惠券")).forEach { (id, text) ->
                val row = layoutInflater.inflate(R.layout.custom_item_coupon, list, false) as TextView
                row.text = text
                // Marks the row that matches the default; if no id matches, no row is selected.
                row.isSelected = id == chosen
                row.setOnClickListener {
                    // The result is set on the host activity before closing, so the activity's
                    // opener receives the id.
                    requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("couponId", id))
                    finishThis()
                }
                list.addView(row)
            }
        }
    }
}
