/*
 * Shows the detail screen for a physical-goods pickup order, identified by the orderUuid argument.
 * Every time the screen resumes it starts two independent coroutines on the main dispatcher. One
 * loads the order and fills in the consignee block and the product rows; the other loads logistics
 * and shows or hides the express block. Each product row either opens a ticket-list screen,
 * passing the tickets as JSON, or shows a refund button that sends the row's ticket ids through
 * the presenter. The presenter's callbacks show the result in a toast and close the screen on
 * success; the presenter is created once in onCreate and bound to the fragment only while its view
 * exists.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.vellarex.customize.bus.http.bean.MerchandiseOrderDetails
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.TicketRefundRequest
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.presenter.custom.ticket.TicketRefundOrderPresenter
import com.vellarex.customize.bus.http.presenter.custom.ticket.TicketRefundOrderPresenter.TicketRefundOrderCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.app.CustomBusApplication
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 提货订单详情-实物类型
 */
class GoodsStockOderFragment:
    BaseFragment(),
    TicketRefundOrderCallback,
    AndroidExtensions by AndroidExtensionsImpl() {

    /**
     * Stays empty until initChildView reads it from the arguments; both requests send whatever
     * value it holds at that moment.
     */
    private var orderUuid:String=""
    /**
     * Kotlin throws UninitializedPropertyAccessException if this is read before onCreate assigns
     * it.
     */
    private lateinit var refundInfoPresenter:TicketRefundOrderPresenter

    companion object {
        /**
         * The values go into the arguments Bundle rather than a constructor, so they survive when
         * the system recreates the fragment.
         */
        fun newInstance(orderUuid:String, orderStatus:String ): GoodsStockOderFragment {
            val args=Bundle().apply{
                putString("orderUuid",orderUuid)
                putString("orderStatus",orderStatus)
            }
            return GoodsStockOderFragment().apply {
                arguments=args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance; bound with each view, and onDestroyView unbinds it.
        refundInfoPresenter= TicketRefundOrderPresenter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is bound here and unbound in onDestroyView, so it only reports back while
        // a view is present.
        refundInfoPresenter.bindView(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        refundInfoPresenter.unBindView()
    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater!!.inflate(R.layout.custom_fragment_order_goods_stock, container, false)

    override fun initChildView() {
        // If the key is absent, getString with a default returns "" instead of null.
        orderUuid=requireArguments().getString("orderUuid","")

    }

    /**
     * Both requests run on every resume, so the screen refreshes when the user returns from the
     * ticket screen. lifecycleScope cancels them once the fragment is destroyed.
     */
    override fun onResume() {
        super.onResume()
        requestOrderInfo()
        requestLogisticsInformation()
    }

    /**
     * 获取实物订单详情
     */
    private fun requestOrderInfo(){
        lifecycleScope.launch (Dispatchers.Main) {
            // Only code 0 counts as success; any other code leaves the views as they were.
            val result = safeRequest { ticketRequestService.requestOrderInfoResponse(orderUuid) }
            if (result.code==0){
                val merchandiseOrderDetails : MerchandiseOrderDetails =result.data!!
                val name=merchandiseOrderDetails.consigneeName
                val phone=merchandiseOrderDetails.phoneNumber
                val address=merchandiseOrderDetails.address
                //收货信息
                harvestInformation(name,phone,address)
                //商品信息
                val productInfoList=merchandiseOrderDetails.productInfoList
                merchandiseList(productInfoList)
            }

        }
    }

    /**
     * 获取物流信息
     */
    private fun requestLogisticsInformation(){
        lifecycleScope.launch (Dispatchers.Main) {
            val result = safeRequest { ticketRequestService.requestLogisticsResponse(orderUuid) }
            if (result.code==0){
                //物流信息
                val llExpressInfo:LinearLayout = findViewByIdCached(this@GoodsStockOderFragment, R.id.ll_express_info, LinearLayout::class.java)
                llExpressInfo.visibility = View.VISIBLE
                val tvExpressStatus:TextView = findViewByIdCached(this@GoodsStockOderFragment, R.id.tv_express_status, TextView::class.java)
                // Only "1", "4" and "5" have their own labels; every other value, including an
                // empty one, gets the fallback label.
                tvExpressStatus.text=when(result.data!!.lastSendStatus){
                    "1"-> "待确认"
                    "4"-> "运送中"
                    "5"-> "已完成"
                    else-> "未知"
                }
                // When there is no tracking number, the number view keeps whatever text it had.
                if (result.data!!.sendNumber.isNotEmpty()){
                    val tvExpressNumber:TextView = findViewByIdCached(this@GoodsStockOderFragment, R.id.tv_express_number, TextView::class.java)
                    tvExpressNumber.text="物流单号："+result.data!!.sendNumber
                }
            }else{
                // On a non-zero code the whole express block is hidden, even if an earlier resume
                // had shown it.
                val llExpressInfo:LinearLayout = findViewByIdCached(this@GoodsStockOderFragment, R.id.ll_express_info, LinearLayout::class.java)
                llExpressInfo.visibility = View.GONE
            }

        }
    }


    /**
     * 商品信息
     */
    private fun merchandiseList(productInfoList:List<MerchandiseOrderDetails.ProductInfo>) {
        val llCommodityList:LinearLayout = findViewByIdCached(this@GoodsStockOderFragment, R.id.ll_commodity_list, LinearLayout::class.java)
        // Clearing the container first stops rows from piling up each time onResume reloads the
        // order.
        llCommodityList.removeAllViews()
        productInfoList.forEach { productInfo ->
            val viewRoot=layoutInflater.inflate(R.layout.custom_item_goods_stock_order,null)
            val tvName:TextView=viewRoot.findViewById(R.id.tv_name)
            tvName.text=productInfo.productName
            val tvCount:TextView=viewRoot.findViewById(R.id.tv_count)
            // The count is the number of tickets under the product, so a product with 3 tickets
            // shows "3个".
            tvCount.text="${productInfo.userTicketInfoDtoList.size}个"
            val tvSpecificationName:TextView=viewRoot.findViewById(R.id.tv_specificationName)
            tvSpecificationName.text=productInfo.standardName
            val ivMerchandise:ImageView=viewRoot.findViewById(R.id.iv_merchandise)
            // Only the first image of the product is loaded.
            Glide.with(requireContext()).load(productInfo.imageList.firstOrNull().getFullPath()).into(ivMerchandise)

            //点击事件

            val clRoot: ConstraintLayout =viewRoot.findViewById(R.id.cl_root)
            clRoot.setOnClickListener {
                showLongToast(productInfo.productName)
            }
            //条目间距
            val param = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Each row gets 16dp on the sides and 4dp above and below, so two neighbouring rows
            // end up 8dp apart.
            val margin = dp2px(requireContext(), 16f).toInt()
            val marginBottom = dp2px(requireContext(), 4f).toInt()
            param.setMargins(
                margin, marginBottom,
                margin, marginBottom
            )

            // The tickets are serialised when the row is built, so a click passes the list as it
            // was at render time, not a fresh copy.
            if (productInfo.generateQrcodeFlag=="1"){
                val ticketListJson=CustomBusApplication.getGson().toJson(productInfo.userTicketInfoDtoList)
                viewRoot.setOnClickListener {
                    val args=Bundle().apply{
                        putString("ticketList",ticketListJson)
                    }
                    // The Bundle is built before the double-click check, but nothing opens when
                    // the check trips.
                    if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
                    openFragment(requireContext(), TicketOrderInfoFragment::class.java.name,productInfo.productName,args)
                }
            }else{
                // The status shown on the button comes from the first ticket alone, but a refund
                // covers every ticket of the product.
                val userTicketInfoResponse=productInfo.userTicketInfoDtoList.first()
                val btnRefund:TextView=viewRoot.findViewById(R.id.btn_refund)
                btnRefund.visibility=View.VISIBLE
                // The refund button is enabled only for ticket status "1", "12" or "13"; any other
                // status disables it and shows that status's display text.
                if ( userTicketInfoResponse.ticketStatus!="1"&& userTicketInfoResponse.ticketStatus!="12"&&userTicketInfoResponse.ticketStatus!="13"){
                    btnRefund.isEnabled=false
                    btnRefund.text=userTicketInfoResponse.ticketStatusDisplay
                }else{
                    btnRefund.isEnabled=true
                    btnRefund.text="申请退款"
                    btnRefund.setOnClickListener {
                        val ticketIdList= productInfo.userTicketInfoDtoList.map {  it1-> it1.ticketId }
                        // The request carries every ticket id of the product; for example, tickets
                        // with ids 7 and 9 send [7, 9]. The outcome arrives through
                        // onTicketRefundOrderSuccess or onFail.
                        refundInfoPresenter.getTicketRefundOrder(TicketRefundRequest(ticketIdList))
                    }

                }
            }

            // The row is added with the margin params above, not the item layout's own root
            // params.
            llCommodityList.addView(viewRoot,param)
        }

    }


    /**
     * 动态加载收货信息
     */
    private   fun harvestInformation(name:String, phone:String,address:String) {
            // The block appears if any one field is non-empty. With only a name, for example, the
            // phone and address lines show their labels with nothing after them.
            if (name.isNotEmpty() || phone.isNotEmpty() || address.isNotEmpty() ) {
                //收货信息
                val llReceiveInfo:LinearLayout = findViewByIdCached(this@GoodsStockOderFragment, R.id.ll_receive_info, LinearLayout::class.java)
                llReceiveInfo.visibility = View.VISIBLE
                val tvName:TextView = findViewByIdCached(this@GoodsStockOderFragment, R.id.tv_name, TextView::class.java)
                tvName.text="收货人姓名：$name"
                val tvPhone:TextView = findViewByIdCached(this@GoodsStockOderFragment, R.id.tv_phone, TextView::class.java)
                tvPhone.text="收货人电话：$phone"
                val tvAddress:TextView = findViewByIdCached(this@GoodsStockOderFragment, R.id.tv_address, TextView::class.java)
                tvAddress.text="收货人地址：$address"
            }else{
                val llReceiveInfo:LinearLayout = findViewByIdCached(this@GoodsStockOderFragment, R.id.ll_receive_info, LinearLayout::class.java)
                llReceiveInfo.visibility = View.GONE
            }
    }


    override fun onTicketRefundOrderSuccess(response: ResultBean<String>) {
        // A non-zero code closes nothing and only shows the returned message.
        if (response.code==0){
            // On success the server message is shown and then finishThis leaves the screen.
            showLongToast(response.message)
            finishThis()
        }else{
            showLongToast(response.message)
        }
    }

    /**
     * Presenter failures only show the message, and the page stays as it is.
     */
    override fun onFail(requestPresenter: Any?, message: String?) {
        showLongToast(message)
    }

    /**
     * Request start and finish show no progress indicator.
     */
    override fun onRequestBegin(requestPresenter: Any?) {}

    override fun onRequestFinish(requestPresenter: Any?) {}


}
