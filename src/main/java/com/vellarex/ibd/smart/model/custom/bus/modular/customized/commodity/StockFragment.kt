/*
 * Shows a purchase screen for one product specification, where the user picks a quantity and, if
 * needed, a delivery address, then either places an order or saves the item to a locally stored
 * cart. The product arrives as JSON in the fragment arguments and is parsed once in initChildView
 * into info. Every later method reads info together with checkSpecsPosition and chosePassengerNum,
 * so initChildView must run before any listener fires or any price is calculated. The total shown
 * in tvAmount is the source of the amount sent with orders and cart entries. The chosen address
 * comes back through an EventBus subscription that is registered in onCreate or initChildView and
 * removed in onDestroyView.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.commodity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.vellarex.customize.bus.http.bean.GoodsStockOrderRequest
import com.vellarex.customize.bus.http.bean.OrderByResponse
import com.vellarex.customize.bus.http.bean.ProduceInfoResponse
import com.vellarex.customize.bus.http.bean.ShoppingCartData
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.ibd.base.domain.data.HarvestAddressChoseEvent
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.event.ClosePayResult
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.PreferencesUtils
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.multiply
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.toBigDecimal
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.ibd.base.model.weidget.NumericalView
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.order.details.OrderDetailManagerFragment
import com.google.gson.reflect.TypeToken
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl

import java.lang.reflect.Type

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Delegating to AndroidExtensionsImpl supplies the cached view lookup that findViewByIdCached
 * forwards to.
 */
class StockFragment : BaseFragment(), AndroidExtensions by AndroidExtensionsImpl() {

    /**
     * Parsed product. It is lateinit, so reading it before initChildView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var info: ProduceInfoResponse

    /**
     * Selected quantity. It starts at 1, multiplies the unit price, and is sent as the count in
     * orders and cart entries.
     */
    private var chosePassengerNum: Int = 1

    /**
     * Index into info.standardList, taken from the checkPosition argument; an index outside the
     * list makes every spec lookup throw.
     */
    private var checkSpecsPosition: Int = 0

    // 通过 kace 缓存查找视图
    private inline fun <reified V : View> findViewByIdCached(id: Int): V =
        findViewByIdCached(this, id, V::class.java)

    override fun initRootView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(
            R.layout.custom_fragment_shop_stock, container, false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun initChildView() {
        // onDestroyView unregisters, so a view rebuilt without a new onCreate must register again.
        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val gson = BaseModelApplication.getGson()
        info = gson.fromJson(
            arguments?.getString("commodityTicket"), ProduceInfoResponse::class.java
        )
        findViewByIdCached<TextView>(R.id.tvTitle).text = info.title
        checkSpecsPosition =
            requireArguments().getInt("checkPosition", 0)
        // The spec chosen on the previous screen; its name and price drive the label and the
        // total.
        val data = info.standardList[checkSpecsPosition]
        findViewByIdCached<TextView>(R.id.tvTicketExplain).text = data.standardName
        // The first total uses the default quantity of 1.
        findViewByIdCached<TextView>(R.id.tvAmount).text = calculationPrice(chosePassengerNum)
        // The cart button appears only when saleType is "2", and is hidden even then when the
        // running app's package name matches the one listed.
        if (info.saleType == "2") {
            if (requireContext().applicationInfo.packageName == "com.vellarex.huainan.intelligence.travel") {
                findViewByIdCached<Button>(R.id.btn_add_shopping_cart).visibility = View.GONE
            } else {
                findViewByIdCached<Button>(R.id.btn_add_shopping_cart).visibility = View.VISIBLE
            }
        } else {
            findViewByIdCached<Button>(R.id.btn_add_shopping_cart).visibility = View.GONE
        }

        // mailFlag "1" shows the address section; request() then requires an address before
        // ordering.
        if (info.mailFlag == "1") {
            findViewByIdCached<ConstraintLayout>(R.id.cl1).visibility = View.VISIBLE
        } else {
            findViewByIdCached<ConstraintLayout>(R.id.cl1).visibility =
                View.GONE
        }
    }

    override fun initListener() {
        findViewByIdCached<NumericalView>(R.id.nv_passenger_num).setLisenter(object :
            NumericalView.TextChangedListener {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text that is null or does not parse falls back to 1, so the quantity never
                // becomes null and the total is always recomputed.
                chosePassengerNum = s?.toString()?.toIntSafely(1) ?: 1
                findViewByIdCached<TextView>(R.id.tvAmount).text =
                    calculationPrice(chosePassengerNum)
            }
        })

        findViewByIdCached<ConstraintLayout>(R.id.cl1).setOnClickListener {
            // The address screen reports its choice back through HarvestAddressChoseEvent, which
            // onHarvestAddressChoseEvent handles.
            RouterForwardUtils.startFragmentRouter(
                requireContext(), "harvestAddressFragment", "选择收获地址", Bundle()
            )
        }

        findViewByIdCached<Button>(R.id.btnPay).setOnClickListener {
            // No order is attempted until the agreement box is ticked.
            if (!findViewByIdCached<CheckBox>(R.id.cb).isChecked) {
                showLongToast("请先阅读并同意购买协议")
                return@setOnClickListener
            }
            requestStockOrder()
        }

        //购买协议
        findViewByIdCached<TextView>(R.id.tvAgreement).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("url", getFullPath(info.ticketAgreement.orEmpty()))
            // The bundle is built first, but a fast second tap returns before opening a second web
            // page.
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            openFragment(
                requireContext(),
                WebViewFragment::class.java.name,
                "购买协议",
                bundle
            )
        }

