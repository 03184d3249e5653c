package com.vellarex.ibd.smart.model.custom.bus.modular.order.details

import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.base.model.util.fenToYuan
import com.vellarex.ibd.smart.model.custom.bus.R
import com.kanyun.kace.AndroidExtensionsBase
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible

/**
 * Shows the coupon row once the request succeeds with data. On failure, empty data or a missing
 * coupon value the group's visibility is left untouched.
 */
class OrderCouponRecordCoroutine(
    private val orderUuid: String,
    private val fragment: OrderDetailManagerFragment
) {
    suspend operator fun invoke() {
        val response = safeRequest { orderCouponResponse(orderUuid) }
        if (response.isSuccessful) {
            response.data?.let {
                // The cast throws unless the fragment implements AndroidExtensionsBase, which
                // provides the cached view lookup.
                val couponValue = it.couponValue ?: return@let
                val base = fragment as AndroidExtensionsBase
                base.findViewByIdCached(base, R.id.group_coupon, Group::class.java).isVisible = true
                base.findViewByIdCached(base, R.id.tv_offer_roll, TextView::class.java).text =
                    "-${couponValue.fenToYuan()}"
            }
        }
    }
}
