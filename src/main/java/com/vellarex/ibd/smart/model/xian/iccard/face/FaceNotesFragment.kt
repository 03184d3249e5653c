/*
 * Shows a paged list of ride records (order number, time, route, plate, amount) for the account id
 * in the fragment's arguments, and lets a long press send a text dispute for one record. onCreate
 * builds two presenters that report back to this fragment both through the BaseCallback methods
 * and through LiveData-style observers. initChildView wires the list and asks for page 1, and
 * later page requests come through refreshRecycler. Each response is applied according to the
 * list's current loadStatus, so the list widget's state is what links a request to how its result
 * is shown.
 */
package com.vellarex.ibd.smart.model.xian.iccard.face

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellarex.customize.bus.http.bean.FaceBusData
import com.vellarex.customize.bus.http.presenter.card.FaceBusDataPresenter
import com.vellarex.customize.bus.http.presenter.card.FaceMarkDispute
import com.vellarex.ibd.base.model.adapter.BaseRecyclerViewHolder
import com.vellarex.ibd.base.model.adapter.RecyclerViewOnItemClickListener
import com.vellarex.ibd.base.model.adapter.abstractdapter.AbstractAsyncListDifferBindData
import com.vellarex.ibd.base.model.adapter.abstractdapter.BaseAsyncListDifferAdapter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.fenToYuan
import com.vellarex.ibd.base.model.weidget.RecyclerViewRefreshListener
import com.vellarex.ibd.base.model.weidget.RefreshRecyclerView
import com.vellarex.ibd.smart.model.xian.iccard.R
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import kotlinx.android.synthetic.main.xa_card_fragment_face_notes.view.*

