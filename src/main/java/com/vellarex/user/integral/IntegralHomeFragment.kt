/*
 * Shows the user's point total and the bus coupons that can be exchanged for points. On every
 * resume it reloads the total through a coroutine request and asks the dictionary presenter for
 * ticket types under "CCQMLB". The returned values feed the coupon request, whose result fills the
 * list. A BusIcCardSaleCoupon event posted on EventBus opens a confirmation dialog, and confirming
 * sends the exchange request. A reply with code 0 triggers a fresh total. Presenters and EventBus
 * registration are set up in onCreate and released in onDestroy.
 */
package com.vellarex.user.integral

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellarex.customize.bus.http.bean.BusIcCardSaleCoupon
import com.vellarex.customize.bus.http.bean.BusIcCardSaleCouponRequest
import com.vellarex.customize.bus.http.bean.DataDictionaryRequest
import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.customize.bus.http.bean.IntegralForCouponRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.card.BusIcSaleCouponPresenter
import com.vellarex.customize.bus.http.presenter.card.DataDictionaryPresenter
import com.vellarex.customize.bus.http.presenter.user.integral.IntegralV1ForCouponPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.user.R
import com.kevin.delegationadapter.DelegationAdapter
import kotlinx.android.synthetic.main.user_fragment_integral_home.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IntegralHomeFragment : BaseFragment(), IntegralV1ForCouponPresenter.IntegralForCouponCallback, BusIcSaleCouponPresenter.BusIcCouponCallback, DataDictionaryPresenter.DataDictionaryCallback {

    private lateinit var integralForCouponPresenter: IntegralV1ForCouponPresenter
    private lateinit var busIcSaleCouponPresenter: BusIcSaleCouponPresenter
    private lateinit var dataDictionaryPresenter: DataDictionaryPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenters are created here so they exist before onResume first calls them; each
        // reports back to this fragment through the callbacks it implements.
        integralForCouponPresenter = IntegralV1ForCouponPresenter().apply {  bindView(this@IntegralHomeFragment)}
        busIcSaleCouponPresenter = BusIcSaleCouponPresenter().apply {  bindView(this@IntegralHomeFragment)}
        dataDictionaryPresenter = DataDictionaryPresenter().apply {  bindView(this@IntegralHomeFragment)}
        // This must stay paired with the unregister in onDestroy, or the event handler keeps the
        // destroyed fragment reachable.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        integralForCouponPresenter.unBindView()
        busIcSaleCouponPresenter.unBindView()
        dataDictionaryPresenter.unBindView()
    }


    /**
     * The adapter is created with the fragment, not with its view, so it keeps its items across
     * view recreation.
     */
    private val delegationAdapter = DelegationAdapter()

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.user_fragment_integral_home, container, false)
    }

    override fun initChildView() {
        super.initChildView()
        recyclerView.layoutManager = LinearLayoutManager(context)
        delegationAdapter.addDelegate(IntegralCouponAdapter())
        recyclerView.adapter = delegationAdapter
        // A missing "title" falls back to "积分", which gives "积分账单" and "积分兑换" as the two labels.
        val title = requireArguments().getString("title", "积分")
        tv_trade.text = "${title}账单"

        tv_hint.text = "${title}兑换"


    }


    override fun initListener() {
        tv_trade.setOnClickListener {
            val title = requireArguments().getString("title", "积分")
            val context = requireContext()
            // The fast-click guard runs before navigation, so a double tap opens the bill page
            // only once.
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener

            openFragment(context, IntegralTradeFragment::class.java.name, "${title}账单", Bundle())
        }
    }


    override fun onResume() {
        super.onResume()
        // This runs on every return to the fragment, for example back from the bill page, so the
        // total and the coupons are refreshed each time.
        requestGetIntegral()

        //查询公交可以兑换的车票类型，传给服务端，以获取相对应的优惠券
        dataDictionaryPresenter.getDictionaryInfo(DataDictionaryRequest("CCQMLB"))
    }

    private fun requestGetIntegral() {
        // Because the coroutine is tied to the fragment's lifecycle, it is cancelled on destroy,
        // and running on Main lets the success block set the text directly.
        lifecycleScope.launch(Dispatchers.Main) {
            // Only success is handled; on failure the previously shown total stays.
            safeRequest(requestBlock = { integralRequestBlock() }, success = { body, message ->
                tv_integral_number.text = body.totalPoint//这里是积分的总数
            })
        }
    }

    /**
     * Progress and failure from all three presenters produce no change on screen.
     */
    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    override fun onFail(presenter: Any?, msg: String?) {
    }

    override fun getIntegralCouponSuccess(data: ResultBean<String>) {
        // The server message is shown whatever the code; only code 0 reloads the total.
        showLongToast(data.message)

        if (data.code == 0) {
            //更新当前积分
            requestGetIntegral()
        }
    }


    //获取结果
    override fun busIcCoupon(data: ResultBean<List<BusIcCardSaleCoupon>>) {

        // A non-zero code leaves the current list untouched.
        if (data.code == 0) {

            delegationAdapter.setDataItems(data.data.toMutableList())

        }

    }

    override fun onDataDictionarySuccess(data: ResultBean<ArrayList<DictionaryInfo>>) {
        if (data.code == 0) {
            // Only each entry's value is sent, so the coupon request carries the list of
            // ticket-type values.
            busIcSaleCouponPresenter.getBusIcCardSaleCoupon(BusIcCardSaleCouponRequest(data.data.map { it.value }))

        }
    }

    /**
     * MAIN delivery lets the dialog be built safely from whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBusIcCardSaleCoupon(event: BusIcCardSaleCoupon) {
        AlertDialog.Builder(requireContext())
                .setMessage("是否确认兑换?")
                .setPositiveButton(resources.getString(R.string.confirm)) { di,i->
                    //向服务端请求参数 (积分兑换)
                    integralForCouponPresenter.getIntegral(IntegralForCouponRequest(event.cardCouponUuid))
                }
                .setNegativeButton(resources.getString(R.string.cancel)) { dialog, which ->
                    dialog?.dismiss()
                }
                .show()
    }


}
