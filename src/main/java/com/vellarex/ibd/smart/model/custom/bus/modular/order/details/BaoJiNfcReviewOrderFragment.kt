/*
 * Shows the details of an NFC annual-review order and sets up the single action button for it. The
 * order uuid and status come from the arguments set by newInstance, and initListener reads them to
 * start the first request. requestOrderInfo fetches the details in a coroutine, switches the page
 * between loading, content, error and empty states, and on success hands the data to
 * nfcReviewRules. nfcReviewRules picks the button text and a STEP_KEY value from the status, and
 * every visible button opens the same review page with the shared bundle. showAlertDialog either
 * confirms a refund of the argument uuid or closes the page.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.vellarex.customize.bus.http.bean.NfcOrderUuidRequest
import com.vellarex.customize.bus.http.bean.NfcReviewOrderDetailResponse
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.nfc.NfcCheckOrderStatusPresenter
import com.vellarex.ibd.base.domain.BaoJiNfcBusCardReview
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.smart.model.custom.bus.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * NFC岁审订单详情 Fragment
 *
 * 根据传入的订单状态决定底部按钮的文字、显示与跳转步骤。
 */
class BaoJiNfcReviewOrderFragment : BaseFragment() {

    /**
     * 初始化Fragment的根视图 - 加载Android XML布局创建UI视图
     *
     * @param inflater LayoutInflater?
     * @param container ViewGroup?
     * @param savedInstanceState Bundle?
     * @return View 初始化后的视图
     */
    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflater is force-unwrapped, so a null inflater throws here.
        val rootView = inflater!!.inflate(R.layout.custom_fragment_baoji_nfc_order, container, false)
        return rootView
    }

    /**
     * 初始化监听器 - 增加重试机制监听
     */
    override fun initListener() {
        super.initListener()
        // 从Bundle获取参数
        val orderUuid = requireArguments().getString("arg1", "")
        val orderStatus = requireArguments().getString("arg2", "")

        // The retry action repeats the request with the same uuid and status captured here.
        setUiStatusListener {
            requestOrderInfo(orderUuid!!, orderStatus!!)
        }

        // The first load happens here, without waiting for any user action.
        requestOrderInfo(orderUuid!!, orderStatus!!)
    }

    /**
     * 请求NFC岁审订单详情
     *
     * @param uuid 订单UUID
     * @param orderStatus 订单状态
     */
    private fun requestOrderInfo(uuid: String, orderStatus: String) {
        // Runs on the main thread so the status views and buttons can be changed directly after
        // the request returns.
        lifecycleScope.launch(Dispatchers.Main) {
            showPageLoadingStatus()
            // safeRequest wraps the call and returns a result whose code chooses the branch below.
            val result = safeRequest { requestOrderInfoResponse(uuid) }

            when (result.code) {
                0 -> {
                    showPageContentStatus()
                    // Sets the card-type label from the raw cardType via BaoJiNfcBusCardReview; a
                    // null data object passes null to getCardType.
                    requireView().findViewById<TextView>(R.id.tv1).text = BaoJiNfcBusCardReview.getCardType(result.data?.cardType)
                    requireView().findViewById<TextView>(R.id.tv_name).text = result.data?.cardNumber
                    // data is force-unwrapped here, so a success code with no data throws after
                    // the two labels are set.
                    nfcReviewRules(result.data!!, orderStatus, uuid)
                }

                -20000 -> {
                    // Only the code -20000 shows the error page; any other non-zero code shows the
                    // empty page.
                    showPageErrorStatus()
                }

                else -> {
                    showPageEmptyStatus()
                }
            }
        }
    }

    /**
     * 请求退款
     *
     * @param orderNo 订单号
     */
    private fun requestARefund(orderNo: String?) {
        lifecycleScope.launch(Dispatchers.Main) {
            // The fragment itself is passed so requestRefund can work against this page.
            requestRefund(orderNo, this@BaoJiNfcReviewOrderFragment)
        }
    }

    /**
     * NFC岁审订单状态流转规则
     *
     * @param bean 岁审订单详情
     * @param orderStatus 订单状态
     * @param orderNo 订单号
     */
    private fun nfcReviewRules(bean: NfcReviewOrderDetailResponse, orderStatus: String, orderNo: String) {
        // The bundle is shared by every click listener below, so STEP_KEY must be written before
        // the button is tapped. In practice it is always set in the same branch as the listener.
        val mBundle = Bundle()
        mBundle.putString("ORDERID_KEY", orderNo)
        mBundle.putString("TOTALPRICE_KEY", bean.checkFee)
        mBundle.putString("ANNUALENDDATE_KEY", bean.annualEndDate)
        mBundle.putString("ORDER_CARDNO_KEY", bean.cardNumber)
        mBundle.putString("ORDER_CARDTYPE_KEY", bean.cardType)
        mBundle.putString("rechargeCount", bean.rechargeCount)

        // The status-to-STEP_KEY mapping is: "1" gives 3, "2" gives 5, "8" gives 4, "12" gives 3
        // or 5, and "21" gives 8. For "6" or an unknown status, the button is left as the layout
        // defines it.
        when (orderStatus) {
            // 去付款，STEP=3
            "1" -> {
                requireView().findViewById<Button>(R.id.btn).text = "去付款"
                requireView().findViewById<Button>(R.id.btn).visibility = View.VISIBLE
                mBundle.putInt("STEP_KEY", 3)
                // Every branch opens the same native page, so STEP_KEY is the only difference the
                // target page sees. For example, status "8" sends STEP_KEY 4 with the button
                // reading 去审核.
                requireView().findViewById<Button>(R.id.btn).setOnClickListener {
                    RouterForwardUtils.openWebOrNativeAction(
                        requireContext(), "/native?pagePath=NFCBusCardYearReviewAction", "公交卡年审", bundle = mBundle
                    )
                }
            }
            // 去充值，STEP=5
            "2" -> {
                requireView().findViewById<Button>(R.id.btn).visibility = View.GONE
                mBundle.putInt("STEP_KEY", 5)
                requireView().findViewById<Button>(R.id.btn).text = "去充值"
                requireView().findViewById<Button>(R.id.btn).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btn).setOnClickListener {
                    RouterForwardUtils.openWebOrNativeAction(
                        requireContext(), "/native?pagePath=NFCBusCardYearReviewAction", "公交卡年审", bundle = mBundle
                    )
                }
            }
            // 无按钮
            "6" -> {

            }
            // 去审核，STEP=4
            "8" -> {
                requireView().findViewById<Button>(R.id.btn).text = "去审核"
                requireView().findViewById<Button>(R.id.btn).visibility = View.VISIBLE
                mBundle.putInt("STEP_KEY", 4)
                requireView().findViewById<Button>(R.id.btn).setOnClickListener {
                    RouterForwardUtils.openWebOrNativeAction(
                        requireContext(), "/native?pagePath=NFCBusCardYearReviewAction", "公交卡年审", bundle = mBundle
                    )
                }
            }
            // 卡类型 01/07 查询订单状态；05 去支付；其他去充值
            "12" -> {
                // The status check is fired without using its result, and the code then falls
                // through to the checks below.
                if (bean.cardType == "01" || bean.cardType == "07") {
                    NfcCheckOrderStatusPresenter().getNfcCheckOrderStatus(NfcOrderUuidRequest(orderNo))
                }
                // Card types 01 and 07 are not "05", so they also reach the else branch. For
                // example, cardType "01" fires the status check and still shows 去充值 with STEP_KEY
                // 5.
                if (bean.cardType == "05") {
                    // 去支付，STEP=3
                    requireView().findViewById<Button>(R.id.btn).text = "去支付"
                    requireView().findViewById<Button>(R.id.btn).visibility = View.VISIBLE
                    mBundle.putInt("STEP_KEY", 3)
                    requireView().findViewById<Button>(R.id.btn).setOnClickListener {
                        RouterForwardUtils.openWebOrNativeAction(
                            requireContext(), "/native?pagePath=NFCBusCardYearReviewAction", "公交卡年审", bundle = mBundle
                        )
                    }
                } else {
                    // 去充值，STEP=5
                    mBundle.putInt("STEP_KEY", 5)
                    requireView().findViewById<Button>(R.id.btn).text = "去充值"
                    requireView().findViewById<Button>(R.id.btn).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.btn).setOnClickListener {
                        RouterForwardUtils.openWebOrNativeAction(
                            requireContext(), "/native?pagePath=NFCBusCardYearReviewAction", "公交卡年审", bundle = mBundle
                        )
                    }
                }
            }
            // 去充值，STEP=8
            "21" -> {
                requireView().findViewById<Button>(R.id.btn).text = "去充值"
                requireView().findViewById<Button>(R.id.btn).visibility = View.VISIBLE
                mBundle.putInt("STEP_KEY", 8)
                requireView().findViewById<Button>(R.id.btn).setOnClickListener {
                    RouterForwardUtils.openWebOrNativeAction(
                        requireContext(), "/native?pagePath=NFCBusCardYearReviewAction", "公交卡年审", bundle = mBundle
                    )
                }
            }
            else -> {

            }
        }
    }

    /**
     * 显示提示对话框
     *
     * @param msg 提示信息
     * @param type 类型（"1"=退款确认，其他=普通确认）
     */
    fun showAlertDialog(msg: String? = "", type: String?) {
        // A null msg passed with a type other than "1" throws at this force-unwrap.
        val dialogContent = if (type == "1") "您是否要对当前订单进行退款？" else msg!!
        // The dialog cannot be cancelled, so the user must pick 确定 or 取消. 取消 only dismisses the
        // dialog.
        AlertDialog.Builder(requireContext()).setTitle("提示").setMessage(dialogContent).setPositiveButton("确定") { _, _ ->
            if (type == "1") {
                // The refund uses the uuid stored in arg1, not any order number from the response.
                requestARefund(requireArguments().getString("arg1", ""))
            } else {
                // For any other type, confirming closes the page.
                finishThis()
            }
        }.setNegativeButton("取消") { _, _ -> }.setCancelable(false).show()
    }

    /**
     * newInstance is the intended way to create this fragment, because initListener and
     * showAlertDialog read the arguments through requireArguments.
     */
    companion object {
        /**
         * 创建BaoJiNfcReviewOrderFragment实例
         *
         * @param orderUuid 订单UUID
         * @param orderStatus 订单状态
         * @return BaoJiNfcReviewOrderFragment 实例
         */
        fun newInstance(orderUuid: String, orderStatus: String): BaoJiNfcReviewOrderFragment {
            val fragment = BaoJiNfcReviewOrderFragment()
            val args = Bundle()
            // The keys arg1 and arg2 must match the ones read in initListener and showAlertDialog.
            args.putString("arg1", orderUuid)
            args.putString("arg2", orderStatus)
            fragment.arguments = args
            return fragment
        }
    }
}
