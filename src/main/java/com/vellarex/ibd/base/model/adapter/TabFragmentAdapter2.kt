package com.vellarex.ibd.base.model.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class TabFragmentAdapter2(activity: FragmentActivity, fragmentList: List<Fragment>, val fragmentTitle: List<String>? = null) : FragmentStateAdapter(activity) {

    /**
     * Fragments are copied once here, so later edits to the caller's list never change the page
     * count.
     */
    private val fragments =  ArrayList<Fragment>()

    init {
        fragments.addAll(fragmentList)
    }


    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

}
