/*
 * Runs a screen for topping up a transit card. After the views are built, it fetches the card info
 * and then a dictionary entry that gives the minimum, maximum and quick-pick amounts, and shows
 * the quick-pick amounts in a three-column grid. EventBus selection events move the chosen
 * position. The next button checks the chosen amount against the limits and requests a pre-order,
 * whose result opens a payment dialog. `recharge` expects both the card info and the money
 * definition to be set first.
 */
package com.vellarex.ibd.smart.model.xian.iccard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.vellarex.customize.bus.http.bean.BusCardInfoResponse
import com.vellarex.customize.bus.http.bean.BusIcCardMoneyDefine
import com.vellarex.customize.bus.http.bean.ChargePreOrderRequest
import com.vellarex.customize.bus.http.bean.DataDictionaryRequest
import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getBusCardService
import com.vellarex.customize.bus.http.presenter.card.ChargePreOrderPresenter
import com.vellarex.customize.bus.http.presenter.card.DataDictionaryPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.UiStatusListener
import com.vellarex.ibd.base.model.event.ClosePayResult
import com.vellarex.ibd.base.model.util.doubleToCurrency
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.util.transferMoneyUnit
import com.vellarex.ibd.smart.model.xian.iccard.event.MoneyDefineChoseEvent
import com.vellarex.ibd.smart.model.xian.iccard.view.MoneyDefineAdapter
import com.vellarex.model.pay.home.PayFragment
import com.kevin.delegationadapter.DelegationAdapter
import kotlinx.android.synthetic.main.xa_card_fragment_ic_recharge.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 公交卡充值fragment
 */
