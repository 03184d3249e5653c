/*
 * Searches custom-bus lines by line or stop name and lists the results. search() hides the
 * keyboard and sends the typed text through the presenter. onSearchSuccess receives a list of line
 * ids. If the result code is 0 and the list is non-empty, requestCalLines hands the ids and this
 * fragment to loadCalLines inside lifecycleScope. Results appear in a RecyclerView driven by a
 * DelegationAdapter with three delegates. The presenter is bound in onCreate and unbound in
 * onDestroy.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.search

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellarex.customize.bus.http.bean.LineSearchRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.custom.line.LineSearchPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.line.DynamicLineInfoAdapter
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.line.FixedLineAdapter
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.line.RecruitAdapter
import com.kevin.delegationadapter.DelegationAdapter
import kotlinx.android.synthetic.main.custom_fragment_search_custom_bus.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 定制班车-查询你线路、站点信息
 */
class SearchCustomLineFragment : BaseFragment(), LineSearchPresenter.LineSearchCallback {

    private val searchPresenter = LineSearchPresenter()

    private val delegationAdapter = DelegationAdapter()

    private val lineTypeArrays: ArrayList<String> = arrayListOf("3100", "5001")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding registers this fragment as the callback target for the presenter's success,
        // failure and request begin/finish events.
        searchPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        searchPresenter.unBindView()
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.custom_fragment_search_custom_bus, container, false)
    }

    override fun initChildView() {
        super.initChildView()
        search_recyclerView.layoutManager = LinearLayoutManager(context)
        // The delegates are registered once, when the child views are built, and the adapter
        // renders each list item with whichever registered delegate accepts it.
        delegationAdapter.addDelegate(DynamicLineInfoAdapter())
        delegationAdapter.addDelegate(RecruitAdapter())
        delegationAdapter.addDelegate(FixedLineAdapter())
        search_recyclerView.adapter = delegationAdapter
    }

    override fun initListener() {
        tv_btn_main_search.setOnClickListener { search() }

        tv_btn_main_search_cancel.setOnClickListener { finishThis() }

        // Only the unspecified action and the search action are handled here, and any other action
        // returns false so default editor handling still applies.
        edt_search.setOnEditorActionListener { _, actionId, event ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                //软键盘搜索按钮
                val keyEvent = event
                // Search runs on the keyboard's search action or a key-down event; key-up is
                // consumed without searching, anything else is left unconsumed.
                if (keyEvent != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A hardware Enter press arrives twice with the unspecified action, first as
                    // ACTION_DOWN, which searches and returns true, then as ACTION_UP, which only
                    // returns true. The search therefore runs once per press.
                    if (keyEvent == null || keyEvent.action == KeyEvent.ACTION_DOWN) {
                        search()
                    }
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
    }

    private fun search() {
        // The keyboard is hidden before the text is checked, so it closes even when the input is
        // empty. If nothing has focus, a null window token is passed.
        val mInputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        mInputMethodManager.hideSoftInputFromWindow(requireActivity().currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

        val name = edt_search.text.toString()

        // Empty text shows a toast and sends no request. Text made only of spaces is not empty and
        // is sent as typed.
        if (name.isNotEmpty()) {
            //根据线路|站点名称模糊查询线路
            searchPresenter.searchLine(LineSearchRequest(name))
        } else {
            showLongToast("请输入您要查询的线路或站点名称")
        }
    }

    private fun requestCalLines(lineUuid: List<String?>) {
        // The coroutine runs on the main dispatcher and is cancelled when the fragment's lifecycle
        // is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            loadCalLines(lineUuid, this@SearchCustomLineFragment)
        }
    }

    override fun onSearchSuccess(data: ResultBean<List<String?>?>) {
        val lines = data.data
        // All three checks must pass. A reply with code 0 but an empty or null list shows the same
        // not-found toast as a non-zero code.
        if (data.code == 0 && lines != null && lines.isNotEmpty()) {
            requestCalLines(lines)
        } else {
            showLongToast("未找到您搜索的信息")
        }
    }

    override fun onFail(presenter: Any?, msg: String?) {
        // A null failure message falls back to a generic unknown-error text.
        showLongToast(msg ?: "未知错误")
    }

    /**
     * The request begin and finish callbacks do nothing, so no progress indicator is shown while a
     * search runs.
     */
    override fun onRequestBegin(presenter: Any?) {

    }

    override fun onRequestFinish(presenter: Any?) {

    }
}
