/*
 * Awaits the fare request, closes the loading dialog on either outcome, then fills the fragment's
 * offer views from the response or shows its message as a toast.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV3

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.vellarex.customize.bus.http.bean.FlexibilityCalculatePriceRequest
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.smart.model.custom.bus.R

/**
 * Requests the flexible price, closes the loading dialog and shows either the price breakdown or the error message.
 */
internal suspend fun requestFlexibilityCalculatePrice(
    dialogLoading: AlertDialog,
    it: DynamicPassengerChoseV3Fragment,
    flexibilityCalculatePriceRequest: FlexibilityCalculatePriceRequest
) {
    val flexibilityCalculatePrice = safeRequest {
        it.flexibilityCalculatePriceResponse(
            flexibilityCalculatePriceRequest
        )
    }
    // Cancelled before the branch so the dialog closes on both success and failure.
    dialogLoading.cancel()
    if (flexibilityCalculatePrice.isSuccessful()) {
        // The offer panel is made visible only on success; on failure its visibility is left
        // unchanged.
        it.requireView().findViewById<ConstraintLayout>(R.id.cl_offer_information)
            .visibility = View.VISIBLE
        // When data or a price field is null, only the sign remains, e.g. "￥" or "-￥", rather than
        // the text "null".
        it.requireView().findViewById<TextView>(R.id.tv_price).text =
            "￥" + (flexibilityCalculatePrice.data?.totalPrice ?: "")
        it.requireView().findViewById<TextView>(R.id.tv_preferential_price).text =
            "-￥" + (flexibilityCalculatePrice.data?.discountPrice
                ?: "")
        it.requireView().findViewById<TextView>(R.id.tv_price2).text =
            "￥" + (flexibilityCalculatePrice.data?.realPrice ?: "")
        // Unlike tv_price2, this shows realPrice without the currency sign, and is empty when
        // absent.
        it.requireView().findViewById<TextView>(R.id.tv_money_sum).text =
            flexibilityCalculatePrice.data?.realPrice ?: ""
        // Refreshes the rider text from the fragment's current adult and child counts.
        it.updateTvRiderText(it.numberOfAdults, it.numberOfChildTickets)
    } else {
        it.showLongToast(flexibilityCalculatePrice.message)
    }
}
