/*
 * Asks for the flexible fare with the given request and closes the given dialog once the request
 * returns. On success it reveals the offer panel, fills the price views from the response data and
 * refreshes the rider text. On failure it shows the response message as a long toast.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamicLineV2

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.vellarex.customize.bus.http.bean.FlexibilityCalculatePriceRequest
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.smart.model.custom.bus.R

internal suspend fun DynamicPassengerChoseFragment.flexibilityCalculatePriceLambda(
    dialog: AlertDialog,
    request: FlexibilityCalculatePriceRequest
) {
    val response = safeRequest { flexibilityCalculatePriceResponse(request) }
    // The dialog is cancelled before the success check, so both branches run with it closed.
    dialog.cancel()
    if (response.isSuccessful) {
        requireView().findViewById<ConstraintLayout>(R.id.cl_offer_information).visibility = View.VISIBLE
        // A missing data object or price leaves only the symbol, e.g. a null totalPrice shows "￥".
        requireView().findViewById<TextView>(R.id.tv_price).text = "￥${response.data?.totalPrice ?: ""}"
        requireView().findViewById<TextView>(R.id.tv_preferential_price).text = "-￥${response.data?.discountPrice ?: ""}"
        requireView().findViewById<TextView>(R.id.tv_price2).text = "￥${response.data?.realPrice ?: ""}"
        // The sum field gets realPrice without the currency symbol, and an empty string when it is
        // null.
        requireView().findViewById<TextView>(R.id.tv_money_sum).text = response.data?.realPrice ?: ""

        // This runs only after a successful response, using the fragment's current adult and child
        // ticket counts.
        updateTvRiderText(numberOfAdults,numberOfChildTickets)
    } else {
        showLongToast(response.message)
    }

}
