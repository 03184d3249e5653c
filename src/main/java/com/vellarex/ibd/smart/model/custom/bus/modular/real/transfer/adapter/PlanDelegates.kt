/*
 * Provides the plan-list row delegates. Bus plans take their line chain as title and the
 * BusPathUtils summary as subtitle. Walking plans show their own title plus distance and minutes.
 * Both use the PlanType to choose their wording.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.adapter

import com.amap.api.services.route.BusPath
import com.vellarex.customize.bus.http.presenter.custom.SearchPlanPresenter.PlanType
import com.vellarex.ibd.base.domain.data.WalkPlanData
import com.vellarex.ibd.smart.model.custom.bus.modular.real.TwoLineDelegate
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.BusPathUtils

/** A bus plan: its lines, then time, stops, walking and fare. */
class BusPlanDelegate(private val type: PlanType) : TwoLineDelegate<BusPath>() {
    /**
     * A plan without any bus ride gives an empty chain, so the title falls back to a walking or
     * bus label chosen by type.
     */
    override fun title(item: BusPath) = BusPathUtils.getBusLineName(item).ifEmpty { if (type == PlanType.WALK) "步行" else "公交" }

    override fun subtitle(item: BusPath) = BusPathUtils.getBusDetails(item)
}

/** A walking plan: "start - end", then distance and time. */
class WalkPlanDelegate(private val type: PlanType) : TwoLineDelegate<WalkPlanData>() {
    override fun title(item: WalkPlanData) = item.title

    override fun subtitle(item: WalkPlanData) =
        "${if (type == PlanType.WALK) "步行" else "出行"}${item.mileage.toInt()}米 · 约${item.walkingTime / 60 + 1}分钟"
}
