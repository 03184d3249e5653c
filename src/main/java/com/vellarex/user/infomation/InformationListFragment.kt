/*
 * Loads one channel's news through InformationPresenter page by page and keeps every loaded item
 * in items, which the inner adapter reads. load records the requested page and sets loading;
 * zQInformation and onFail clear it. Only a successful answer moves page forward, so a failed page
 * is requested again on the next scroll to the end. Retrying from the error state reloads page 1.
 */
package com.vellarex.user.infomation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.customize.bus.http.bean.InformationRequest
import com.vellarex.customize.bus.http.bean.InformationResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.cache.AppConfigCache
import com.vellarex.customize.bus.http.presenter.user.zqInformation.InformationPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.model.widget.infomation.ItemInformationListView
import com.vellarex.user.R

/**
 * The news of one category ("channelCode"), page by page as the list is scrolled to its end.
 * Arguments: "title" (the tab name), "titleBar" (shows the title above the list, for a page with no toolbar).
 */
class InformationListFragment : BaseFragment(), InformationPresenter.ZQInformationCallback {
    companion object {
        fun newInstance(name: String, code: String, flag: Boolean) = InformationListFragment().apply {
            arguments = Bundle().apply {
                putString("title", name)
                putString("channelCode", code)
                putBoolean("titleBar", flag)
            }
        }
    }

    private val presenter = InformationPresenter()
    private val items = ArrayList<InformationResponse>()
    /**
     * page is the last page loaded, 0 before any; requested is the page in flight, which onFail
     * uses to tell a first-page failure from a later one.
     */
    private var page = 0
    private var requested = 1
    private var loading = false
    /**
     * Set false after a short page, which stops scroll loads until a later answer is a full page
     * again.
     */
    private var hasMore = true
    private lateinit var list: RecyclerView

    override fun getTabName(): String = arguments?.getString("title").orEmpty()

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.user_fragment_information_list, container, false)

    override fun initChildView() {
        presenter.bindView(this)
        requireView().requireViewById<TextView>(R.id.tv_information_title_bar).apply {
            visibility = if (requireArguments().getBoolean("titleBar")) View.VISIBLE else View.GONE
            text = tabName
        }
        list = requireView().requireViewById(R.id.rv_information)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = InformationAdapter()
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false at the bottom; the loading check keeps repeated
                // scroll events from sending the same page twice.
                if (!recyclerView.canScrollVertically(1) && hasMore && !loading) load(page + 1)
            }
        })
        setUiStatusListener {
            showPageLoadingStatus()
            load(1)
        }
        showPageLoadingStatus()
        load(1)
    }

    override fun onDestroyView() {
        presenter.unBindView()
        super.onDestroyView()
    }

    private fun load(pageNumber: Int) {
        requested = pageNumber
        loading = true
        val code = requireArguments().getString("channelCode", "")
        presenter.getZQInformation(InformationRequest(categoryCode = code, page = pageNumber.toString()))
    }

    override fun zQInformation(data: ResultBean<ArrayList<InformationResponse>>, channelCode: String) {
        loading = false
        if (data.code != 0) return onFail(presenter, data.message)
        val news = data.data.orEmpty()
        page = requested
        // A first-page answer replaces what was loaded, so a retry adds no duplicates; later pages
        // append.
        if (page == 1) items.clear()
        items.addAll(news)
        // A page shorter than the request's default pageSize ends paging. For example, if pageSize
        // were 10, 10 items would keep hasMore true and 7 would make it false.
        hasMore = news.size >= InformationRequest().pageSize.toInt()
        list.adapter?.notifyDataSetChanged()
        if (items.isEmpty()) showPageEmptyStatus() else showPageContentStatus()
    }

    override fun onFail(presenter: Any?, msg: String?) {
        loading = false
        // Only a failure of page 1 switches to the error state; a failed later page shows a toast
        // and keeps the loaded items.
        if (requested == 1) showPageErrorStatus() else showShortToast(msg)
    }

    override fun onRequestBegin(presenter: Any?) {}
    override fun onRequestFinish(presenter: Any?) {}

    private inner class InformationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(ItemInformationListView(parent.context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The read count is hidden only when the config value is exactly "false"; any other
            // value, or none, shows it.
            val showCount = AppConfigCache.getAppConfigValue("informationReadCountStatus") != "false"
            (holder.itemView as ItemInformationListView).setInformationInfo(items[position], showCount)
        }
    }
}
