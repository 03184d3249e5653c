/*
 * Sets up a two-page tab screen: the first page is an XIAnIcCardHomeFragment, the second comes
 * from ActiveCache under the key "UserTicketsFragment"; both go to a TabFragmentAdapter that
 * drives the view pager and tab layout.
 */
package com.vellarex.ibd.smart.model.xian.iccard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentPagerAdapter

import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.ActiveCache
import kotlinx.android.synthetic.main.xa_card_fragment_home.*

class XiAnCardHomeFragment:BaseFragment(){
    private lateinit var fragments:ArrayList<BaseFragment>
    private lateinit var adapter: TabFragmentAdapter

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Throws if the framework passes a null inflater.
        return inflater!!.inflate(R.layout.xa_card_fragment_home, container, false)

    }

    override fun initChildView(){
        fragments = ArrayList<BaseFragment>()
        val order = XIAnIcCardHomeFragment()
        fragments.add(order)

        val bundle = Bundle()
        bundle.putBoolean("showInvoice",false)
        bundle.putInt("arg1",1)
        val fragment = ActiveCache.getRouterFragment("UserTicketsFragment")
        // Arguments are attached before the adapter receives the fragment.
        fragment.arguments = bundle
        fragments.add(fragment)

        // With this behavior, only the visible page reaches RESUMED; the other page stays at
        // STARTED.
        adapter = TabFragmentAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        adapter.setNewData(fragments)
        order_home_viewPager.adapter = adapter
        // A limit equal to the page count (2) keeps both pages alive while switching tabs.
        order_home_viewPager.offscreenPageLimit = fragments.size
        tabLayout.setupWithViewPager(order_home_viewPager)

    }

    override fun initListener() {

    }
}
