/*
 * Feeds a ViewPager from a list of BaseFragments that setNewData replaces as a whole, using each
 * fragment's tabName as its page title.
 */
package com.vellarex.ibd.base.model.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.vellarex.ibd.base.model.base.BaseFragment

/** Pages of BaseFragments, each titled with its tabName. */
class TabFragmentAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior) {
    private val fragments = ArrayList<BaseFragment>()

    fun setNewData(data: List<BaseFragment>) {
        fragments.clear()
        fragments.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    /**
     * The identity hash gives each fragment instance its own id, so a new instance at the same
     * position is not mistaken for the old one.
     */
    override fun getItemId(position: Int): Long = System.identityHashCode(fragments[position]).toLong()

    /**
     * A fragment no longer in the list returns POSITION_NONE, so the pager drops it after
     * setNewData.
     */
    override fun getItemPosition(`object`: Any): Int {
        val index = fragments.indexOf(`object`)
        return if (index >= 0) index else PagerAdapter.POSITION_NONE
    }

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = fragments[position].tabName
}
