/*
 * Lists tickets that can be invoiced, lets the user select them one by one or all at once, shows
 * the count and total of the selection, and sends the selected tickets to the invoice application
 * screen. load runs on every resume and again when the page status listener fires; it replaces the
 * adapter's items and recomputes the summary. The select-all checkbox and the EventBus ticket
 * event both lead to selectedInfo, which writes sumPrice. The next button reads sumPrice, so the
 * price it sends matches the last recomputation.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.invoice.home

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellarex.customize.bus.http.bean.InvoiceTicket
import com.vellarex.customize.bus.http.bean.InvoiceTicketInfo
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.UiStatusListener
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.saveOneBitTwoRound
import com.vellarex.ibd.base.model.util.toDoubleSafely
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.ChoseInvoiceTicketEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.invoice.bill.ApplyInvoiceFragment
import com.google.gson.Gson
import com.kevin.delegationadapter.DelegationAdapter
import kotlinx.android.synthetic.main.custom_fragment_electronic_invoice.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ElectronicInvoiceFragment : BaseFragment(), UiStatusListener {

    private val delegationAdapter = DelegationAdapter()

    /**
     * Total of the selected tickets as text. It stays "0.00" until selectedInfo first computes a
     * value and is passed on as "price".
     */
    private var sumPrice = "0.00"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so the subscription spans the fragment's whole
        // lifetime.
        EventBus.getDefault().register(this)
    }

    override fun initRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.custom_fragment_electronic_invoice, container, false)

    override fun initChildView() {
        // Shows a count of zero and the initial total before any data arrives.
        setChoseInfo(0, sumPrice)
        setUiStatusListener(this)
        // Stays in the loading state until load switches it to content, empty or error.
        showPageLoadingStatus()
        rv_invoice.layoutManager = LinearLayoutManager(context)
        delegationAdapter.addDelegate(InvoiceTicketAdapter())
        rv_invoice.adapter = delegationAdapter
    }

    override fun initListener() {
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Sets every item's flag, so unchecking the box also clears selections made
                // individually. The casts expect every item to be an InvoiceTicketInfo.
                delegationAdapter.dataItems.forEach { (it as InvoiceTicketInfo).isSelected = true }
            } else {
                delegationAdapter.dataItems.forEach { (it as InvoiceTicketInfo).isSelected = false }
            }
            delegationAdapter.notifyDataSetChanged()
            selectedInfo()
        }
        tv_next.setOnClickListener {
            val tickets = ArrayList<InvoiceTicket>()
            (delegationAdapter.dataItems as ArrayList<InvoiceTicketInfo>).apply {
                forEach {
                    // A null ticketId is sent as an empty string, together with the item's
                    // costType.
                    if (it.isSelected) tickets.add(InvoiceTicket(it.ticketId ?: "", it.costType))
                }
            }
            if (tickets.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putString("ticketArray", Gson().toJson(tickets))
                bundle.putString("price", sumPrice)
                bundle.putString("busType", "1")
                val context = requireContext()
                // The check runs after the bundle is built; a tap it flags returns without opening
                // the next screen.
                if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
                openFragment(
                    context,
                    ApplyInvoiceFragment::class.java.name,
                    "开发票",
                    bundle
                )
            } else {
                showLongToast("请选择需要开票的车票")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each resume, including the return from the apply screen, which replaces the
        // list and its selection flags with fresh data.
        load()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChoseTicketInfoEvent(event: ChoseInvoiceTicketEvent) {
        selectedInfo()
    }

    private fun selectedInfo() {
        // With no items the previous count and total stay on screen.
        if (delegationAdapter.dataItems.isNullOrEmpty()) return
        var count = 0
        var price = 0.0
        (delegationAdapter.dataItems as ArrayList<InvoiceTicketInfo>).apply {
            forEach {
                if (it.isSelected) {
                    count++
                    price += toDoubleSafely((it.realPrice ?: "0"), 0.0)
                }
            }
        }
        // The result of saveOneBitTwoRound, converted with toString, becomes the total that the
        // next screen receives.
        sumPrice = saveOneBitTwoRound(price).toString()
        setChoseInfo(count, sumPrice)
    }

    private fun setChoseInfo(num: Int, realPrice: String) {
        // The markup colors and enlarges the count and the total, and puts the total on a second
        // line.
        tv_selected_info.text = Html.fromHtml(
            "已选中<font color='#27B0EC'><big>" +
                    "$num" +
                    "</big></font>张发票，合计:<br><font color='#FF8056'>￥<big>" +
                    "$realPrice" +
                    "</big></font></br>"
        )
    }

    private fun load() {
        lifecycleScope.launch(Dispatchers.Main) {
            val dataResp = safeRequest { invoiceTicketsRequest() }
            if (dataResp.isSuccessful) {
                val data = dataResp.data
                // An empty or null list shows the empty page along with the response message.
                if (data.isNullOrEmpty()) {
                    showPageEmptyStatus()
                    showLongToast(dataResp.message)
                } else {
                    showPageContentStatus()
                    // A mutable copy replaces the items, and selectedInfo then sums any flags
                    // already set in the new data. The bottom bar is shown only once content
                    // exists.
                    delegationAdapter.dataItems = data.toMutableList()
                    selectedInfo()
                    bottom_group.visibility = View.VISIBLE
                }
            } else {
                showPageErrorStatus()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A status-page retry triggers the same load as a resume.
     */
    override fun onUiStatusListener(uiStatus: Int) = load()
}
