/*
 * Loads the order list page by page for Paging 3, drops one kind of order, and fills each
 * remaining order's customer-service phone from dictionary entries. load turns the paging key into
 * a page index (1 when there is no key) and sends it with the model and a fixed type list through
 * safeHttpRequest2. A Success result becomes a Page, while Error, Failure or a thrown exception
 * become LoadResult.Error. processDictionaryInfoList changes the orders before they are handed to
 * Paging. getRefreshKey works out which page to reload from the position the user was viewing.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.home

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.customize.bus.http.bean.OrderInfoResp
import com.vellarex.customize.bus.http.bean.OrderListRequest
import com.vellarex.customize.bus.http.config.HttpResult
import com.vellarex.customize.bus.http.config.safeHttpRequest2
import com.vellarex.customize.bus.http.http.customBusApiService

class OrderListPagingSource(private val dictionaryInfoList: List<DictionaryInfo>, private val model: String) :
    PagingSource<Int, OrderInfoResp>() {


    /**
     * The same type codes go with every request, so the server is asked only for orders of these
     * types.
     */
    private val typeList = arrayListOf(
        "1",
        "2",
        "3",
        "4",
        "8",
        "12",
        "22",
        "30",
        "33",
        "40",
        "41",
        "42",
        "43",
        "45",
        "50",
        "62",
        "70",
        "76",
        "77",
        "78",
    )

    override fun getRefreshKey(state: PagingState<Int, OrderInfoResp>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            // Resolves to the anchor page's own number: a prevKey of 2 gives 3. When the anchor
            // page has no prevKey, its nextKey minus one is used instead.
            anchorPage?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OrderInfoResp> {
        return try {
            // Paging passes a null key on the first load, so page numbers start at 1.
            val nextPageNumber = params.key ?: 1
            val pageSize = params.loadSize // 获取加载的数据条数
            // 调用网络请求方法
            val result = safeHttpRequest2 {
                customBusApiService.orderList(
                    OrderListRequest(
                        model = model,
                        pageIndex = nextPageNumber.toString(),
                        pageSize = "10",
                        typeList = typeList
                    )
                )
            }//API服务

            when (result) {
                is HttpResult.Success -> {
                    val orderInfoRespList =
                        result.data.filter { !(it.orderType == "50" && it.orderStatus == "1") }
                    val list =
                        processDictionaryInfoList(dictionaryInfoList = dictionaryInfoList, orderInfoRespList)
                    LoadResult.Page(
                        data = list,
                        prevKey = if (nextPageNumber > 1) nextPageNumber - 1 else null,
                        nextKey = if (result.data.isNotEmpty()) nextPageNumber + 1 else null
                    )
                }

                is HttpResult.Error -> {
                    LoadResult.Error(Throwable(""))
                }

                is HttpResult.Failure -> {
                    LoadResult.Error(Throwable(""))
                }
            }
        } catch (exception: Exception) {
            // Catches anything thrown by the request or by the mapping, so load never throws to
            // Paging.
            LoadResult.Error(exception)
        }
    }

    /**
     * For each order, the phone comes from the remark of the first entry whose value equals
     * orderType. If there is none, the entry with value "*" is used, and if that is missing too,
     * an empty string. For example, orderType "8" with only a "*" entry takes that entry's remark.
     * The same order objects are changed and returned. An empty dictionary list returns the orders
     * untouched.
     */
    private fun processDictionaryInfoList(
        dictionaryInfoList: List<DictionaryInfo>,
        orderInfoRespList: List<OrderInfoResp>,
    ): List<OrderInfoResp> {
        if (dictionaryInfoList.isNotEmpty()) {
            return orderInfoRespList.map { orderInfoResp ->
                val dictionaryInfo =
                    dictionaryInfoList.firstOrNull { dictionaryInfo -> orderInfoResp.orderType == dictionaryInfo.value }
                orderInfoResp.customerServicePhone =
                    dictionaryInfo?.remark ?: dictionaryInfoList.firstOrNull { dictionaryInfo -> dictionaryInfo.value == "*" }?.remark
                            ?: ""
                orderInfoResp
            }
        }
        return orderInfoRespList
    }
}
