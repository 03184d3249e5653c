/*
 * Builds a paged set of information lists from the "tabString" argument. Each comma-separated
 * entry becomes an InformationListFragment, and the list is handed to a pager adapter. The tab
 * strip is hidden when there is one entry; otherwise it is filled with each fragment's tab name
 * and linked to the pager.
 */
package com.vellarex.user.infomation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentPagerAdapter
import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.user.R
import kotlinx.android.synthetic.main.fragment_zq_information.*

//资讯/公告的总 tab Fragment

class TabInformationFragment : BaseFragment() {
    override fun getTabName(): String {
        return "资讯页面"
    }

    private lateinit var adapter: TabFragmentAdapter

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_zq_information, container, false)
    }

    override fun initChildView() {
        //fragment 子view的初始化方法
        val tabString = arguments!!.getString("tabString")!!

        val fragmentList = arrayListOf<BaseFragment>()

        // 每项格式为 "key:name"，各项以逗号分隔
        val tabs = tabString.split(",")
        tabs.forEach {
            val tabSplits = it.split(":")
            // The part after the colon is passed first and the part before it second, so "a:b"
            // gives newInstance("b", "a", false); an entry with no colon throws at tabSplits[1].
            fragmentList.add(InformationListFragment.newInstance(tabSplits[1], tabSplits[0], false))
        }

        adapter = TabFragmentAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        vp_information.adapter = adapter

        // The check counts split entries, not fragments, but both counts are equal here, so one
        // entry hides the strip.
        if (tabs.size <= 1) {
            trip_top_menu_tab.visibility = View.GONE
        } else {
            trip_top_menu_tab.visibility = View.VISIBLE
            fragmentList.forEach {
                trip_top_menu_tab.addTab(trip_top_menu_tab.newTab().setText(it.getTabName()))
            }
            trip_top_menu_tab.setupWithViewPager(vp_information)
        }


        // Pages are supplied last, after the pager and the tab strip have been wired up.
        adapter.setNewData(fragmentList)

    }


}
