/*
 * Shows the user's ride records as plain text rows in a ListView built in code. initChildView
 * starts one request in the fragment's lifecycle scope through safeRequest, which switches the
 * page to its loading, content, empty or error state.
 */
package com.vellarex.user.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getUserApiService
import com.vellarex.ibd.base.model.base.BaseFragment
import kotlinx.coroutines.launch

/** 乘车记录: the rides the user reported with the passenger information, newest first. */
class RidingRecordFragment : BaseFragment() {
    private lateinit var list: ListView

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(inflater.context).also { list = it }

    override fun initChildView() {
        lifecycleScope.launch {
            safeRequest({ getUserApiService().rideRecords() }, ::showPageLoadingStatus, { data, _ ->
                showPageContentStatus()
                // Each record becomes two lines: time, line name and car number, then the boarding
                // and alighting stops with the recorded temperature in degrees.
                list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, data.map {
                    "${it.time}  ${it.lineName} ${it.carNumber}\n${it.upStationName} → ${it.downStationName}  ${it.temperature}°"
                })
            }, ::showPageEmptyStatus) { showPageErrorStatus() }
        }
    }
}
