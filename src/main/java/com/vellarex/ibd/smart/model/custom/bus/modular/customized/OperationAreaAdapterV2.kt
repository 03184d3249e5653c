/*
 * Shows each operation area as one check box in a RecyclerView delegation adapter: binding copies
 * the area's tag name and checked flag into the box, and a tap hands the bound area to the
 * callback set through setCheckBoxClick.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.kevin.delegationadapter.AdapterDelegate
import com.vellarex.customize.bus.http.bean.SwitchOperationArea
import com.vellarex.ibd.smart.model.custom.bus.R

/** A group of the area picker: its name, checked when picked; a tap goes to the check-box callback. */
class OperationAreaAdapterV2 : AdapterDelegate<SwitchOperationArea, OperationAreaAdapterV2.ViewHolder>() {
    class ViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    /**
     * Does nothing until a caller sets it, so taps before then are dropped.
     */
    private var checkBoxClick: (SwitchOperationArea) -> Unit = {}

    fun setCheckBoxClick(click: (SwitchOperationArea) -> Unit) {
        checkBoxClick = click
    }

    override fun onCreateViewHolder(parent: ViewGroup) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.custom_item_operation_area_v2, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: SwitchOperationArea) {
        holder.checkBox.text = item.pageTagInfo.tagName
        holder.checkBox.isChecked = item.pageTagInfo.isChecked
        // Set anew on every bind, so a recycled row reports the item it now shows.
        holder.checkBox.setOnClickListener { checkBoxClick(item) }
    }
}
