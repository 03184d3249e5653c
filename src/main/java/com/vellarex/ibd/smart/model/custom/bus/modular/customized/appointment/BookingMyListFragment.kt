/*
 * Shows the user's bookings as two swipeable tabs. Each page is a BookingMyListItemFragment built
 * with "0" or "1". The pages sit on a ViewPager through a TabFragmentAdapter and are linked to a
 * TabLayout. The tabs are titled 未开始 (not started) and 已结束 (ended) by position, after the page
 * list is handed to the adapter.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.appointment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.smart.model.custom.bus.R
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.custom_fragment_booking_list.*

/**
 *  预约列表
 */
class BookingMyListFragment : BaseFragment(), BaseCallback {

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.custom_fragment_booking_list, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragments =
            ArrayList<BaseFragment>()
        // Page order matches tab order: index 0 goes with the first title and index 1 with the
        // second.
        fragments.add(
            BookingMyListItemFragment("0")
        )
        fragments.add(
            BookingMyListItemFragment(
                "1"
            )
        )

        // The child fragment manager makes these pages belong to this fragment rather than to its
        // activity.
        val adapter = TabFragmentAdapter(
            childFragmentManager,
            1
        )

        booking_ViewPager.adapter = adapter
        // All callbacks are empty, because switching pages comes from setupWithViewPager below.
        booking_list_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        booking_list_tab.setupWithViewPager(booking_ViewPager)
        booking_list_tab.addTab(booking_list_tab.newTab(), true)
        booking_list_tab.addTab(booking_list_tab.newTab())
        adapter.setNewData(fragments)

        // Titles are set by index after setNewData, so each one lands on the tab for the page at
        // that position.
        booking_list_tab.getTabAt(0)?.text = "未开始"
        booking_list_tab.getTabAt(1)?.text = "已结束"

        // Selecting tab 1 and then tab 0 leaves the first tab, "not started", as the selected one.
        booking_list_tab.getTabAt(1)?.select()
        booking_list_tab.getTabAt(0)?.select()


    }

    // The request callbacks are empty because this fragment starts no request itself.
    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    override fun onFail(presenter: Any?, msg: String?) {
    }
}
