/*
 * Fetches the order's review status and sets up the evaluation row from it. A status of "1" shows
 * the row with a button that opens the evaluation page, and "2" shows it with a button that opens
 * the submitted-review page. Any other status, or a failed request, hides the row.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.details

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.base.domain.request.OrderCouponReq
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.smart.model.custom.bus.R
import com.google.android.material.button.MaterialButton
import com.kanyun.kace.AndroidExtensionsBase

class ReviewStatusCoroutine(
    private val orderUuid: String,
    private val fragment: OrderDetailManagerFragment
) {
    suspend operator fun invoke() {
        val response = safeRequest { reviewStatusResponse(OrderCouponReq(orderUuid)) }
        // The cast is unchecked with `as`, so a fragment that does not implement
        // AndroidExtensionsBase throws ClassCastException here, even before the response is
        // examined.
        val base = fragment as AndroidExtensionsBase
        if (response.isSuccessful) {
            // The status is compared as a string, so the number 1 only matches when the server
            // sends it as "1".
            when (response.data!!.reviewStatus) {
                //订单评价状态(1:可评价，2:已评价)
                "1" -> {
                    base.findViewByIdCached(base, R.id.evaluation_ll, ConstraintLayout::class.java).isVisible = true
                    base.findViewByIdCached(base, R.id.btn_evaluation, MaterialButton::class.java).text = "评价"
                    // The order UUID travels to the destination page under the key "orderUuid".
                    // The click listener captures this bundle when it is created.
                    val bundle = Bundle().apply {
                        putString("orderUuid", orderUuid)
                    }
                    // A view holds one click listener, so calling invoke again replaces the
                    // earlier route instead of adding a second one.
                    base.findViewByIdCached(base, R.id.btn_evaluation, MaterialButton::class.java).setOnClickListener {
                        RouterForwardUtils.openWebOrNativeAction(
                            fragment.requireContext(),
                            "/native?pagePath=OrderEvaluationFragment",
                            "评价",
                            bundle = bundle
                        )
                    }
                }

                "2" -> {
                    base.findViewByIdCached(base, R.id.evaluation_ll, ConstraintLayout::class.java).isVisible = true
                    base.findViewByIdCached(base, R.id.btn_evaluation, MaterialButton::class.java).text = "已评价"
                    val bundle = Bundle().apply {
                        putString("orderUuid", orderUuid)
                    }
                    base.findViewByIdCached(base, R.id.btn_evaluation, MaterialButton::class.java).setOnClickListener {
                        RouterForwardUtils.openWebOrNativeAction(
                            fragment.requireContext(),
                            "/native?pagePath=OrderEvaluationInfoFragment",
                            "评价",
                            bundle = bundle
                        )
                    }
                }

                else -> {
                    base.findViewByIdCached(base, R.id.evaluation_ll, ConstraintLayout::class.java).isVisible = false
                }
            }
        } else {
            // Failure hides the row. The coupon row behaves differently, since it leaves its group
            // unchanged on failure.
            base.findViewByIdCached(base, R.id.evaluation_ll, ConstraintLayout::class.java).isVisible = false
        }
    }
}
