/*
 * Collects the renter's name and phone number for the car chosen on the previous screen, checks
 * the agreements, and then moves on to RentalPriceFragment. Two presenters are created and bound
 * in onCreate and unbound in onDestroy. initChildView sends both requests, and their callbacks add
 * an explanation text and one ItemAgreementView for each returned agreement. The commit button
 * checks the inputs, requires every agreement view to be checked and the user to be logged in,
 * then writes the contact details into this fragment's own arguments and passes that same bundle
 * on.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.rental

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.vellarex.customize.bus.http.bean.DataDictionaryRequest
import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.customize.bus.http.bean.InformationMenuRequest
import com.vellarex.customize.bus.http.bean.IntegralDescriptionResponse
import com.vellarex.customize.bus.http.bean.OrderByResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.card.DataDictionaryPresenter
import com.vellarex.customize.bus.http.presenter.card.DataDictionaryPresenter.DataDictionaryCallback
import com.vellarex.customize.bus.http.presenter.custom.chartered.IntegralDescriptionPresenter
import com.vellarex.customize.bus.http.presenter.custom.chartered.IntegralDescriptionPresenter.IntegralDescriptionCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import kotlinx.android.synthetic.main.custom_fragment_rental_contacts.*

class RentalContactsFragment : BaseFragment(), DataDictionaryCallback,IntegralDescriptionCallback{
    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.custom_fragment_rental_contacts, container, false);
    }

    private lateinit var descriptionPresenter: IntegralDescriptionPresenter
    private lateinit var dataDictionaryPresenter:DataDictionaryPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenters are bound here, before initChildView sends any request, and onDestroy
        // unbinds both.
        dataDictionaryPresenter=DataDictionaryPresenter()
        dataDictionaryPresenter.bindView(this);

        descriptionPresenter=IntegralDescriptionPresenter()
        descriptionPresenter.bindView(this);
    }

    override fun onDestroy() {
        super.onDestroy()
        dataDictionaryPresenter.unBindView();
        descriptionPresenter.unBindView()
    }
    override fun initChildView() {
        super.initChildView()
        val arg1= arguments?.getString("arg1")?:""
        val arg2= arguments?.getString("arg2")?:""
        val stationName= arguments?.getString("station_name")?:""
        time.text="$stationName\n$arg1 - $arg2"

        // Of the returned dictionary entries, only the one whose value is "appInfo" is used, in
        // onDataDictionarySuccess.
        dataDictionaryPresenter.getDictionaryInfo(DataDictionaryRequest("ZCD001"))
        descriptionPresenter.getIntegralDescription(InformationMenuRequest("12"))
    }

    override fun initListener() {
        super.initListener()
        commit_btn.setOnClickListener {
            if(orderInfo!=null){
                return@setOnClickListener
            }
            val userName=customer_name_edt.text.toString()
            var userPhone=telephone_title_edt.text.toString()
            if(TextUtils.isEmpty(userName)){
                showLongToast("请输入联系人")
                return@setOnClickListener
            }
            if(TextUtils.isEmpty(userPhone)){
                showLongToast("请输入联系电话")
                return@setOnClickListener
            }
            // Only ItemAgreementView children are checked, and integralDescription is what adds
            // them, so if that request fails or returns nothing this loop blocks nothing. The
            // first unchecked view stops the submit and names its title in the toast.
            for (child in root_agreement_ll.children) {
                if (child is ItemAgreementView) {
                    if (!child.checkStatus) {
                        //弹出提示
                        showLongToast("请同意"+child.info.title)
                        return@setOnClickListener
                    }
                }
            }
            //检查是否登录
            if(!UserLoginCache.isLogin()){
                showLongToast("请先登录")
                UserLoginCache.openLogin(context!!)
                return@setOnClickListener
            }
            // The details go into the existing arguments bundle, which is passed unchanged to
            // RentalPriceFragment. That screen therefore gets the station, dates, RentalCarType,
            // userName and userPhone1 together.
            arguments?.putString("userName",userName)
            arguments?.putString("userPhone1",userPhone)
            val ctx=context!!
            val bundle=arguments!!
            // isFastDoubleClick keeps rapid taps from opening the next screen twice; the checks
            // above still run on every tap.
            if(!BtnClickUtils.isFastDoubleClick()){
                openFragment(ctx,RentalPriceFragment::class.java.name, "信息确认",bundle)
            }


        }
    }

    override fun integralDescription(data: ResultBean<ArrayList<IntegralDescriptionResponse>>) {
        if(data.code==0){
            data.data.forEach {
                // Each successful response appends views and never removes earlier ones.
                root_agreement_ll.addView(ItemAgreementView(context!!,it))
            }
        }
    }


    // Failures from either presenter are ignored and no message is shown.
    override fun onFail(presenter: Any?, msg: String?) {

    }

    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    override fun onDataDictionarySuccess(data: ResultBean<ArrayList<DictionaryInfo>>) {
        if(data.code==0){
            data.data.forEach {
                // If several entries match, the last one's remark is the one that stays visible.
                if(it.value=="appInfo"){
                    tv_explain.visibility=View.VISIBLE
                    tv_explain.text=it.remark
                }
            }

        }
    }

    private var orderInfo :OrderByResponse?=null
}
