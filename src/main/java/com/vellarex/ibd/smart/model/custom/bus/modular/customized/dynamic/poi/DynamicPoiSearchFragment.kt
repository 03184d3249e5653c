/*
 * Searches places by keyword through PoiSearchPresenter and lists their names. A tapped place is
 * posted on EventBus with the opener's tag from arg1, and then the page closes. The presenter is
 * bound when listeners are set up and unbound as the view is destroyed.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.poi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.bean.PoiInfo
import com.vellarex.ibd.base.model.poi.PoiSearchPresenter
import com.vellarex.ibd.smart.model.custom.bus.R
import org.greenrobot.eventbus.EventBus

/** Place search of the station pickers: the picked place goes back as DynamicPoiEvent(arg1, place). */
class DynamicPoiSearchFragment : BaseFragment(), PoiSearchPresenter.PoiSearchCallback {
    private val presenter = PoiSearchPresenter()
    /**
     * Holds the last result, so a row index maps to the place that row shows.
     */
    private var places: List<PoiInfo> = emptyList()

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.custom_fragment_dynamic_poi_search, container, false)

    override fun initListener() {
        presenter.bindView(this)
        requireView().findViewById<View>(R.id.btn_search).setOnClickListener {
            val text = requireView().findViewById<EditText>(R.id.et_search).text.toString().trim()
            // Input that is blank after trimming is refused with a toast and never sent.
            if (text.isEmpty()) showLongToast("请输入关键字") else presenter.searchPoi(text)
        }
        requireView().findViewById<ListView>(R.id.list).setOnItemClickListener { _, _, position, _ ->
            EventBus.getDefault().post(DynamicPoiEvent(requireArguments().getString("arg1", ""), places[position]))
            finishThis()
        }
    }

    override fun onPoiSearched(result: List<PoiInfo>, queryString: String) {
        places = result
        // An empty result still replaces the adapter, clearing the old rows.
        if (result.isEmpty()) showLongToast("未找到相关地点")
        requireView().findViewById<ListView>(R.id.list).adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, result.map { it.name })
    }

    override fun onDestroyView() {
        presenter.unBindView()
        super.onDestroyView()
    }

    override fun onRequestBegin(presenter: Any?) {}

    override fun onRequestFinish(presenter: Any?) {}

    /**
     * Failures show the presenter's message as a long toast.
     */
    override fun onFail(presenter: Any?, msg: String?) = showLongToast(msg)
}