class FaceNotesFragment : BaseFragment(), BaseCallback,
    AndroidExtensions by AndroidExtensionsImpl(), RecyclerViewRefreshListener {

    // Cast from the layout in initChildView, then read by the observer, the request callbacks and
    // the long-press handler, so those must not run before initChildView.
    private lateinit var refreshRecyclerView: RefreshRecyclerView<FaceBusData>

    // Bound to this fragment in onCreate, so its begin, finish and fail events arrive at the
    // callback methods below.
    private lateinit var faceBusDataPresenter: FaceBusDataPresenter

    private lateinit var faceMarkDispute: FaceMarkDispute

    override fun initRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.xa_card_fragment_face_notes,
            container,
            false
        )
    }

    override fun initChildView() {
        view!!.apply {
            // The generic type is not checked by the cast; the adapter and setNewData/setAddData
            // rely on the list holding FaceBusData.
            refreshRecyclerView = ll1 as RefreshRecyclerView<FaceBusData>
            refreshRecyclerView.setRefreshListener(this@FaceNotesFragment)

            refreshRecyclerView.setRecyclerView(
                LinearLayoutManager(this@FaceNotesFragment.context),
                adapter()
            )
        }

        // Pages are numbered from 1; this first request goes out as soon as the views are ready.
        load(1)
    }

    private fun load(pageNumber: Int) {
        // A missing accountId key yields "", but null arguments make the !! throw. Page size is
        // fixed at "20", sent as a string like the page number.
        faceBusDataPresenter.get(
            arguments?.getString("accountId", "")!!,
            "",
            "",
            pageNumber.toString(),
            "20"
        )
    }

    // The status argument is ignored; whether the page replaces or extends the list is decided
    // later from loadStatus.
    override fun refreshRecycler(status: Int, pageNumber: Int) {
        load(pageNumber)
    }

    private fun adapter(): BaseAsyncListDifferAdapter<FaceBusData> {
        return BaseAsyncListDifferAdapter<FaceBusData>(object :
            AbstractAsyncListDifferBindData<FaceBusData>() {
            override fun areContentsTheSame(
                oldItem: FaceBusData?,
                newItem: FaceBusData?
            ): Boolean {
                // Only the order number is compared, so a record whose other fields change under
                // the same order number is not rebound.
                return oldItem?.orderNumber == newItem?.orderNumber
            }

            override fun onBindData(
                bean: FaceBusData?,
                holder: BaseRecyclerViewHolder?,
                position: Int,
                type: Int
            ) {
                bean?.let { itemBean ->
                    holder?.run {
                        getSubView<TextView>(R.id.tvOrderNumber).text =
                            "订单编号：${itemBean.orderNumber}"
                        getSubView<TextView>(R.id.tvRecordDatetime).text =
                            "消费时间：${itemBean.recordDatetime}"
                        getSubView<TextView>(R.id.tvRouteNumber).text =
                            "乘坐线路：${itemBean.routeNumber}"
                        getSubView<TextView>(R.id.tvCarLicenseNumber).text =
                            "车牌号：${itemBean.carNumber}"
                        // The raw consumeMoney passes through fenToYuan before it is shown.
                        val consumeMoney = fenToYuan(itemBean.consumeMoney)
                        getSubView<TextView>(R.id.tvConsumeMoney).text =
                            "消费金额：${consumeMoney}"

                    }
                }
            }

            override fun getItemLayoutId(viewType: Int): Int {
                return R.layout.xa_card_item_face_bus_data
            }
        })
    }

    override fun initListener() {
        refreshRecyclerView.setOnItemTouchListener(object : RecyclerViewOnItemClickListener() {
            override fun onItemClick(view: View, position: Int) {

            }

            // Long press opens a feedback dialog whose text is sent as a dispute for the pressed
            // row.
            override fun onItemLongClick(view: View, position: Int) {
                val editText = EditText(context!!)
                editText.hint = "请输入你的疑问"
                val builder = AlertDialog.Builder(context!!).setTitle("反馈").setView(editText)
                // Blank or whitespace-only input only shows a toast. Otherwise the untrimmed text
                // is sent with the order number at this position, and a null data list or item
                // makes the !! throw.
                builder.setPositiveButton("提交") { dialog, which ->
                    if (editText.text.toString().trim().isNotEmpty()
                    ) {
                        faceMarkDispute.request(editText.text.toString(), refreshRecyclerView.getData()?.get(position)!!.orderNumber)
                    } else {
                        showLongToast("内容不能为空")
                    }
                }
                builder.setNegativeButton("取消", null)
                builder.show()
            }
        })
    }

    // Both presenters share these callbacks and are told apart by type: list requests toggle the
    // list's loading state, dispute requests show and close a dialog.
    override fun onRequestBegin(presenter: Any?) {

        if (presenter is FaceBusDataPresenter) {
            refreshRecyclerView.openLoadStatus()
        }

        if (presenter is FaceMarkDispute) {
            buildDialog()
        }
    }

    override fun onRequestFinish(presenter: Any?) {

        if (presenter is FaceBusDataPresenter) {
            refreshRecyclerView.cancelLoadStatus()
        }
        if (presenter is FaceMarkDispute) {
            closedDialog()
        }

    }

    // Failures from either presenter surface only as a toast, whatever state the list or dialog is
    // in.
    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        faceBusDataPresenter = FaceBusDataPresenter()
        faceBusDataPresenter.bindView(this)
        faceBusDataPresenter.observe(this, Observer {
            // Code 0 means success. With loadStatus 1, such as after a pull-to-refresh, the page
            // replaces the data; with 2 it is appended; any other status drops the page.
            when (it.code) {
                0 -> {
                    when (refreshRecyclerView.loadStatus) {
                        1 -> {
                            refreshRecyclerView.setNewData(it.data)
                        }
                        2 -> {
                            refreshRecyclerView.setAddData(it.data)
                        }
                        else -> {

                        }
                    }
                }
                else -> {
                    showLongToast(it.message)
                }
            }
        })

        faceMarkDispute = FaceMarkDispute()
        faceMarkDispute.bindView(this)
        // The returned message is shown whatever the result code.
        faceMarkDispute.observe(this, Observer {
            showLongToast(it.message)
        })
    }
}
