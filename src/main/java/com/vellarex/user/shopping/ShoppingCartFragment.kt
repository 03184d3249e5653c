/*
 * Shows a shopping cart stored as JSON in preferences, lets the user select lines and submits the
 * selected lines as a stock order. loadData runs on every resume. It parses the stored cart into
 * shoppingCartData, fills the adapter and shows the address section when any product has mailFlag
 * "1". The adapter's checkbox callbacks keep checkBoxList and the price total in step. The button
 * builds a request from checkBoxList and harvestAddress. On success it removes the ordered lines
 * from the stored cart and opens the order detail. EventBus delivers address choices while the
 * view exists.
 */
package com.vellarex.user.shopping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellarex.customize.bus.http.bean.GoodsStockOrderRequest
import com.vellarex.customize.bus.http.bean.ShoppingCartData
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.getCustomBusApiService
import com.vellarex.ibd.base.domain.data.HarvestAddressChoseEvent
import com.vellarex.ibd.base.domain.data.HarvestAddressData
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.util.fenToYuan
import com.vellarex.ibd.base.model.util.getHarvestAddress
import com.vellarex.ibd.base.model.util.PreferencesUtils
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.user.R
import com.google.gson.reflect.TypeToken
import com.kevin.delegationadapter.DelegationAdapter

