/*
 * Lists the user's bus invoice entries, after first loading minimum and maximum invoice amounts
 * from a data dictionary. Each onResume, and each page-status retry, requests the "FPMD"
 * dictionary. On success it reads the ICMinInvoice and ICMaxInvoice remarks divided by 100, then
 * asks UserInvoiceListPresenter for the list. That list's observer fills the adapter or shows the
 * empty page. clickOpen turns one row into a bundle with the price, the limits, a one-ticket JSON
 * array and busType "20", then opens the "userInvoiceCustom" route.
 */
package com.vellarex.user.invoice.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.vellarex.customize.bus.http.bean.DataDictionaryRequest
import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.customize.bus.http.bean.InvoiceList
import com.vellarex.customize.bus.http.bean.InvoiceTicket
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.card.DataDictionaryPresenter
import com.vellarex.customize.bus.http.presenter.user.invoice.UserInvoiceListPresenter
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewAdapter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.UiStatusListener
import com.vellarex.ibd.base.model.cache.ActiveCache
import com.vellarex.ibd.base.model.util.CurrencyUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.user.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.user_fragment_bus_invoice.*

import java.math.BigDecimal

class BusInvoiceFragment : BaseFragment(), BaseCallback, UiStatusListener,
    DataDictionaryPresenter.DataDictionaryCallback {
    /**
     * Both presenters are created lazily and first touched in onCreate, where they are bound to
     * this fragment.
     */
    private val userInvoiceListPresenter: UserInvoiceListPresenter by lazy { UserInvoiceListPresenter() }
    private val dataLibPresenter: DataDictionaryPresenter by lazy { DataDictionaryPresenter() }
    /**
     * The binding is given this fragment, which lets row handling reach clickOpen.
     */
    private val adapter: BaseRecyclerViewAdapter<InvoiceList> by lazy {
        BaseRecyclerViewAdapter<InvoiceList>(
            BusInvoiceAdapterBinding(this)
        )
    }
    /**
     * "-1.0" remains when the dictionary has no matching entry, and clickOpen then forwards -1.0
     * through CurrencyUtils.format2.
     */
    private var maxInvoice = "-1.0"
    private var minInvoice = "-1.0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataLibPresenter.bindView(this)
        userInvoiceListPresenter.bindView(this)
        // The observer receives the list result. Code 0 shows the content and replaces the adapter
        // data; any other code shows the message and the empty page.
        userInvoiceListPresenter.observe(this) { t ->
            if (t.code == 0) {
                showPageContentStatus()
                adapter.setNewData(t.data)
            } else {
                showLongToast(t.message)
                showPageEmptyStatus()
            }
        }
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.user_fragment_bus_invoice, container, false)
    }

    override fun initListener() {
    }

    override fun initChildView() {
        setUiStatusListener(this)
        // The loading page stays until the list result arrives or a request fails.
        showPageLoadingStatus()
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume restarts the chain: the limits load first, then the list. The list is
        // therefore fetched again after returning from another page.
        dataLibPresenter.getDictionaryInfo(DataDictionaryRequest("FPMD"))
    }

    /**
     * The price is converted from cents by dividing by 100 at two decimal places; for example,
     * 1250 is passed on as "12.50".
     */
    fun clickOpen(data: InvoiceList) {
        // prices are stored in cents
        val s = CurrencyUtils.divide(
            BigDecimal(data.invoicePrice.toDouble()),
            BigDecimal("100"),
            2
        ).toString()
        val bundle = Bundle().apply {
            putString("price", s)
            putString("MaxInvoice", CurrencyUtils.format2(maxInvoice.toDoubleOrNull() ?: -1.0))
            putString("MinInvoice", CurrencyUtils.format2(minInvoice.toDoubleOrNull() ?: -1.0))
            val list = arrayListOf<InvoiceTicket>()
            // ticketArray always holds exactly one ticket for this row. A missing orderDetailUuid
            // becomes "", and the second field is fixed at "0".
            list.add(InvoiceTicket(data.orderDetailUuid ?: "", "0"))
            putString("ticketArray", Gson().toJson(list))
            putString("busType", "20")
        }
        openFragment(requireContext(), ActiveCache.getRouterPath("userInvoiceCustom"), "开发票", bundle)
    }

    override fun onDataDictionarySuccess(data: ResultBean<ArrayList<DictionaryInfo>>) {
        if (data.code == 0) {
            data.data.forEach {
                if (it.value == "ICMinInvoice") {
                    minInvoice =
                        CurrencyUtils.divide(
                            BigDecimal(it.remark.toDouble()),
                            BigDecimal("100"),
                            2
                        ).toString()
                }
                if (it.value == "ICMaxInvoice") {
                    maxInvoice =
                        CurrencyUtils.divide(
                            BigDecimal(it.remark.toDouble()),
                            BigDecimal("100"),
                            2
                        ).toString()
                }
            }
            // The list is requested only after the dictionary succeeds, so rows appear only once
            // the limits have been read.
            userInvoiceListPresenter.getList()
        } else {
            showLongToast(data.message)
            showPageEmptyStatus()
        }
    }

    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    /**
     * A failure from either presenter shows the error page; the retry comes back through
     * onUiStatusListener.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        showPageErrorStatus()
    }

    /**
     * Any status event, whatever its uiStatus value, restarts the whole chain from the dictionary
     * request.
     */
    override fun onUiStatusListener(uiStatus: Int) {
        dataLibPresenter.getDictionaryInfo(DataDictionaryRequest("FPMD"))
    }

    override fun onDestroy() {
        super.onDestroy()
        dataLibPresenter.unBindView()
        userInvoiceListPresenter.unBindView()
    }
}
