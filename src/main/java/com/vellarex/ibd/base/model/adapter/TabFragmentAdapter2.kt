/*
 * Serves a fixed list of fragments to a ViewPager2 through FragmentStateAdapter, with the fragment
 * manager and lifecycle given directly or taken from an activity or a parent fragment. The list is
 * copied once at construction, so later changes to the caller's list are not seen; titles are only
 * stored for callers.
 */
package com.vellarex.ibd.base.model.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class TabFragmentAdapter2(fragmentManager: FragmentManager, lifecycle: Lifecycle, fragmentList: List<Fragment>, val fragmentTitle: List<String>? = null) : FragmentStateAdapter(fragmentManager, lifecycle) {

    constructor(activity: FragmentActivity, fragmentList: List<Fragment>, fragmentTitle: List<String>? = null) :
            this(activity.supportFragmentManager, activity.lifecycle, fragmentList, fragmentTitle)

    /** Pages of a pager inside [fragment] live in its child fragment manager. */
    constructor(fragment: Fragment, fragmentList: List<Fragment>, fragmentTitle: List<String>? = null) :
            this(fragment.childFragmentManager, fragment.lifecycle, fragmentList, fragmentTitle)

    private val fragments =  ArrayList<Fragment>()

    init {
        fragments.addAll(fragmentList)
    }


    override fun getItemCount(): Int {
        return fragments.size
    }

    /**
     * Hands back the same stored instance each time rather than a new fragment; position must be
     * below getItemCount.
     */
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

}
