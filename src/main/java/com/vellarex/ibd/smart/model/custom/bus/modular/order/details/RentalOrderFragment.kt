/*
 * Shows a rental order's details and lets the user open a payment dialog for it. newInstance puts
 * the order values into the arguments bundle. initChildView reads orderUuid and launches a
 * request, and a successful reply fills the text views and triggers a dictionary lookup. The
 * dictionary presenter is bound in onCreate and unbound in onDestroy, so its callbacks only arrive
 * between those two calls. The pay button reads realCost and orderUuid from the same arguments.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.vellarex.customize.bus.http.bean.DataDictionaryRequest
import com.vellarex.customize.bus.http.bean.RentalOrderDetails
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.card.DataDictionaryPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.fenToYuan
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.model.pay.home.PayFragment
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RentalOrderFragment : BaseFragment(), DataDictionaryPresenter.DataDictionaryCallback,
    AndroidExtensions by AndroidExtensionsImpl() {
    /**
     * Using this before onCreate runs throws, because the property is lateinit.
     */
    private lateinit var dataDictionaryPresenter: DataDictionaryPresenter
    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater!!.inflate(R.layout.custom_fragment_order_rental, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataDictionaryPresenter = DataDictionaryPresenter()
        dataDictionaryPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        dataDictionaryPresenter.unBindView()
    }

    override fun initChildView() {
        // If orderUuid is missing, the empty-string default is used instead of null, so the
        // request still runs.
        val orderUuid = requireArguments().getString("orderUuid", "")
        requestInfo(orderUuid)
    }

    private fun requestInfo(orderUuid: String) {
        // lifecycleScope cancels the request when the fragment is destroyed. Running on the main
        // dispatcher lets setOrderInfo update views without switching threads.
        lifecycleScope.launch(Dispatchers.Main) {
            val response = safeRequest {
                requestRentalOrderInfo(orderUuid)
            }
            // Only code 0 fills the views. Any other code leaves the layout's default text and
            // shows no message.
            if (response.code == 0) {
                setOrderInfo(response.data!!)
            }
        }
    }

    override fun initListener() {
        findViewByIdCached(this, R.id.tv_pay, TextView::class.java).setOnClickListener {
            val payFragment = PayFragment()
            // With isCancelable set to false, the dialog cannot be closed by the back button or by
            // a touch outside it.
            payFragment.isCancelable = false
            val bundle = Bundle().apply {
                putString(
                    "amount",
                    fenToYuan(requireArguments().getString("realCost", ""))
                )
                putString("orderId", requireArguments().getString("orderUuid", ""))
            }
            payFragment.arguments = bundle
            payFragment.show(requireActivity().supportFragmentManager, "pay_fragment")
        }
    }

    private fun setOrderInfo(data: RentalOrderDetails) {
        // The dictionary request is sent each time order details arrive, and its answer comes back
        // through onDataDictionarySuccess.
        dataDictionaryPresenter.getDictionaryInfo(DataDictionaryRequest("ZCD001"))
        //各个内容展示
        findViewByIdCached(this, R.id.tv_chartered_type, TextView::class.java).text = data.carType    //车辆类型
        findViewByIdCached(this, R.id.tv_chartered_userName, TextView::class.java).text =
            "联系人：${data.userName}"  //联系人
        findViewByIdCached(this, R.id.tv_chartered_userPhone, TextView::class.java).text =
            "联系电话：${data.userPhone}"  //联系电话
        findViewByIdCached(this, R.id.tv_chartered_operation_cycle, TextView::class.java).text =
            "取车地点：${data.stationArray?.firstOrNull()?.stationName}"  //取车地点
        findViewByIdCached(this, R.id.tv_chartered_start_time, TextView::class.java).text =
            "用车时间：${data.startTime}"    //用车时间
        findViewByIdCached(this, R.id.tv_chartered_end_time, TextView::class.java).text =
            "还车时间：${data.endTime}"      //还车时间
    }

    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    override fun onFail(presenter: Any?, msg: String?) {
    }

    override fun onDataDictionarySuccess(data: ResultBean<ArrayList<DictionaryInfo>>) {
        if (data.code == 0) {
            val dataArray = data.data
            for (info in dataArray) {
                if (info.value.equals("appInfo")) {
                }
            }
        }
    }


    companion object {
        /**
         * Every value is stored as a string. initChildView and the pay click read orderUuid and
         * realCost back from this bundle.
         */
        fun newInstance(orderUuid: String, orderStatus: String, realCost: String) =
            RentalOrderFragment().apply {
                arguments = Bundle().apply {
                    putString("orderUuid", orderUuid)
                    putString("orderStatus", orderStatus)
                    putString("realCost", realCost)
                }
            }
    }

}
