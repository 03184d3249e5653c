/*
 * Shows a paged order list for one tab, chosen by the int argument "arg1": 0 means pending and any
 * other value means completed. On each resume with a logged-in user, it asks the "YDDV" dictionary
 * whether online customer service is shown. If it is, it fetches the customer service phone
 * entries and passes them to the paging source; otherwise it passes an empty list. The adapter's
 * refresh load state drives the swipe-refresh spinner. Each load cancels the previous collecting
 * job, so only one Pager flow feeds the adapter at a time.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.customize.bus.http.bean.getUserInfo
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import kotlinx.android.synthetic.main.chartered_fragment_incomplete_order.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 订单列表
 **/
class OrderListFragment : BaseFragment() {
    /**
     * Missing arguments count as 0, so the tab reads "待完成"; a value such as 1 gives "已完成".
     */
    override fun getTabName(): String =
        if ((arguments?.getInt("arg1") ?: 0) == 0) "待完成" else "已完成"

    companion object {
        /**
         * The model value is stored under "arg1" and read back by getTabName and by the paging
         * source, which gets it as a string, for example 1 becomes "1".
         */
        fun getInstance(model: Int) =
            OrderListFragment().apply {
                arguments = Bundle().apply {
                    putInt("arg1", model)
                }
            }
    }

    /**
     * Holds the coroutine that collects the current Pager flow, so pageLoadingOrder can cancel it
     * before starting another.
     */
    private var orderListJob: Job? = null

    /**
     * One lazy instance is shared by the RecyclerView, the load-state listener and the
     * pull-to-refresh handler.
     */
    val orderListPagingAdapter: OrderListPagingAdapter by lazy {
        OrderListPagingAdapter()
    }

    override fun initRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.chartered_fragment_incomplete_order, container, false)
    }

    override fun initChildView() {
        sw_incomplete_order.layoutManager = LinearLayoutManager(requireContext())
        // The footer adapter renders append load states below the items, so only refresh states
        // need handling in the listener.
        sw_incomplete_order.adapter = orderListPagingAdapter.withLoadStateFooter(
            ListFooterAdapter()
        )
        orderListPagingAdapter.addLoadStateListener {
            // Only the refresh state toggles the spinner, covering both the first load and
            // pull-to-refresh.
            when (it.refresh) {
                is LoadState.Error -> {
                    swipeRefreshLayout.isRefreshing = false
                    Log.d("initChildView", "initChildView: Error")
                }

                is LoadState.Loading -> {
                    swipeRefreshLayout.isRefreshing = true
                    Log.d("initChildView", "initChildView: Loading")
                }

                is LoadState.NotLoading -> {
                    swipeRefreshLayout.isRefreshing = false
                    Log.d("initChildView", "initChildView: NotLoading${orderListPagingAdapter.itemCount}")
                }
            }

        }
        // Refreshing builds a new paging source from the factory, which reuses the dictionary list
        // captured by the last pageLoadingOrder call.
        swipeRefreshLayout.setOnRefreshListener {
            //刷新
            orderListPagingAdapter.refresh()
        }
    }

    //在Activity、Fragment等地，onResume()方法中。
    override fun onResume() {
        super.onResume()
        //没有登陆
        if (getUserInfo() == null) {
            showPageNotLoginStatus()
            return
        }
        showPageContentStatus()
        // Runs on every resume, so coming back to the fragment rebuilds the Pager from the first
        // page.
        requestData()
    }


    private fun requestData() {
        lifecycleScope.launch(Dispatchers.Main) {
            requestShowCustomerService(onStart = {
                swipeRefreshLayout.isRefreshing = true
            }, onError = {
                showLongToast(it)
                swipeRefreshLayout.isRefreshing = false
            }) { more ->
                swipeRefreshLayout.isRefreshing = false
                // If the phone request fails, only a toast is shown and the list is not reloaded.
                if (more) {
                    // 获取客服电话
                    requestCustomerServicePhone(onError = {
                        showLongToast(it)
                    }) {
                        pageLoadingOrder(it)
                    }
                } else {
                    //直接不添加可以
                    pageLoadingOrder(emptyList())
                }
            }
        }
    }

    /**
     * 加载内容列表
     */
    fun pageLoadingOrder(dictionaryInfoList: List<DictionaryInfo>) {
        // Cancelling first stops an older flow from submitting data after a newer Pager has
        // started.
        orderListJob?.cancel()
        orderListJob = lifecycleScope.launch(Dispatchers.Main) {
            val orderListFlow = Pager(
                config = PagingConfig(10),
                pagingSourceFactory = {
                    OrderListPagingSource(
                        dictionaryInfoList,
                        "${arguments?.getInt("arg1") ?: 0}"
                    )
                },
            ).flow
            // collect suspends for the life of the job, handing each new PagingData generation to
            // the adapter.
            orderListFlow.collect {
                orderListPagingAdapter.submitData(it)
            }
        }
    }

    /**
     * 根据code请求数据字典
     */
    private suspend fun requestDictionary(
        code: String,
        onError: (String) -> Unit,
        onStart: () -> Unit,
        onSuccess: suspend (MutableList<DictionaryInfo>) -> Unit,
    ) {
        // The second value that safeRequest passes to onSuccess is ignored; only the data list is
        // forwarded.
        safeRequest(
            block = { requestDictionaryBlock(code) },
            onStart = onStart,
            onError = onError,
            onSuccess = { data, _ -> onSuccess(data) }
        )
    }

    /**
     * 请求是否显示在线客服
     */
    private suspend fun requestShowCustomerService(
        onStart: () -> Unit,
        onError: (String) -> Unit,
        onSuccess: suspend (Boolean) -> Unit
    ) {
        // A non-empty dictionary result is read as true, meaning customer service should be shown.
        requestDictionary("YDDV", onError, onStart) {
            onSuccess(it.isNotEmpty())
        }
    }


    /**
     * 请求客服电话
     */
    suspend fun requestCustomerServicePhone(
        onError: (String) -> Unit,
        onSuccess: suspend (MutableList<DictionaryInfo>) -> Unit,
    ) {
        // No onStart is given here, so this request does not touch the spinner.
        safeRequest(
            block = { requestCustomerServicePhoneBlock() },
            onError = onError,
            onSuccess = { data, _ -> onSuccess(data) }
        )
    }

}
