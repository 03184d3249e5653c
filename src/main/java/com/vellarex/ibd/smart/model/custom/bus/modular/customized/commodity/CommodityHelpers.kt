package com.vellarex.ibd.smart.model.custom.bus.modular.customized.commodity

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.vellarex.customize.bus.http.bean.GoodsStockOrderRequest
import com.vellarex.customize.bus.http.bean.ProduceInfoResponse
import com.vellarex.customize.bus.http.http.customBusApiService
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.util.fenToYuan
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.TextRowDelegate

/** Places a stock-goods order (stored unpaid once stock and limits are checked). */
suspend fun requestStockOrderResponse(request: GoodsStockOrderRequest) = customBusApiService.oderGoodsStock(request)

/** Goods with their lowest price; a tap opens the standards to choose from (SpecsAlertFragment). */
class GoodsGirdAdapter : TextRowDelegate<ProduceInfoResponse>(
    { "${it.productName}\n¥${fenToYuan(it.standardList.minOfOrNull { s -> s.standardPrice.toInt() }?.toString())}起" },
    { item, _, view ->
        SpecsAlertFragment().apply {
            arguments = Bundle().apply { putString("commodityTicket", BaseModelApplication.getGson().toJson(item)) }
        }.show((view.context as FragmentActivity).supportFragmentManager, "SpecsAlertFragment")
    })
