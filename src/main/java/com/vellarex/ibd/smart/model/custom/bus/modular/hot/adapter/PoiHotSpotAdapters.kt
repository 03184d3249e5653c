/*
 * Holds a delegate that shows hot-spot places as their names, with a click interface, and a
 * ViewPager2 adapter whose pages carry titles in a parallel list.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.hot.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.vellarex.ibd.smart.model.custom.bus.modular.real.TwoLineDelegate

/** A place of a hot-spot category. */
class PoiHotSpotAdapterDelegate : TwoLineDelegate<String>() {
    interface ItemClickPoi {
        fun onItemClick(name: String)
    }

    override fun title(item: String) = item

    /**
     * The subtitle is always empty, so each place shows only its name.
     */
    override fun subtitle(item: String) = ""
}

/** Pages with titles, in the order added. */
class SearchPoiPageAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private val fragments = ArrayList<Fragment>()
    val fragmentTitleList = ArrayList<String>()

    /**
     * Adds to both lists together, so index i of fragmentTitleList is the title of page i.
     */
    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        fragmentTitleList.add(title)
    }

    override fun getItemCount() = fragments.size

    /**
     * Returns the instance added at that position instead of creating a new one.
     */
    override fun createFragment(position: Int) = fragments[position]
}
