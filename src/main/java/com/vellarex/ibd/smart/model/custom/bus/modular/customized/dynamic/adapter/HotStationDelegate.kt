/*
 * Binds a hot station's name into the shared one-text item layout, inflated through view binding,
 * for a BaseDelegate list.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.dynamic.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vellarex.customize.bus.http.bean.Station
import com.vellarex.ibd.base.model.adapter.BaseDelegate
import com.vellarex.ibd.smart.model.custom.bus.databinding.CustomItemLayoutBinding

/** A hot station: its name. */
class HotStationDelegate : BaseDelegate<Station, HotStationDelegate.ViewHolder>() {
    class ViewHolder(val binding: CustomItemLayoutBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup) = ViewHolder(CustomItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: Station) {
        /**
         * The base bind runs first, so its setup of the row is in place before the name is
         * written.
         */
        super.onBindViewHolder(holder, position, item)
        holder.binding.textView.text = item.stationName
    }
}
