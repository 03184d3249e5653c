/*
 * Shows the user's saved invoice companies in a list and lets them add, edit or delete one, or,
 * when opened with a nonzero useModel argument, pick one and return it. CompanyListPresenter loads
 * the list in initChildView and fills the delegation adapter. The list is loaded again after a
 * successful delete and whenever an InvoiceEvent with ADD or MODIFY status arrives. Row taps and
 * delete requests come in as InvoiceEvent posts over EventBus. Adding and editing both open
 * InvoiceCompanyFragment, told apart by the modelType bundle entry.
 */
package com.vellarex.user.invoice.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellarex.customize.bus.http.bean.InvoiceCompanyInfo
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.user.invoice.CompanyListPresenter
import com.vellarex.customize.bus.http.presenter.user.invoice.DeleteCompanyPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.router.RouteData
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.user.R
import com.vellarex.user.event.InvoiceEvent
import com.vellarex.user.event.InvoiceStatus
import com.vellarex.user.invoice.company.InvoiceCompanyFragment
import com.google.gson.Gson
import com.kevin.delegationadapter.DelegationAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InvoiceHomeFragment : BaseFragment(),
    CompanyListPresenter.CompanyListCallback,
    DeleteCompanyPresenter.CompanyListCallback {
    private lateinit var presenter: CompanyListPresenter
    private lateinit var deletePresenter: DeleteCompanyPresenter
    /**
     * 0 means a tapped row opens the edit screen; any other value means selection mode. It is read
     * from the arguments in initChildView, and a missing argument gives 0.
     */
    private var useModel : Int = 0
    private val delegationAdapter = DelegationAdapter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from onCreate to onDestroy rather than the view lifecycle, so ADD and
        // MODIFY events still reach this fragment while the company screen is on top of it.
        EventBus.getDefault().register(this)
        presenter = CompanyListPresenter()
        presenter.bindView(this)
        deletePresenter = DeleteCompanyPresenter()
        deletePresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initRootView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(com.vellarex.user.R.layout.fragment_user_invoce_home, container, false)
    }

    override fun initChildView() {
        requireView().findViewById<RecyclerView>(R.id.ll1).run {
            this.layoutManager = LinearLayoutManager(context)
            this@InvoiceHomeFragment.delegationAdapter.run {
                // The CompanyInfoAdapter delegate is registered before the adapter is attached and
                // before any items are set.
                this.addDelegate(CompanyInfoAdapter())
            }
        }
        requireView().findViewById<RecyclerView>(R.id.ll1).adapter = delegationAdapter
        presenter.getCompanyList()
        // useModel is only consulted when a row is tapped, so reading it after the list request
        // has started does not affect the load.
        useModel = arguments?.getInt("useModel", 0) ?: 0
    }

    override fun initListener() {
        requireView().findViewById<Button>(R.id.btn_add_new_company).setOnClickListener {
            val bundle = Bundle()
            // 0 opens the company form empty for a new entry; the edit path below passes 1
            // together with the company itself.
            bundle.putInt("modelType", 0)
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            openFragment(
                requireContext(),
                InvoiceCompanyFragment::class.java.name,
                "新增",
                bundle
            )

        }
    }


    /**
     * Runs on the main thread because it shows dialogs and triggers list updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInvoiceStatusEvent(event: InvoiceEvent) {
        when (event.status) {
            InvoiceStatus.DELETE -> {
                // Events that carry no bean are ignored for both DELETE and CLICK.
                event.bean?.run {
                    AlertDialog.Builder(requireContext()).setTitle("提醒")
                        .setMessage("是否删除${this.companyName}").setPositiveButton("确定") { dialog, which ->
                            deletePresenter.deleteCompany(this)
                        }.setNegativeButton("取消", null).create().show()
                }
            }

            InvoiceStatus.CLICK -> {
                event.bean?.run {
                    if(useModel==0) {
                        val bundle = Bundle()
                        bundle.putInt("modelType", 1)
                        bundle.putString("bean", Gson().toJson(this))
                        // return@run leaves only the run block, so a fast repeat tap skips
                        // openFragment.
                        if (BtnClickUtils.isFastDoubleClick()) return@run
                        openFragment(
                            requireContext(),
                            InvoiceCompanyFragment::class.java.name,
                            "修改",
                            bundle
                        )
                    } else {
                        // selection mode: hand the chosen company back and close
                        EventBus.getDefault().post(RouteData(262, Gson().toJson(this)))
                        finishThis()
                    }
                }
            }

            // After an add or edit, the whole list is fetched again rather than patched locally.
            InvoiceStatus.MODIFY,InvoiceStatus.ADD -> presenter.getCompanyList()
        }
    }

    override fun onDeleteSuccess(data: ResultBean<String>) {
        // The server message is shown for every code, but only code 0 reloads the list.
        showLongToast(data.message)
        when (data.code) {
            0 -> {
                presenter.getCompanyList()
            }
        }
    }

    /**
     * Shared by both presenters, so list and delete failures show the same toast.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

    override fun onCompanyListSuccess(data: ResultBean<List<InvoiceCompanyInfo>>) {
        when (data.code) {
            0 -> {
                // A non-zero code leaves the current rows unchanged; null data is passed through
                // to setDataItems as null.
                delegationAdapter.setDataItems(data.data?.toMutableList())
            }
        }
    }

    override fun onRequestBegin(presenter: Any?) {}

    override fun onRequestFinish(presenter: Any?) {}

}