class XiAnIcCardRechargeFragment : BaseFragment(), DataDictionaryPresenter.DataDictionaryCallback,
    UiStatusListener {

    // ui
    private lateinit var delegateAdapter: DelegationAdapter
    /**
     * Holds `chosePosition`, an index into the comma-split quick-pick list; both the grid
     * highlight and the amount sent to `recharge` use it.
     */
    private lateinit var moneyAdapter: MoneyDefineAdapter

    // presenter
    lateinit var dataDictionaryPresenter: DataDictionaryPresenter
    private lateinit var chargePreOrderPresenter: ChargePreOrderPresenter


    /**
     * Stays null until a dictionary response succeeds, then holds the raw min, max and quick
     * strings read by the click handler and `recharge`.
     */
    private var define: BusIcCardMoneyDefine? = null

    /**
     * Set when the card request succeeds; its `cardNum` goes into the pre-order request.
     */
    var cardInfo: BusCardInfoResponse? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment stays registered until `onDestroy`, so selection and close-payment events
        // reach it for its whole lifetime.
        EventBus.getDefault().register(this)
        dataDictionaryPresenter = DataDictionaryPresenter()
        dataDictionaryPresenter.bindView(this)
        chargePreOrderPresenter = ChargePreOrderPresenter()
        // A code of 0 opens the payment dialog with the server's `realCost` and `orderId`; any
        // other code only shows the message.
        chargePreOrderPresenter.observe(this) {
            if (it.code == 0) {
                // 展示支付界面
                val fragment = PayFragment()
                // The payment dialog cannot be dismissed by back press or an outside touch.
                fragment.isCancelable = false
                val bundle = Bundle()
                bundle.putString("amount", it.data?.realCost)
                bundle.putString("orderId", it.data?.orderId)
                fragment.arguments = bundle
                fragment.show(requireActivity().supportFragmentManager, "pay_fragment")
            } else {
                showLongToast(it.message)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        dataDictionaryPresenter.unBindView()
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.xa_card_fragment_ic_recharge, container, false)
    }

    override fun initChildView() {
        setUiStatusListener(this)
        val lm = GridLayoutManager(context, 3)
        card_rv_money_define.layoutManager = lm
        delegateAdapter = DelegationAdapter()
        moneyAdapter = MoneyDefineAdapter()
        delegateAdapter.addDelegate(moneyAdapter)
        card_rv_money_define.adapter = delegateAdapter
        // Starts the load chain: the card request succeeds, then the dictionary request is made,
        // then the grid is filled.
        requestCardInfo()
    }

    override fun initListener() {
        card_btn_buy_next.setOnClickListener {
            // The grid list is empty until a dictionary response succeeds, so this also blocks the
            // click before `define` is set.
            if (delegateAdapter.dataItems.isEmpty()) {
                showLongToast("请选择充值金额后再试")
                return@setOnClickListener
            }
            // The display list was built by splitting the same string in the same order, so
            // positions match; with "1000,2000,5000" and position 1, "2000" is passed.
            val quickMoneys = define?.quickMoney?.split(",")
            val chosePosition = moneyAdapter.chosePosition
            // 校验
            recharge(quickMoneys!![chosePosition])
        }
    }

    private fun requestCardInfo() {
        // The callbacks run on the main thread, so they can update page status and views directly.
        lifecycleScope.launch(Dispatchers.Main) {
            // 查询实体卡号
            safeRequest<BusCardInfoResponse>(
                service = { getBusCardService().xiAnbusIcCardInfo() },
                afterRequest = {
                    showPageLoadingStatus()
                },
                noDataRealize = {
                    showPageEmptyStatus()
                },
                errorRealize = {
                    showPageErrorStatus()
                },
                successRealize = { data, _ ->
                    showPageContentStatus()
                    cardInfo = data
                    // 查询定义信息
                    dataDictionaryPresenter.getDictionaryInfo(DataDictionaryRequest("BCMD"))
                }
            )
        }
    }


    /**
     * 字典表成功回调
     */
    override fun onDataDictionarySuccess(data: ResultBean<ArrayList<DictionaryInfo>>) {
        // A non-zero code or an empty list shows the message and leaves `define` and the grid
        // unchanged.
        if (data.code == 0 && !data.data.isNullOrEmpty()) {
            var max = ""
            var min = ""
            var quick = ""
            data.data.forEach {
                // Each entry is matched by its `value` key, and its `remark` holds the amount. A
                // missing key leaves an empty string, and when a key appears twice the later entry
                // wins.
                when (it.value) {
                    "MaxMoney" -> {
                        max = it.remark
                    }
                    "MinMoney" -> {
                        min = it.remark
                    }
                    "QuickMoney" -> {
                        quick = it.remark
                    }
                }
            }
            define = BusIcCardMoneyDefine(max, min, quick)
            val qList = define?.quickMoney?.split(",")
            val list = ArrayList<String>()
            qList?.forEach { money ->
                list.add("${(transferMoneyUnit(money))}元")
            }
            // Resets the selection so an index from an earlier, longer list cannot point past the
            // new one.
            moneyAdapter.chosePosition = 0
            delegateAdapter.dataItems = list
        } else {
            showLongToast(data.message)
        }

    }

    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

    override fun onRequestBegin(presenter: Any?) {
        buildDialog()
    }

    override fun onRequestFinish(presenter: Any?) {
        closedDialog()
    }

    /**
     * 点击事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDefineMoneyChoseEvent(event: MoneyDefineChoseEvent) {
        // Redraws the whole grid so the old and new highlights both update.
        moneyAdapter.chosePosition = event.position
        delegateAdapter.notifyDataSetChanged()
    }

    /**
     * 下一步，根据中间变量请求支付信息
     * @param money MaxMoney 1=100
     */
    private fun recharge(money: String) {
        // The amounts are compared as integers in hundredths of a yuan, so a minimum of "1000"
        // gives the message "10" yuan after dividing by 100.0.
        val minMoney = define!!.minMoney.toIntSafely()
        val maxMoney = define!!.maxMoney.toIntSafely()
        val inputMoney = money.toIntSafely()
        // Both bounds are inclusive: an amount equal to the minimum or maximum passes.
        if (inputMoney < minMoney) {
            showLongToast("充值金额不能小于${doubleToCurrency(minMoney / 100.0)}元")
            return
        } else if (inputMoney > maxMoney) {
            showLongToast("充值金额不能大于${doubleToCurrency(maxMoney / 100.0)}元")
            return
        }
        val cardNum = cardInfo!!.cardNum
        // Sends the original amount string, not the parsed integer.
        chargePreOrderPresenter.get(ChargePreOrderRequest(cardNum, money))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventPay(event: ClosePayResult) {
        // Any payment-result close event ends this screen.
        finishThis()
    }

    override fun onUiStatusListener(uiStatus: Int) {
        // Only status 3 re-runs the card request, which restarts the whole load chain.
        if (uiStatus == 3) {
            requestCardInfo()
        }
    }
}
