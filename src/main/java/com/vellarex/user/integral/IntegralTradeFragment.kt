/*
 * Lists the user's point records in a RecyclerView built in code, loaded once when the child views
 * are set up. The loading state is shown before the request starts, which is why safeRequest gets
 * an empty onStart. Success replaces the adapter's data, and an empty or failed answer switches
 * the page to its empty or error state.
 */
package com.vellarex.user.integral

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.customize.bus.http.bean.IntegralRecord
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getServiceApiService
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewAdapter
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.vellarex.ibd.base.model.adapter.RecyclerViewBindDataInterface
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.user.R
import com.vellarex.user.widget.bindRow
import kotlinx.coroutines.launch

/** The points bill: the signed-in user's point records, newest first. */
class IntegralTradeFragment : BaseFragment() {
    /**
     * Rows use the shared service row layout, the same one the lost-and-found and invoice lists
     * use.
     */
    private val adapter = BaseRecyclerViewAdapter(object : RecyclerViewBindDataInterface<IntegralRecord> {
        override fun onBindData(bean: IntegralRecord?, holder: BaseRecyclerViewHolder?, position: Int, type: Int, size: Int) {
            // Only gains get a plus sign: 5 shows "+5", while 0 shows "0" and -3 shows "-3".
            if (bean != null) holder?.bindRow(bean.reason, bean.date, if (bean.points > 0) "+${bean.points}" else "${bean.points}")
        }

        override fun getItemLayoutId(viewType: Int) = R.layout.user_item_service_row
    })

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            it.adapter = adapter
        }

    override fun initChildView() {
        showPageLoadingStatus()
        lifecycleScope.launch {
            safeRequest(request = { getServiceApiService().integralRecords() }, onStart = {}, onSuccess = { data, _ ->
                adapter.setNewData(data)
                showPageContentStatus()
            }, onEmpty = ::showPageEmptyStatus, onFail = { showPageErrorStatus() })
        }
    }
}
