/*
 * Shows the bus lines of a pre-sale page in a list, or a hint view when loading fails.
 * initChildView asks pageListPresenter for the page's cards. pageListSuccess takes the first card
 * with cardType "9" and asks pageLineListPresenter for that card's lines. The observer set up in
 * onCreate then switches between hint and list and flattens the lines into the adapter. Both
 * presenters are created in onCreate, before initChildView uses them, and are unbound in
 * onDestroy.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.xian

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellarex.customize.bus.http.bean.DynamicCarLinesResponse
import com.vellarex.customize.bus.http.bean.PageCardInfo
import com.vellarex.customize.bus.http.bean.PageTagInfo
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.custom.line.PageLineListPresenter
import com.vellarex.customize.bus.http.presenter.custom.line.PageListPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.kevin.delegationadapter.DelegationAdapter
import kotlinx.android.synthetic.main.custom_fragment_pre_sale_line.*

/**
 * 线路信息
 */
class PreSaleLineFragmentFragment : BaseFragment(), PageListPresenter.PageListCallback {

    // Created in initChildView with LineInfoXiAnStyleAdapter as its only delegate, and filled by
    // loadLineInfo.
    private lateinit var delegationAdapter: DelegationAdapter

    // Results come back through this fragment's PageListCallback methods, bound in onCreate.
    private lateinit var pageListPresenter: PageListPresenter
    // Results come back through the observe lambda set in onCreate, not through the callback
    // methods.
    private lateinit var pageLineListPresenter: PageLineListPresenter

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // inflater!! throws if the inflater is null. attachToRoot is false because the caller adds
        // the returned view itself.
        return inflater!!.inflate(
            R.layout.custom_fragment_pre_sale_line,
            container,
            false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pageListPresenter = PageListPresenter()

        pageListPresenter.bindView(this)

        pageLineListPresenter = PageLineListPresenter().apply {
            observe(this@PreSaleLineFragmentFragment) {
                // Only code 0 shows the list. Any other code hides it and shows tv_hint instead.
                if (it.code == 0) {
                    tv_hint.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    loadLineInfo(it.data)
                } else {
                    tv_hint.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                }
            }
        }
    }

    override fun initChildView() {
        delegationAdapter = DelegationAdapter().apply {
            addDelegate(LineInfoXiAnStyleAdapter())
        }
        recyclerView.adapter = delegationAdapter

        recyclerView.layoutManager = LinearLayoutManager(context)
        // 请求页面卡片列表
        pageListPresenter.getPageList()
    }

    override fun pageListSuccess(data: ResultBean<List<PageCardInfo>>) {
        // A non-zero code or no card of type "9" sends no line request, so the view stays as it
        // was. For example, cards [type "3"; "9" id A; "9" id B] request lines for A only.
        if (data.code == 0) {
            // 取第一个 cardType 为 "9" 的卡片加载线路
            for (i in data.data) {
                if (i.cardType == "9") {
                    pageLineListPresenter.getLineInfoList(i.cardId)
                    break
                }
            }
        }
    }

    override fun onRequestBegin(presenter: Any?) {
    }

    // Joins every tag's lineArray in tag order and skips null arrays. For example, tags with 2,
    // null and 3 lines give 5 items, and an empty src gives the adapter an empty list.
    private fun loadLineInfo(src: List<PageTagInfo>) {
        val dest = arrayListOf<DynamicCarLinesResponse>()
        src.forEach {
            it.lineArray?.also { list ->
                dest.addAll(list)
            }
        }

        delegationAdapter.setDataItems(dest)
    }

    // Hides the list and shows the hint, the same as a non-zero code from the line request.
    override fun onFail(presenter: Any?, msg: String?) {
        tv_hint.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds both presenters so that results arriving after destroy do not reach this
        // fragment's views.
        pageListPresenter.unBindView()
        pageLineListPresenter.unBindView()
    }
}