import kotlinx.android.synthetic.main.user_fragment_shopping_cart.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShoppingCartFragment : BaseFragment() {
    /**
     * Null until loadData parses a non-empty stored string; requestStockOrder removes ordered
     * lines from it and writes it back.
     */
    private var shoppingCartData: ArrayList<ShoppingCartData>? = null
    /**
     * Selected cart lines, where a line is identified by the pair of productUuid and standardUuid;
     * request() and totalPrice() read only this list.
     */
    private val checkBoxList = mutableListOf<ShoppingCartData>()
    private val adapter by lazy { DelegationAdapter() }
    /**
     * Adapter callbacks; isChecked lets a rebound row show whether its pair is already in
     * checkBoxList.
     */
    private val itemClickListener = object : ShoppingCartAdapter.ItemClickListener {
        override fun onItemClick(item: ShoppingCartData) {

        }

        override fun onLongItemClick(item: ShoppingCartData) {

        }

        override fun checkBox(isChecked: Boolean, item: ShoppingCartData) {
            if (isChecked) {
                val firstOrNull =
                    checkBoxList.firstOrNull { it.product.productUuid == item.product.productUuid && it.standard.standardUuid == item.standard.standardUuid }
                // A pair already selected is not added again, so rechecking a row cannot count it
                // twice in the total or the order.
                if (firstOrNull == null) {
                    checkBoxList.add(item)
                    totalPrice()
                    btn.isEnabled = true
                }
            } else {
                // Unchecking removes every entry with the same pair, and the button stays enabled
                // only while something is still selected.
                checkBoxList.removeIf { it.product.productUuid == item.product.productUuid && it.standard.standardUuid == item.standard.standardUuid }
                totalPrice()
                btn.isEnabled = checkBoxList.isNotEmpty()
            }
        }

        override fun isChecked(item: ShoppingCartData) =
            checkBoxList.any { it.product.productUuid == item.product.productUuid && it.standard.standardUuid == item.standard.standardUuid }
    }
    /**
     * Comes from the stored address in loadData or from a chosen-address event; it is required
     * only when the cart holds a mailFlag "1" product.
     */
    private var harvestAddress: HarvestAddressData? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is tied to the view lifecycle, so events only arrive while the address
        // TextViews exist.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.user_fragment_shopping_cart, container, false)
    }

    override fun initChildView() {
        super.initChildView()
        recycler_View.layoutManager = LinearLayoutManager(requireContext())
        adapter.addDelegate(ShoppingCartAdapter(itemClickListener))
        recycler_View.adapter = adapter
    }

    override fun initListener() {
        super.initListener()
        btn.setOnClickListener {
            if (checkBoxList.isNotEmpty()) {
                // Items with mailFlag "1" are shipped and need a delivery address
                val firstOrNull =
                    shoppingCartData?.firstOrNull { it.product.mailFlag == "1" }
                // The check looks at the whole cart, not just the selected lines, so one
                // unselected shipped item still demands an address.
                if (firstOrNull != null && harvestAddress == null) {
                    showLongToast("请添加收货信息后再试")
                } else {
                    requestStockOrder()
                }
            }
        }
        cl1.setOnClickListener {
            RouterForwardUtils.startFragmentRouter(
                requireContext(),
                "harvestAddressFragment",
                "选择收获地址",
                Bundle()
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each resume so the list and address reflect preferences changed by other
        // screens.
        loadData()
    }

    private fun loadData() {
        val string = PreferencesUtils.getString(requireContext(), "shopping_cart_data")
        // A missing or empty stored cart gives an empty list and a disabled button;
        // shoppingCartData keeps its earlier value.
        if (string.isNullOrEmpty()) {
            adapter.setDataItems(arrayListOf<ShoppingCartData>())
            btn.isEnabled = false
        } else {
            btn.isEnabled = true
            // A TypeToken carries the generic element type, so Gson builds ShoppingCartData
            // elements inside the ArrayList.
            val type = object : TypeToken<ArrayList<ShoppingCartData>>() {}.type
            shoppingCartData =
                BaseModelApplication.getGson().fromJson<ArrayList<ShoppingCartData>>(string, type)
            adapter.setDataItems(shoppingCartData!!)

            val firstOrNull = shoppingCartData?.firstOrNull { it.product.mailFlag == "1" }
            if (firstOrNull == null)
                cl1.visibility = View.GONE
            else {
                // When no address is stored, harvestAddress keeps any earlier value, such as one
                // picked through the event.
                val harvestAddressData = getHarvestAddress(requireContext())
                if (harvestAddressData == null) {
                    tv_id_card.text = "点击添加收货地址"
                } else {
                    tv_name.text = harvestAddressData.name
                    tv_id_card.text = harvestAddressData.phone
                    tv_user_phone.text = harvestAddressData.address
                    harvestAddress = harvestAddressData
                }
                cl1.visibility = View.VISIBLE
            }
        }
    }

    private fun requestStockOrder() {
        lifecycleScope.launch(Dispatchers.Main) {
            // request() is evaluated inside the coroutine at call time, so it uses the selection
            // as it is then.
            val response = safeRequest { getCustomBusApiService().oderGoodsStock(request()) }
            // On code 0 the ordered pairs leave the cart, the key is removed when nothing remains,
            // and the order detail screen opens with the returned orderId.
            if (response.code == 0) {
                checkBoxList.forEach { checkProduct ->
                    shoppingCartData?.removeIf { it.product.productUuid == checkProduct.product.productUuid && it.standard.standardUuid == checkProduct.standard.standardUuid }
                }
                checkBoxList.clear()
                if (shoppingCartData.isNullOrEmpty()) {
                    PreferencesUtils.remove(requireContext(), "shopping_cart_data")
                } else {
                    PreferencesUtils.putString(
                        requireContext(),
                        "shopping_cart_data",
                        BaseModelApplication.getGson().toJson(shoppingCartData)
                    )
                }
                RouterForwardUtils.startFragmentRouter(
                    requireContext(),
                    "orderDetailAction",
                    "我的订单",
                    Bundle().apply {
                        putString("orderUuid", response.data!!.orderId)
                    }
                )
                finishThis()
            }
            // The response message is shown for both success and failure.
            showLongToast(response.message)
        }
    }

    /**
     * Builds one Product per selected line, each with a single Standard. totalSum adds each line's
     * totalPrice through toIntSafely and is sent as a string. With no address, the name, phone and
     * address fields are empty strings.
     */
    fun request(): GoodsStockOrderRequest {
        val logisticsList = mutableListOf<GoodsStockOrderRequest.Product>()
        var totalSum = 0

        checkBoxList.forEach {
            val standardList = mutableListOf<GoodsStockOrderRequest.Standard>()
            standardList.add(
                GoodsStockOrderRequest.Standard(
                    it.quantityOfCommodity,
                    it.standard.standardUuid,
                    it.standard.standardPrice
                )
            )
            logisticsList.add(
                GoodsStockOrderRequest.Product(
                    it.product.productUuid,
                    standardList
                )
            )
            totalSum += it.totalPrice.toIntSafely()
        }
        return GoodsStockOrderRequest(
            harvestAddress?.name.orEmpty(),
            harvestAddress?.phone.orEmpty(),
            harvestAddress?.address.orEmpty(),
            totalSum.toString(),
            logisticsList
        )
    }

    /**
     * Sums price times quantity over the selected lines. For prices "150" ×2 and "300" ×1 this
     * gives 600.0, and "600.0" is passed through fenToYuan into tv_info.
     */
    private fun totalPrice() {
        var totalAmount = 0.0
        checkBoxList.forEach {
            totalAmount += it.standard.standardPrice.toIntSafely() * it.quantityOfCommodity.toIntSafely()
        }
        tv_info.text = totalAmount.toString().fenToYuan()
    }

    /**
     * Runs on the main thread for each posted HarvestAddressChoseEvent. It replaces harvestAddress
     * and the shown name, phone and address, but does not change the visibility of cl1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHarvestAddressChoseEvent(address: HarvestAddressChoseEvent) {
        harvestAddress = address.event
        tv_name.text = address.event.name
        tv_id_card.text = address.event.phone
        tv_user_phone.text = address.event.address
    }
}
