/*
 * Shows two order lists, built by OrderListFragment.getInstance with 0 and 1, as pages of a view
 * pager with a tab strip above them. initChildView wires the adapter, links the tabs to the pager,
 * gives each tab a custom text view labelled by its page's tabName and styles the first tab as
 * selected. The fragment then listens to tab changes itself: the selected tab's label turns bold
 * in the primary colour, and the tab left behind turns back to normal weight in grey.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.home

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.charterted_fragment_order_home.*

class OrderHomeFragment : BaseFragment(), TabLayout.OnTabSelectedListener {
    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.charterted_fragment_order_home, container, false)
    }

    override fun initChildView() {
        val mFragmentList = arrayListOf<BaseFragment>(OrderListFragment.getInstance(0), OrderListFragment.getInstance(1))
        val adapter = TabFragmentAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        order_home_viewPager.adapter = adapter
        adapter.setNewData(mFragmentList)
        // Tabs are generated from the pager's adapter, so the pages must be set first, and the
        // custom views below need these tabs to exist.
        order_home_top_menu_tab.setupWithViewPager(order_home_viewPager)
        order_home_top_menu_tab.addOnTabSelectedListener(this)
        for (i in 0 until mFragmentList.size) {
            val tab = order_home_top_menu_tab.getTabAt(i)!!
            tab.setCustomView(R.layout.custom_tab_textview)
            tab.customView!!.findViewById<TextView>(R.id.tab_sub).text = mFragmentList[i].tabName
        }
        // Tab 0 is already selected when the listener is added, so onTabSelected never styles it;
        // these lines repeat its selected styling by hand.
        order_home_top_menu_tab.getTabAt(0)!!.customView!!.findViewById<TextView?>(R.id.tab_sub)?.isSelected = true
        order_home_top_menu_tab.getTabAt(0)!!.customView!!.findViewById<TextView>(R.id.tab_sub).typeface =
            Typeface.defaultFromStyle(Typeface.BOLD)
        order_home_top_menu_tab.getTabAt(0)!!.customView!!.findViewById<TextView>(R.id.tab_sub).setTextColor(resources.getColor(R.color.colorPrimary))
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    // A missing tab, custom view or label only prints a stack trace instead of crashing.
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        try {
            tab!!.customView!!.findViewById<TextView>(R.id.tab_sub).isSelected = false
            val view = tab.customView!!.findViewById<TextView>(R.id.tab_sub)
            view.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            view.setTextColor(resources.getColor(R.color.textGray))
            view.invalidate()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Mirror of onTabUnselected; both must touch the same tab_sub view so the two styles stay in
    // step.
    override fun onTabSelected(tab: TabLayout.Tab?) {
        try {
            tab!!.customView!!.findViewById<TextView>(R.id.tab_sub).isSelected = true
            val view = tab.customView!!.findViewById<TextView>(R.id.tab_sub)
            view.typeface =
                Typeface.defaultFromStyle(Typeface.BOLD)
            view.setTextColor(resources.getColor(R.color.colorPrimary))

            view.invalidate()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
