/*
 * Reads a page card from arguments and loads it with one of two presenters chosen by cardType. The
 * result is flattened into a mixed list, and a DelegationAdapter picks each item's row by its
 * type. show handles the shared error, empty and content cases for both presenters.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kevin.delegationadapter.DelegationAdapter
import com.vellarex.customize.bus.http.bean.PageCardInfo
import com.vellarex.customize.bus.http.bean.PageTagInfo
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.custom.line.PageLineListPresenter
import com.vellarex.customize.bus.http.presenter.custom.ticket.CommodityTicketPresenter
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.TextRowDelegate
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.commodity.GoodsGirdAdapter
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.line.DynamicLineInfoAdapter
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.line.FixedLineAdapter
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.line.RecruitAdapter

/** One card of the customized-bus page (args cardName, pageCard): its lines under their group names, or its goods (cardType "5", or arg channelCode). */
class CustomizedHomeFragment : BaseFragment() {
    /**
     * Each delegate claims items by type. The three line delegates split DynamicCarLinesResponse
     * by lineType, so every line gets one row kind.
     */
    private val adapter = DelegationAdapter().apply {
        // Group headers show the tag name in brackets, and tapping them does nothing.
        addDelegate(object : TextRowDelegate<PageTagInfo>({ "【${it.tagName}】" }, { _, _, _ -> }) {
            override fun isForViewType(item: Any?, position: Int) = item is PageTagInfo
        })
        addDelegate(DynamicLineInfoAdapter())
        addDelegate(RecruitAdapter())
        addDelegate(FixedLineAdapter())
        addDelegate(GoodsGirdAdapter())
    }

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(context); adapter = this@CustomizedHomeFragment.adapter }

    override fun initChildView() {
        // Gson returns null for a null pageCard string. The fallback then builds a goods card from
        // channelCode with cardType "5". With neither argument, it returns and loads nothing.
        val card = BaseModelApplication.getGson().fromJson(arguments?.getString("pageCard"), PageCardInfo::class.java)
            ?: PageCardInfo(arguments?.getString("channelCode") ?: return, cardType = "5")
        if (card.cardType == "5") CommodityTicketPresenter().apply { observe(this@CustomizedHomeFragment) { show(it) } }.get(card.cardId, "1")
        else PageLineListPresenter().apply {
            // Each tag is followed by its lines. For example, tags A (lines a1, a2) and B (no
            // lines) become [A, a1, a2, B].
            observe(this@CustomizedHomeFragment) { r -> show(r, r.data?.flatMap { listOf(it) + it.lineArray.orEmpty() }) }
        }.getLineInfoList(card.cardId)
    }

    /**
     * By default the items are the data as returned, which is how goods are shown.
     */
    private fun show(result: ResultBean<out List<Any?>>, items: List<Any?>? = result.data) {
        // A failed result is checked before emptiness, so it shows the error page even when data
        // is present.
        if (result.code != 0) return showPageErrorStatus()
        if (items.isNullOrEmpty()) showPageEmptyStatus() else adapter.setDataItems(items)
    }
}
