/*
 * Shows a bus card's transaction records in a paged, pull-to-refresh list. Setup wires the
 * page-status and refresh listeners and the list, then requests the card info. When that request
 * succeeds, the response is stored in busCardInfoResponse and page 1 of the transaction details is
 * loaded. Later refresh and paging callbacks reuse the stored card number and UUID. Page-status
 * callback 3 restarts the whole sequence from the card-info request.
 */
package com.vellarex.ibd.smart.model.xian.iccard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellarex.customize.bus.http.bean.AccDetailQueryRequest
import com.vellarex.customize.bus.http.bean.BusCardInfoResponse
import com.vellarex.customize.bus.http.bean.Detail
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.busCardService
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.vellarex.ibd.base.model.adapter.abstractdapter.AbstractAsyncListDifferBindData
import com.vellarex.ibd.base.model.adapter.abstractdapter.BaseAsyncListDifferAdapter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.UiStatusListener
import com.vellarex.ibd.base.model.util.saveOneBitTwoRound
import com.vellarex.ibd.base.model.weidget.RecyclerViewRefreshListener
import com.vellarex.ibd.base.model.weidget.RefreshRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class XiAnBusCardRecordFragment: BaseFragment(), RecyclerViewRefreshListener,
    UiStatusListener {
    /**
     * Set only in the card-info success block; refreshRecycler checks isInitialized before reading
     * it, because reading it unset would throw.
     */
    lateinit var busCardInfoResponse: BusCardInfoResponse
    private lateinit var refreshRecyclerView: RefreshRecyclerView<Detail>
    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The non-null assertion throws if no inflater is passed. attachToRoot is false, so the
        // view is returned without being added to container.
        return inflater!!.inflate(R.layout.xa_card_fragment_ic_records,container,false)
    }

    override fun initChildView() {
        // The listeners and the list must be set up before requestCardInfo runs, because its
        // success path writes to refreshRecyclerView.
        setUiStatusListener(this@XiAnBusCardRecordFragment)
        refreshRecyclerView = requireView().findViewById(R.id.refreshRecyclerView)
        refreshRecyclerView.setRefreshListener(this@XiAnBusCardRecordFragment)
        refreshRecyclerView.setRecyclerView(LinearLayoutManager(context),adapter())
        requestCardInfo()
    }

    private fun requestCardInfo(){
        // Runs on the main dispatcher, so the status and list callbacks can update views directly.
        lifecycleScope.launch(Dispatchers.Main) {
            safeRequest(
                request = { busCardService.xiAnbusIcCardInfo() },
                defaultLayoutBlock = {showPageLoadingStatus()} ,
                defaultErrBlock = {showPageEmptyStatus()},
                errBlock = {showPageErrorStatus()},
                successBlock = { data, _ ->
                    busCardInfoResponse = data
                    requestAccDetailQuery(
                        index = 1,
                        cardNum = data.cardNum,
                        cardUuid = data.cardUuid
                    )
                }
            )
        }
    }

    /**
     * Called from two coroutines, the card-info success block and refreshRecycler, so it is a
     * suspend function rather than launching its own coroutine.
     */
    suspend fun requestAccDetailQuery(
        index: Int,
        cardNum: String,
        cardUuid: String
    ){
        // Only pageNo changes with index (index 3 gives "3"); the row bounds are fixed at "0" and
        // "20" for every page.
        val request = AccDetailQueryRequest(
            caryType = "",
            cardSn = cardNum,
            onLineTime = "",
            startRow = "0",
            endRow = "20",
            pageNo = "$index",
            cardUid = cardUuid
        )
        safeRequest(
            request = { busCardService.accDetailQuery(request) },
            defaultLayoutBlock = {
                refreshRecyclerView.openLoadStatus()
            },
            cancelBlock = {
                refreshRecyclerView.cancelLoadStatus()
            },
            defaultErrBlock = { showLongToast(it) },
            errBlock = {showPageErrorStatus()},
            successBlock ={ query, _ ->
                showPageContentStatus()
                when(refreshRecyclerView.loadStatus){
                    // Load status 1 replaces the list and 2 appends to it. With any other value
                    // the data is dropped, but the page still switches to its content status.
                    1 -> refreshRecyclerView.setNewData(query.detailList)
                    2 -> refreshRecyclerView.setAddData(query.detailList)
                }
            }
        )
    }

    private fun adapter() = BaseAsyncListDifferAdapter<Detail>(object : AbstractAsyncListDifferBindData<Detail>(){
        override fun onBindData(
            bean: Detail?,
            holder: BaseRecyclerViewHolder?,
            position: Int,
            type: Int
        ) {
            // If the bean or holder is null, the row is left unbound.
            if (bean!=null && holder!=null){
                holder.getSubView<TextView>(R.id.tv_line_name).text = bean.transtype
                holder.getSubView<TextView>(R.id.tv_time).text = bean.transtime
                // transamt is parsed as a Double and divided by 100 (for example, "150" becomes
                // 1.5) before formatting. A non-numeric transamt throws here.
                holder.getSubView<TextView>(R.id.tv_money).text = "${ (bean.transamt.toDouble()/100).saveOneBitTwoRound() }元"
            }
        }

        // Every view type uses the same item layout.
        override fun getItemLayoutId(viewType: Int) = R.layout.xa_card_item_consumption_record

    })

    override fun refreshRecycler(status: Int, pageNumber: Int) {
        // A refresh that arrives before the card info has loaded is ignored, so no detail request
        // can be made without a card number.
        if (::busCardInfoResponse.isInitialized) {
            lifecycleScope.launch(Dispatchers.Main) {
                requestAccDetailQuery(
                    index = pageNumber,
                    cardNum = busCardInfoResponse.cardNum,
                    cardUuid = busCardInfoResponse.cardUuid
                )
            }
        }
    }

    override fun onUiStatusListener(uiStatus: Int) {
        when (uiStatus) {
            // Only status 3 triggers a reload, starting again from the card-info request; every
            // other status is ignored.
            3 -> {
                requestCardInfo()
            }

            else -> {}
        }
    }
}
