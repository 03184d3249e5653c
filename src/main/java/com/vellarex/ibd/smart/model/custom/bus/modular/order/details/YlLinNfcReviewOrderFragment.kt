package com.vellarex.ibd.smart.model.custom.bus.modular.order.details

/** The yulin build's NFC review page is not part of this program; its orders open the BaoJi review page. */
object YlLinNfcReviewOrderFragment {
    fun newInstance(orderUuid: String, orderStatus: String) = BaoJiNfcReviewOrderFragment.newInstance(orderUuid, orderStatus)
}