        findViewByIdCached<Button>(R.id.btn_add_shopping_cart).setOnClickListener {
            if (!findViewByIdCached<CheckBox>(R.id.cb).isChecked) {
                showLongToast("请先阅读并同意购买协议")
                return@setOnClickListener
            }
            val str =
                PreferencesUtils.getString(requireContext(), "shopping_cart_data")
            // With no stored cart yet, a new one-item list is written as JSON under
            // "shopping_cart_data".
            if (str.isNullOrEmpty()) {
                val shoppingCarList: ArrayList<ShoppingCartData> = ArrayList()
                shoppingCarList.add(getCartData())
                PreferencesUtils.putString(
                    requireContext(),
                    "shopping_cart_data",
                    BaseModelApplication.getGson().toJson(
                        shoppingCarList
                    )
                )
                showLongToast("已加入购物车")
            } else {
                // The TypeToken keeps the element type, so Gson builds ShoppingCartData objects
                // rather than plain maps.
                val type: Type = object : TypeToken<ArrayList<ShoppingCartData>>() {}.type
                val shoppingCarList: ArrayList<ShoppingCartData> =
                    BaseModelApplication.getGson().fromJson(
                        str,
                        type
                    )
                // A product and spec pair counts as already in the cart when both productUuid and
                // standardUuid match.
                val data = shoppingCarList.find {
                    it.product.productUuid == info.productUuid
                            && it.standard.standardUuid ==
                            info.standardList[checkSpecsPosition].standardUuid
                }

                // A matching entry is left unchanged, without updating its quantity, yet the same
                // success toast is shown.
                if (data == null) {
                    shoppingCarList.add(getCartData())
                    PreferencesUtils.putString(
                        requireContext(),
                        "shopping_cart_data",
                        BaseModelApplication.getGson().toJson(shoppingCarList)
                    )
                }
                showLongToast("已加入购物车")
            }
        }

    }

    private fun getCartData(): ShoppingCartData {
        val standard = ShoppingCartData.Standard(
            info.standardList[checkSpecsPosition].standardName,
            info.standardList[checkSpecsPosition].standardPrice,
            info.standardList[checkSpecsPosition].standardUuid
        )

        // The amount is the displayed total in yuan moved two places right and truncated to an
        // integer, e.g. "37.5" becomes "3750".
        return ShoppingCartData(
            info,
            chosePassengerNum.toString(),
            standard,
            findViewByIdCached<TextView>(R.id.tvAmount).text.toString().toBigDecimal().movePointRight(2).toInt().toString()
        )

    }

    /**
     * 构建下单请求，需要邮寄时带上收货信息
     */
    fun request(): GoodsStockOrderRequest? {
        // The address fields start empty and are filled only by onHarvestAddressChoseEvent.
        var user = findViewByIdCached<TextView>(R.id.tv_name).text.toString()
        var id = findViewByIdCached<TextView>(R.id.tv_id_card).text.toString()
        var phone = findViewByIdCached<TextView>(R.id.tv_user_phone).text.toString()
        //判断是否选择收货地址
        if (info.mailFlag == "1") {
            // Ordering is refused only when all address fields are empty.
            if (user.isEmpty() && id.isEmpty() && phone.isEmpty() && phone.isEmpty()) {
                showLongToast("请选择收货地址")
                return null
            }
        } else {
            // Without mail delivery, any address text on screen is cleared so that none is sent.
            user = ""
            id = ""
            phone = ""
        }
        // The request always carries one product with one spec, priced at the spec's original
        // price string and with the same two-place amount conversion as getCartData.
        return GoodsStockOrderRequest(
            user,
            id,
            phone,
            findViewByIdCached<TextView>(R.id.tvAmount).text.toString().toBigDecimal().movePointRight(2).toInt().toString(),
            arrayListOf(
                GoodsStockOrderRequest.Product(
                    info.productUuid, arrayListOf(
                        GoodsStockOrderRequest.Standard(
                            chosePassengerNum.toString(),
                            info.standardList[checkSpecsPosition].standardUuid,
                            info.standardList[checkSpecsPosition].standardPrice
                        )
                    )
                )
            )
        )
    }

    private fun requestStockOrder() {
        lifecycleScope.launch(Dispatchers.Main) {
            // A null request means a toast has already been shown, so the coroutine just ends.
            val order = request() ?: return@launch
            // The pay button stays unclickable while the request is in flight to block duplicate
            // orders.
            findViewByIdCached<Button>(R.id.btnPay).isClickable = false
            val response = safeRequest { requestStockOrderResponse(order) }
            findViewByIdCached<Button>(R.id.btnPay).isClickable = true
            // On code 0, data is cast to OrderByResponse to get the new order id for the payment
            // screen.
            if (response.code == 0) {
                val bundle = Bundle()
                bundle.putString("orderUuid", (response.data as OrderByResponse).orderId)
                bundle.putString("openType", "1")
                if (!BtnClickUtils.isFastDoubleClick()) {
                    openFragment(
                        requireContext(), OrderDetailManagerFragment::class.java.name, "支付", bundle
                    )
                }
                // ClosePayResult(1) goes out to other subscribers before this screen closes
                // itself.
                EventBus.getDefault().post(ClosePayResult(1))
                finishThis()
            } else {
                showLongToast(response.message)
            }
        }
    }

    // 计算价格
    private fun calculationPrice(number: Int): String {
        // 单价由分换算为元
        val price = (info.standardList[checkSpecsPosition].standardPrice
            .toIntSafely() / 100.0).toString().toBigDecimal()
        // The unit price is stored in fen and divided by 100; for example a standardPrice of 1250
        // with quantity 3 gives 12.5 times 3, shown as 37.5.
        val count = number.toString().toBigDecimal()
        // 计算总价
        return price.multiply(count).toString()
    }
    /**
     * 选择收货地址回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHarvestAddressChoseEvent(address: HarvestAddressChoseEvent) {
        // These three fields are the ones request() checks and sends.
        findViewByIdCached<TextView>(R.id.tv_name).text = address.event.name
        findViewByIdCached<TextView>(R.id.tv_id_card).text = address.event.phone
        findViewByIdCached<TextView>(R.id.tv_user_phone).text =
            address.event.address
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onCreate or initChildView, so the subscriber is not kept
        // after its views are gone.
        EventBus.getDefault().unregister(this)
    }
}
