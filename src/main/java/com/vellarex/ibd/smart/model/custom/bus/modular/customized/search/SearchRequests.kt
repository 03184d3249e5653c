/*
 * Fetches line info for the found uuids in a single request and shows it in the page's list
 * through its synthetic view.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.search

import com.kevin.delegationadapter.DelegationAdapter
import com.vellarex.customize.bus.http.bean.LineUuidsRequest
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.customBusApiService
import kotlinx.android.synthetic.main.custom_fragment_search_custom_bus.*

/** Shows the lines found (by their lineUuids) in the page's list. */
suspend fun loadCalLines(lineUuids: List<String?>, page: SearchCustomLineFragment) {
    // Nulls are dropped before joining, so ["a", null, "b"] is sent as "a,b".
    val result = safeRequest { customBusApiService.lineInfoList(LineUuidsRequest(lineUuids.filterNotNull().joinToString(","))) }
    // On failure it shows a toast and leaves the list as it was.
    if (result.code != 0) return page.showLongToast(result.message)
    (page.search_recyclerView.adapter as DelegationAdapter).setDataItems(result.data.orEmpty())
}
