/*
 * Shows a product's standards as a selectable list in a bottom-sheet dialog and hands the chosen
 * standard to a follow-up screen. initViewData decodes the product from the "commodityTicket" JSON
 * argument, and AlertPickAdapter draws one row per standard. A row tap stores its index in
 * checkPosition and shows that standard's price. The buy button adds the standard's uuid and index
 * to the dialog's own arguments bundle, opens a screen picked from the product's type fields, and
 * dismisses.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.commodity

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.customize.bus.http.bean.ProduceInfoResponse
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseBottomSheetDialog
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.ToastUtil
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R

class SpecsAlertFragment : BaseBottomSheetDialog() {
    /**
     * Index into standardList, or -1 when nothing is selected; the adapter writes it and the buy
     * button reads it.
     */
    var checkPosition = -1
    lateinit var standardList: List<ProduceInfoResponse.Standard>
    private lateinit var ticket: ProduceInfoResponse

    override fun getStyleTheme(): Int {
        return R.style.MyDialogStyle
    }

    override fun getViewlayoutId(): Int {
        return R.layout.custom_view_booking_line
    }

    override fun getViewHight(): Int {
        // Two thirds of the screen height, e.g. 1920 px gives 1280 px.
        return (resources.displayMetrics.heightPixels * 2) / 3
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewData()

        requireView().findViewById<Button>(R.id.btn_buy_ticket).setOnClickListener {
            // The buy button does nothing but warn until a row has been tapped.
            if (checkPosition == -1) {
                ToastUtil.showLongToast(context, "请您先选择规格")
                return@setOnClickListener
            }

            // The selection is added to the same bundle that carries "commodityTicket", so the
            // next screen receives both.
            val bundle = requireArguments()
            bundle.putString("Standard", standardList[checkPosition].standardUuid)
            bundle.putInt("checkPosition",checkPosition)
            // The checks run in order: saleType "2" wins over productType "1", which wins over
            // userType "2". For example, saleType "2" with productType "1" opens StockFragment.
            if (ticket.saleType == "2"){
                if (!BtnClickUtils.isFastDoubleClick()) {
                    openFragment(requireContext(), StockFragment::class.java.name, "订单确认", bundle)
                }
            } else if (ticket.productType == "1"){
                //有时间
                if (!BtnClickUtils.isFastDoubleClick()) {
                    openFragment(requireContext(), CommodityTicketDateFragment::class.java.name, "选择使用时间", bundle)
                }
            } else if (ticket.userType == "2"){
                //有时间
                if (!BtnClickUtils.isFastDoubleClick()) {
                    openFragment(requireContext(), CommodityTicketDateFragment::class.java.name, "选择使用时间", bundle)
                }
            } else {
                if (!BtnClickUtils.isFastDoubleClick()) {
                    openFragment(requireContext(), BuyVirtuallyContactFragment::class.java.name, "订单确认", bundle)
                }
            }

            // Runs whether or not the double-click check let a screen open.
            dismiss()

        }
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A later showing of this same instance starts with no row selected.
        checkPosition = -1
    }

    private fun initViewData() {

        // Runs before the adapter is attached, so standardList is set before getItemCount reads
        // it.
        ticket = BaseModelApplication.getGson().fromJson(
            arguments?.getString("commodityTicket"),
            ProduceInfoResponse::class.java
        )

        standardList = ticket.standardList
        requireView().findViewById<TextView>(R.id.tv_price_num).text = "请选择规格"
        requireView().findViewById<RecyclerView>(R.id.booking_alert_rv).layoutManager =
            LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.booking_alert_rv).adapter =
            AlertPickAdapter()

    }


    inner class AlertPickAdapter : RecyclerView.Adapter<AlertPickAdapter.MyViewHold>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHold {
            //实例化item布局
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_textview,
                parent, false
            )
            return MyViewHold(view)
        }

        override fun onBindViewHolder(holder: MyViewHold, position: Int) {
            holder.apply {
                // Only the row whose position equals checkPosition is drawn selected.
                if (checkPosition == position) {
                    parentLayout.isSelected = true
                    tvTitle.setTextColor(resources.getColor(R.color.colorPrimary))
                } else {
                    parentLayout.isSelected = false
                    tvTitle.setTextColor(resources.getColor(R.color.black_35))
                }

                tvTitle.text = standardList[position].standardName

                //点击事件
                parentLayout.setOnClickListener {
                    // Tapping the row that is already selected changes nothing, so a selection can
                    // be moved but not cleared.
                    if (checkPosition != position) {
                        parentLayout.isSelected = true
                        checkPosition = position
                        tvTitle.setTextColor(resources.getColor(R.color.colorPrimary))
                        // standardPrice is divided by 100 as a float, e.g. "1250" shows as
                        // "￥12.5".
                        requireView().findViewById<TextView>(R.id.tv_price_num).text = "￥" +
                                (standardList[position].standardPrice.toFloat() / 100).toString()

                        // A full rebind is needed so the previously selected row is redrawn
                        // unselected.
                        notifyDataSetChanged()
                    }

                }
            }
        }

        override fun getItemCount(): Int {

            return standardList.size
        }


        inner class MyViewHold(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var tvTitle: TextView = itemView.findViewById(R.id.item_textview)
            var parentLayout: FrameLayout = itemView.findViewById(R.id.item_parentLayout)

        }


    }

}
