/*
 * Fetches a list of shifts over the network and removes today's departure times that are already
 * past or too close. `dynamicShiftsList` sends the request through a lazily created `NetExecute`
 * and forwards start, finish, error and success to the attached callback. If no callback instance
 * is attached, these steps do nothing. `filterTime` works separately on a list the caller passes
 * in. Entries for other dates pass through unchanged, while today's entry keeps only the later
 * times or is dropped.
 */
package com.vellarex.customize.bus.http.presenter.custom.dynamic

import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.ShiftsListRequest
import com.vellarex.customize.bus.http.bean.ShiftsListResponse
import com.vellarex.customize.bus.http.bean.ShiftsTime
import com.vellarex.customize.bus.http.config.NetExecute
import com.vellarex.customize.bus.http.http.getCustomBusApiService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter
import com.vellarex.ibd.base.model.util.getDateFormatDate
import com.vellarex.ibd.base.model.util.getDateFormatDateAndMinute
import com.vellarex.ibd.base.model.util.getTimeFromString
import com.vellarex.ibd.base.model.util.getTimeToString

class DynamicShiftsListPresenter : BasePresenter<DynamicShiftsListPresenter.DynamicShiftsListCallback>() {

    private val netExecuteHelper: NetExecute by lazy { NetExecute() }

    fun dynamicShiftsList(bean: ShiftsListRequest) {
        netExecuteHelper.execute(getCustomBusApiService().shiftsList(bean), object : NetExecute.Callback<ResultBean<List<ShiftsListResponse>>> {

            // The elvis operator turns a missing callback instance into `Unit`, so the override
            // still returns the expected type.
            override fun onStart() = instance?.onRequestBegin(this@DynamicShiftsListPresenter) ?: Unit

            override fun onFinish() = instance?.onRequestFinish(this@DynamicShiftsListPresenter) ?: Unit

            override fun onError(e: String) = instance?.onFail(this@DynamicShiftsListPresenter, e) ?: Unit

            override fun onSuccess(data: ResultBean<List<ShiftsListResponse>>) {
                instance?.dynamicShiftsSuccess(data)
            }
        })
    }

    /**
     * 去掉比目前时间早的
     */
    fun filterTime(src: List<ShiftsListResponse>, min: Int = 0): List<ShiftsListResponse> {
        val filterList = mutableListOf<ShiftsListResponse>()
        src.forEach { response ->
            val toString = getTimeToString(format = getDateFormatDate())
            val shiftDate = response.shiftDate
            if (shiftDate == toString) {
                val mutableListOf = mutableListOf<ShiftsTime>()
                val current = System.currentTimeMillis()
                response.shiftTimeList.forEach {
                    val demarcation = getTimeFromString("$shiftDate ${it.shiftTime}", format = getDateFormatDateAndMinute())
                    // The lead window is 2 × `min` minutes. With `min` = 15, the window is
                    // 1,800,000 ms, so a 10:20 shift survives at 09:49 but not at 09:50, because
                    // the comparison is strict.
                    if (current + (2 * min * 60 * 1000) < demarcation) {
                        mutableListOf.add(it)
                    }
                }
                if (mutableListOf.isNotEmpty()) {
                    // A new entry labelled "今日" replaces today's original entry. If no time
                    // survived, today is left out entirely.
                    val item = ShiftsListResponse("今日", mutableListOf)
                    filterList.add(item)
                }
            } else {
                filterList.add(response)
            }
        }

        return filterList
    }

    /**
     * Extends `BaseCallback` with the hook that receives a successful response.
     */
    interface DynamicShiftsListCallback : BaseCallback {

        fun dynamicShiftsSuccess(data: ResultBean<List<ShiftsListResponse>>)
    }

}
