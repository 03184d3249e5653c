package com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer

import com.amap.api.services.route.BusPath

/** The plans of the last plan list, for the details page (too big for arguments). */
object TransferPlanCache {
    private var plans: List<BusPath>? = null

    val cache: List<BusPath>? get() = plans

    fun setCache(list: List<BusPath>) {
        plans = ArrayList(list)
    }
}
