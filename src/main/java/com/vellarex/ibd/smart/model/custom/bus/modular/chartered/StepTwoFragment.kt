/*
 * Collects contact details for a chartered-car order and submits the order through the order
 * presenter. The price estimate arrives as JSON in the fragment arguments. initChildView parses
 * that request, shows its estimate and asks a second presenter for agreement items, which
 * integralDescription adds as checkable rows. initListener wires the organisation picker,
 * passenger count, remark counter and commit button. Commit checks the name, the phone and every
 * agreement row, fills the shared request, and on a code 0 reply posts a close event and finishes.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.chartered

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.view.children

import com.vellarex.customize.bus.http.bean.InformationMenuRequest
import com.vellarex.customize.bus.http.bean.IntegralDescriptionResponse
import com.vellarex.customize.bus.http.bean.OrderByResponse
import com.vellarex.customize.bus.http.bean.PriceBudgetRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.custom.chartered.CharteredCarOrderPresenter
import com.vellarex.customize.bus.http.presenter.custom.chartered.IntegralDescriptionPresenter
import com.vellarex.ibd.base.model.base.BaseMvpFragment
import com.vellarex.ibd.base.model.bean.Org
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.weidget.NumericalView
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.CloseCharteredCarEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.rental.ItemAgreementView
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus

class StepTwoFragment : BaseMvpFragment<CharteredCarOrderPresenter.CharteredCarOrderCallback, CharteredCarOrderPresenter>(), CharteredCarOrderPresenter.CharteredCarOrderCallback, IntegralDescriptionPresenter.IntegralDescriptionCallback {
    /**
     * Assigned in initChildView from the "request" argument; the commit handler writes the contact
     * fields into this same object and sends it.
     */
    private lateinit var request : PriceBudgetRequest
    /**
     * Starts at 1 and is overwritten by the NumericalView listener; it is sent as the passengerNum
     * string on commit.
     */
    private var chosePassengerNum = 1
    private var org_2: List<Org>? = null
    /**
     * Holds the user's organisations with a personal entry at index 0; the dialog index saved in
     * the ed_org tag is read back as a position in this list.
     */
    private val orgList = ArrayList<Org>()
    /**
     * Kept apart from the base presenter; it is bound to this fragment in onCreate and unbound in
     * onDestroy.
     */
    private lateinit var descriptionPresenter :IntegralDescriptionPresenter


    override fun initPresenter(): CharteredCarOrderPresenter {
        return CharteredCarOrderPresenter();
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so that it exists before initChildView asks it for the agreement
        // items.
        descriptionPresenter = IntegralDescriptionPresenter()
        descriptionPresenter.bindView(this)
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.custom_fragment_contacts, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        descriptionPresenter.unBindView()
    }

    override fun initChildView() {
        // The !! throws if the fragment has no arguments, and the "request" string must decode to
        // a PriceBudgetRequest.
        request = Gson().fromJson(arguments!!.getString("request"), PriceBudgetRequest::class.java)
        requireView().findViewById<TextView>(R.id.money_tv).text = "${request.estimate}元"
        if (UserLoginCache.getUserInfo() != null) {
            if (!UserLoginCache.getUserInfo().org.isNullOrEmpty()) {
                org_2 = UserLoginCache.getUserInfo().org!!
            }
        }
        // The reply comes back in integralDescription, which adds the agreement rows that the
        // commit handler later checks.
        descriptionPresenter.getIntegralDescription(InformationMenuRequest("11"))
    }

    override fun initListener() {
        val userInfo = UserLoginCache.getUserInfo()
        if (userInfo != null && !userInfo.org.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.group_org).visibility = View.VISIBLE
            for (org in userInfo.org!!) orgList.add(org)
            // The personal entry is inserted after the organisations, which moves them up by one:
            // with organisations A and B the list is [个人, A, B], and picking which = 2 selects B.
            orgList.add(0, Org("", "个人"))
            val ss = arrayOfNulls<String>(orgList.size)
            var i = 0
            for (org in orgList) {
                ss[i] = org.orgName
                i++
            }
            // The dialog opens as soon as the listeners are set up and item 0 is preselected, but
            // the field and tag change only when the user taps an item.
            AlertDialog.Builder(context!!)
                    .setTitle("请选择单位信息")
                    .setSingleChoiceItems(ss, 0) { di: DialogInterface?, which: Int ->
                        requireView().findViewById<EditText>(R.id.ed_org).setText(ss[which])
                        // The tag stores the Int index, which the commit handler turns back into
                        // an index with toString().toInt().
                        requireView().findViewById<EditText>(R.id.ed_org).tag = which
                        di?.dismiss()
                    }
                    .show()
        } else {
            requireView().findViewById<LinearLayout>(R.id.group_org).visibility = View.GONE
        }

        // The checks run in order: name, first phone, then the agreements. The first one that
        // fails shows a toast and stops the submit, leaving the request unchanged.
        requireView().findViewById<Button>(R.id.commit_btn).setOnClickListener { v ->
            val customerName = requireView().findViewById<EditText>(R.id.customer_name_edt).text.toString()
            val telephone_1 = requireView().findViewById<EditText>(R.id.telephone_title_edt_1).text.toString()
            val telephone_2 = requireView().findViewById<EditText>(R.id.telephone_title_edt_2).text.toString()
            val remark = requireView().findViewById<EditText>(R.id.remark_edt).text.toString()
            if (TextUtils.isEmpty(customerName)) {
                showLongToast("请输入联系人姓名")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(telephone_1)) {
                showLongToast("请输入联系人电话")
                return@setOnClickListener
            }
            val layout = requireView().findViewById<LinearLayout>(R.id.root_agreement_ll)
            // Child views that are not ItemAgreementView are skipped, and the first unchecked
            // agreement blocks the submit and names its title.
            for (v in layout.children) {
                if (v is ItemAgreementView) {
                    if (!v.getCheckStatus()) {
                        showLongToast("请同意" + v.getInfo().title)
                        return@setOnClickListener
                    }
                }
            }
            // The org is only applied when the field has text and a dialog choice set the tag. The tag is then read back as the
            // orgList index, so index 0 sends the personal entry with an empty orgId.
            if (requireView().findViewById<EditText>(R.id.ed_org).text != null && requireView().findViewById<EditText>(R.id.ed_org).text.isNotEmpty() && requireView().findViewById<EditText>(R.id.ed_org).tag != null) {
                val org = orgList[requireView().findViewById<EditText>(R.id.ed_org).tag.toString().toInt()]
                // The !! throws if the chosen organisation has a null name.
                request.userOrg = org.orgName!!
                request.userOrgId = org.orgId
            }

            request.passengerNum = "$chosePassengerNum"
            request.userName = customerName
            request.userPhone = telephone_1
            request.emergencyPhone = telephone_2
            request.remark = remark
            // The fields are written into the request before the login check, so a user who is not
            // logged in is sent to login with the request already filled.
            if (UserLoginCache.isLogin()) presenter.charteredCarOrder(request) else {
                showLongToast("请先登录")
                UserLoginCache.openLogin(context)
            }
        }
        requireView().findViewById<NumericalView>(R.id.contact_numericalView).setLisenter(object : NumericalView.TextChangedListener {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null value gives 1; otherwise 1 is passed to toIntSafely along with the text.
                chosePassengerNum = if (s == null || s.toString() == null) 1 else s.toString().toIntSafely(1)
            }
        })
        requireView().findViewById<EditText>(R.id.remark_edt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Shows the current remark length against the 50-character limit, for example
            // "12/50个字".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                (requireView().findViewById<TextView>(R.id.contact_remark_input_num) as TextView).text = s?.length.toString() + "/50个字"
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun onRequestBegin(presenter: Any?) {
        // Shows a progress dialog while the order request runs; onRequestFinish closes it.
        buildDialog("提示", "正在确认订单...")
    }

    override fun onRequestFinish(presenter: Any?) {
        closedDialog()
    }

    override fun integralDescription(data: ResultBean<ArrayList<IntegralDescriptionResponse>>) {
       // Rows are added only when the code is 0. With any other code the layout gets no
       // agreements, so the commit handler has nothing to check.
       if (data.code==0){
           data.data.forEach {
               (requireView().findViewById<LinearLayout>(R.id.root_agreement_ll)).addView(ItemAgreementView(context!!,it))
           }
       }
    }

    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

    override fun charteredCarOrder(data: ResultBean<OrderByResponse>) {
        // The server message is shown whatever the result code is.
        showLongToast(data.message)
        if (data.code == 0) {
            // The close event is posted before this screen finishes.
            EventBus.getDefault().post(CloseCharteredCarEvent())
            finishThis()
        }
    }
}
