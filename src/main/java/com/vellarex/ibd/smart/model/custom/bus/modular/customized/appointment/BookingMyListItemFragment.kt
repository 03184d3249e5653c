/*
 * Shows one status-filtered page list of the user's bookings, fetched ten at a time through a list
 * presenter and cancelled one at a time through a second presenter. Both presenters are created in
 * onCreate; the adapter is created in onViewCreated, and the first request runs only after that,
 * because request touches the adapter. Results land in the shared listBean, which the inner
 * adapter reads directly. pagerNumber and cancelPostion carry state between a request and its
 * asynchronous result.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.appointment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellarex.customize.bus.http.bean.BookingListBean
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.custom.appointment.BookingMyListCancelPresenter
import com.vellarex.customize.bus.http.presenter.custom.appointment.BookingMyListPresenter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.google.gson.Gson
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.util.ArrayList
import java.util.HashMap

/**
 * The status is passed to the constructor and also stored in arguments, so a fragment rebuilt
 * through the no-argument constructor can still read it back in onCreate.
 */
class BookingMyListItemFragment(status: String) : BaseFragment(), BaseCallback,
    AndroidExtensions by AndroidExtensionsImpl() {

    constructor() : this("")

    /**
     * Sent as the status request parameter, and when it equals "1" the adapter hides each row's
     * cancel button.
     */
    var mStatus = status;

    init {
        arguments = Bundle().apply { putString("status", status) }
    }

    private lateinit var mAdapter: ListAlertAdapter
    /**
     * Row index saved when a cancel is confirmed and read when the cancel result arrives; -1 until
     * the first cancel.
     */
    var cancelPostion = -1;
    private lateinit var mBookingMyListPresenter: BookingMyListPresenter
    private lateinit var mCancelPresenter : BookingMyListCancelPresenter
    /**
     * Backing list for the adapter: the first page replaces it and later pages are appended to it.
     */
    var listBean = ArrayList<BookingListBean>()
    /**
     * Last page requested; load-more pre-increments it, so the first load-more asks for page 2.
     */
    var pagerNumber = 1
    override fun onRequestBegin(presenter: Any?) {
    }


    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Reloads the first page whenever the base class reports UI status 3.
        setUiStatusListener {
            if (it == 3) {
                request(1)
            }
        }
        return inflater!!.inflate(R.layout.custom_fragment_booking_item_list, container, false)
    }

    /**
     * Both finish calls run so the spinner stops whether a refresh or a load-more started the
     * request.
     */
    override fun onRequestFinish(presenter: Any?) {
        findViewByIdCached<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore();
        findViewByIdCached<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh();

    }

    override fun onFail(presenter: Any?, msg: String?) {
        findViewByIdCached<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore();
        findViewByIdCached<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh();
        showPageErrorStatus()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A status stored in arguments takes precedence over the constructor value.
        mStatus = arguments?.getString("status") ?: mStatus
        mBookingMyListPresenter = BookingMyListPresenter()
        mBookingMyListPresenter.bindView(this);
        // Example: page 1 with no data shows the empty page; page 3 with no data sets no-more-data
        // and returns without touching the adapter.
        mBookingMyListPresenter.observe(this) {
            if (it.code == 0) {
                if (pagerNumber == 1) {
                    // Swaps the reference rather than copying; the adapter reads listBean through
                    // the fragment, so it sees the new list.
                    listBean = it.data
                    if(listBean.isEmpty()){
                        showPageEmptyStatus()
                        return@observe
                    }
                }else{
                    if(it.data.isEmpty()){
                        findViewByIdCached<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                        return@observe
                    }else{
                        listBean.addAll(it.data)
                    }
                }
                mAdapter.notifyDataSetChanged()
            } else {
                if (pagerNumber == 1) {
                    showPageEmptyStatus()
                }else{
                    findViewByIdCached<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                }
            }
        }

        mCancelPresenter = BookingMyListCancelPresenter()
        mCancelPresenter.bindView(this);
        mCancelPresenter.observe(this, { resultBean: ResultBean<String> ->
            if (resultBean.code == 0) {
                // Removes the row saved in cancelPostion when the dialog was confirmed.
                listBean.removeAt(cancelPostion)
                mAdapter.notifyDataSetChanged()
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        mBookingMyListPresenter.unBindView()
        mCancelPresenter.unBindView()
    }

    /**
     * Page 1 empties the list and redraws at once, so old rows vanish before the reply arrives.
     * The page number comes from the caller, not from pagerNumber.
     */
    fun request(page: Int) {
        if(page == 1){
            listBean.clear()
            mAdapter.notifyDataSetChanged()
        }
        val map = HashMap<String, String>()
        map["pageNum"] = page.toString()
        map["status"] = mStatus
        map["pageSize"] = "10"
        mBookingMyListPresenter.get(map)
    }

    /**
     * A confirmed dialog reads recordUuid from the row at this position and saves the position
     * before asking the presenter to cancel.
     */
    private fun isCancelAlert(position: Int) {
        context!!.let {
            AlertDialog.Builder(it).setMessage("是否取消该预约?").setPositiveButton("确定",
                DialogInterface.OnClickListener { dialog, which ->
                    val map = HashMap<String, String>()
                    map["recordUuid"] = listBean.get(position).recordUuid
                    cancelPostion = position
                    mCancelPresenter.cancel(map)
                }).setNegativeButton("取消", null).show();
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // mAdapter has to exist before request(1) below, which calls notifyDataSetChanged on it.
        findViewByIdCached<RecyclerView>(R.id.booking_recyclerView).layoutManager = LinearLayoutManager(context)
        mAdapter = ListAlertAdapter()
        findViewByIdCached<RecyclerView>(R.id.booking_recyclerView).adapter = mAdapter
        request(1)

        findViewByIdCached<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(ClassicsHeader(context))
        findViewByIdCached<SmartRefreshLayout>(R.id.refreshLayout).setRefreshFooter(ClassicsFooter(context))
        // Refresh requests page 1 and resets pagerNumber, so the next load-more asks for page 2.
        findViewByIdCached<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            request(1)
            pagerNumber = 1
        }
        findViewByIdCached<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
                request(++pagerNumber)
        }
    }

    /**
     * Holds no data of its own: the count and every row come from listBean.
     */
    private inner class ListAlertAdapter : RecyclerView.Adapter<ListAlertAdapter.MyViewHold>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHold {
            val view = LayoutInflater.from(context).inflate(R.layout.custom_fragment_booking_list_item, parent, false)
            return MyViewHold(view)
        }


        override fun onBindViewHolder(holder: MyViewHold, position: Int) {
            holder.tvTitle.text = listBean.get(position).appointmentName
            holder.tvsubmitDate.text = "提交时间：" + listBean.get(position).createTime
            holder.tvBookingDate.text = "预约时间：" + listBean.get(position).interval
            // This only ever hides the button; the adapter has no branch that shows it again.
            if(mStatus == "1"){
                holder.btn.visibility = View.GONE
            }
            holder.btn.setOnClickListener { isCancelAlert(position) }
            // Passes the row to the detail fragment as JSON under the "BookingListBean" key; a
            // fast repeat tap returns before the fragment opens.
            holder.parent.setOnClickListener {
                val bundle = Bundle();
                bundle.putString("BookingListBean",Gson().toJson(listBean.get(position)))
                val ctx = context!!
                if (BtnClickUtils.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                openFragment(ctx,
                    BookingItemInfoFragment::class.java.name, "预约详情", bundle)
            }
        }

        override fun getItemCount(): Int {
            return listBean.size
        }

        /**
         * Looks up each row's views once when the holder is created, so binding only sets text and
         * listeners.
         */
        private inner class MyViewHold(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvTitle: TextView
            var tvsubmitDate: TextView
            var tvBookingDate: TextView
            var btn: TextView
            var parent : ConstraintLayout

            init {
                tvTitle = itemView.findViewById(R.id.booking_list_item_title)
                tvsubmitDate = itemView.findViewById(R.id.booking_list_item_submit_time)
                tvBookingDate = itemView.findViewById(R.id.booking_list_item_booking_time)
                btn = itemView.findViewById(R.id.booking_list_item_btn_cancel)
                parent = itemView.findViewById(R.id.item_list_item_parent)
            }
        }
    }


}
