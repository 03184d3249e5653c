/*
 * Lists the lines handed over as JSON in a plain ListView, marks the one matching currentLineId,
 * and on a tap opens that line's details page and closes itself. The new page gets the same line
 * list and the picked line's id, so its own area list marks the new line.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.gson.Gson
import com.vellarex.customize.bus.http.bean.DynamicCarLinesResponse
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.autonomy.DynamicLineDetailsFragment

/** The V1 line page's area list (args lineList = the lines' JSON, currentLineId): the picked line opens in a line page. */
class OperationAreaFragment : BaseFragment() {
    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ListView(inflater.context)

    override fun initChildView() {
        val lineList = requireArguments().getString("lineList", "")
        // An empty argument makes Gson return null and malformed JSON throws; both end as an empty
        // list.
        val lines = runCatching { Gson().fromJson(lineList, Array<DynamicCarLinesResponse>::class.java) }.getOrNull().orEmpty()
        val current = requireArguments().getString("currentLineId", "")
        (requireView() as ListView).apply {
            adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, lines.map { if (it.lineUuid == current) "${it.lineName}（当前）" else it.lineName })
            setOnItemClickListener { _, _, position, _ ->
                openFragment(requireContext(), DynamicLineDetailsFragment::class.java.name, lines[position].lineName, Bundle().apply {
                    putString("LineBaseInfo", Gson().toJson(lines[position]))
                    putString("lineList", lineList)
                    putString("currentLineId", lines[position].lineUuid)
                })
                // Runs after openFragment, so the list closes once the next page has been asked
                // for.
                finishThis()
            }
        }
    }
}
