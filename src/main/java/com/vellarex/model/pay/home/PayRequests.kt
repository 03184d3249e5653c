package com.vellarex.model.pay.home

import com.vellarex.customize.bus.http.bean.PayTypeRequest
import com.vellarex.customize.bus.http.bean.PayTypeResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.WalletPayRequest
import com.vellarex.customize.bus.http.http.getPayApiService

/** The pay channels allowed for the sheet's order. */
suspend fun payTypeByOrderIdRequest(fragment: PayFragment): ResultBean<PayTypeResponse> =
    getPayApiService().payType(PayTypeRequest(fragment.orderId))

/** Pays the sheet's order from the user's wallet. */
suspend fun walletPayRequest(fragment: PayFragment, orderType: String): ResultBean<String> =
    getPayApiService().walletPay(WalletPayRequest(fragment.orderId, orderType))
