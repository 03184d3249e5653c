/*
 * Shows a list page and a map page for one hot-spot name, taken from the "arg1" argument, in a
 * ViewPager2 linked to a TabLayout. Tab labels come from the adapter's title list by the same
 * position as its pages.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.hot.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager2.widget.ViewPager2

import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.hot.adapter.SearchPoiPageAdapter
import com.google.android.material.tabs.TabLayoutMediator

class PoiHotSpotSearchHome : BaseFragment() {
    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(
            R.layout.custom_fragment_poi_search_home,
            container,
            false
        )
    }

    override fun initChildView() {
        super.initChildView()
        val adapter = SearchPoiPageAdapter(requireActivity())
        // A missing bundle or key yields an empty name, and both pages are still built with it.
        val name = arguments?.getString("arg1", "") ?: ""
        // The addFragment order sets page positions (list at 0, map at 1), and the mediator reads
        // titles by those positions.
        adapter.addFragment(
            PoiHotSpotSearchFragment.newInstance(name),
            "列表"
        )
        adapter.addFragment(
            PoiMapFragment.newInstance(name),
            "地图模式"
        )
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = adapter
        // With two pages, a limit of 1 keeps the page that is not showing alive while the user is
        // on the other one.
        requireView().findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 1
        TabLayoutMediator(
            requireView().findViewById(R.id.tabLayout),
            requireView().findViewById(R.id.viewPager),
        ) { tab, position -> tab.text = adapter.fragmentTitleList[position] }.attach()
    }
}
