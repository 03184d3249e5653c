/*
 * Shows one lost-and-found list in a RecyclerView built in code. The list type is fixed at
 * creation through getInstance's "type" argument, which picks both the tab name and the type sent
 * in each LostListRequest. The list is fetched in onResume, so each time the page comes back the
 * adapter's data is replaced by a fresh safeRequest result.
 */
package com.vellarex.user.customerservice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.customize.bus.http.bean.LostListRequest
import com.vellarex.customize.bus.http.bean.LostThing
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getServiceApiService
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewAdapter
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.vellarex.ibd.base.model.adapter.RecyclerViewBindDataInterface
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.user.R
import com.vellarex.user.widget.bindRow
import kotlinx.coroutines.launch

/** One lost-and-found list, newest first: type 1 寻物启事 (things their publishers lost), 2 失物招领 (things found). */
class LostAndFoundFragment : BaseFragment() {
    companion object {
        /**
         * The type is kept in the arguments so it is still there when the fragment is recreated;
         * getTabName and onResume read it back with requireArguments.
         */
        fun getInstance(type: Int) = LostAndFoundFragment().apply { arguments = Bundle().apply { putInt("type", type) } }
    }

    private val adapter = BaseRecyclerViewAdapter(object : RecyclerViewBindDataInterface<LostThing> {
        override fun onBindData(bean: LostThing?, holder: BaseRecyclerViewHolder?, position: Int, type: Int, size: Int) {
            // A row is filled only for a non-null bean: the description, then the time and place
            // lost, then the contact's name and phone.
            if (bean != null) holder?.bindRow(bean.describe, "${bean.lostTime} ${bean.lostAddr}", "联系人：${bean.userName} ${bean.userTel}")
        }

        override fun getItemLayoutId(viewType: Int) = R.layout.user_item_service_row
    })

    /**
     * Every type other than 1, not only 2, is named 失物招领.
     */
    override fun getTabName() = if (requireArguments().getInt("type") == 1) "寻物启事" else "失物招领"

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            it.adapter = adapter
        }

    /** Reloads on every return, so a notice just published shows. */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            // The type goes out as a string, so type 2 is sent as "2".
            safeRequest(request = { getServiceApiService().lostList(LostListRequest(requireArguments().getInt("type").toString())) },
                onStart = ::showPageLoadingStatus, onSuccess = { data, _ ->
                    adapter.setNewData(data)
                    showPageContentStatus()
                }, onEmpty = ::showPageEmptyStatus, onFail = { showPageErrorStatus() })
        }
    }
}
