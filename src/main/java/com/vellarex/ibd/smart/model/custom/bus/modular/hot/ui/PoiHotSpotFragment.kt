/*
 * Reads the hot-spot list from the PoiHotSpot.json asset, parses it with Gson, and adds one
 * PoiHotSpotView per entry to the linear layout in file order. Tapping an entry opens
 * PoiHotSpotSearchHome for that entry's name. The name is passed both as the title argument and in
 * a bundle under "arg1", the key the search screen reads.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.hot.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.getAssetsContent
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.hot.PoiHotSpotModel
import com.vellarex.ibd.smart.model.custom.bus.modular.hot.PoiHotSpotView
import com.vellarex.ibd.smart.model.custom.bus.modular.hot.adapter.PoiHotSpotAdapterDelegate
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PoiHotSpotFragment : BaseFragment() {
    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(
            R.layout.custom_fragment_poi_hot_spot,
            container,
            false
        )
    }
    override fun initChildView() {
        super.initChildView()
        // The TypeToken supplies the full generic list type to Gson at runtime; an empty asset
        // makes fromJson return null, and the cast then throws.
        val hotSpotList = Gson().fromJson(
            getAssetsContent(
                requireContext(),
                "PoiHotSpot.json"
            ),
            object : TypeToken<ArrayList<PoiHotSpotModel>>() {}.type
        ) as ArrayList<PoiHotSpotModel>
        hotSpotList.forEach {
            val hotSpotView = PoiHotSpotView(requireContext())
            // Each view is attached before showView fills in its type, color and name.
            requireView().findViewById<LinearLayout>(R.id.linearLayout).addView(hotSpotView)
            hotSpotView.showView(it.type, it.typeColor, it.name)
            hotSpotView.setOnItemClick(object : PoiHotSpotAdapterDelegate.ItemClickPoi {
                override fun onItemClick(name: String) {
                    val bundle = Bundle()
                    bundle.putString("arg1", name)
                    val context = requireContext()
                    // A tap that isFastDoubleClick rejects returns here, so rapid repeat taps open
                    // at most one search screen.
                    if (BtnClickUtils.isFastDoubleClick()) return
                    openFragment(context, PoiHotSpotSearchHome::class.java.name, name, bundle)
                }
            })
        }


    }
}
