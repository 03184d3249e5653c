/*
 * Shows the collected lines from CollectionLineCache in a RecyclerView through a delegation
 * adapter with one TwoLineDelegate. The list is reloaded on each resume and on pull-to-refresh.
 * Tapping a line serializes it to JSON under "object" and opens LineDetailsFragment titled with
 * the line name.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.collect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.kevin.delegationadapter.DelegationAdapter
import com.vellarex.customize.bus.http.bean.LineBasicInfo
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.app.CustomBusApplication
import com.vellarex.ibd.smart.model.custom.bus.dao.CollectionLineCache
import com.vellarex.ibd.smart.model.custom.bus.modular.real.TwoLineDelegate
import com.vellarex.ibd.smart.model.custom.bus.modular.real.details.LineDetailsFragment

/** 我的收藏: the lines collected on their real-time pages; a tap opens the line again. */
class CollectFragment : BaseFragment() {
    /**
     * Built together with the fragment, before any view exists, and attached to the RecyclerView
     * in initChildView.
     */
    private val adapter = DelegationAdapter().apply {
        addDelegate(object : TwoLineDelegate<LineBasicInfo>() {
            init {
                // requireContext is read at tap time, when the fragment is attached.
                setOnItemClick { line, _ ->
                    val bundle = Bundle().apply { putString("object", CustomBusApplication.getGson().toJson(line)) }
                    openFragment(requireContext(), LineDetailsFragment::class.java.name, line.lineName, bundle)
                }
            }

            override fun title(item: LineBasicInfo) = item.lineName

            // A line without a station gets an empty subtitle, which TwoLineDelegate then hides.
            override fun subtitle(item: LineBasicInfo) = item.stationName?.let { "$it 站" } ?: ""
        })
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater!!.inflate(R.layout.custom_fragment_recycler, container, false)

    override fun initChildView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        // Pull-to-refresh only rereads the cache.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { load() }
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    private fun load() {
        // The spinner is stopped at once because the cache is read synchronously, so there is no
        // request to wait for.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // toMutableList hands the adapter a new list, so the adapter does not share the cache's
        // list.
        adapter.setDataItems(CollectionLineCache.getCollections().toMutableList())
    }
}
