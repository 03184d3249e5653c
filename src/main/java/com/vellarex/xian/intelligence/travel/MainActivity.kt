/*
 * Hosts the app's five main tabs in a view pager and keeps the bottom navigation, the header
 * background view and the window brightness matched to the selected tab. initView builds the
 * fragment list and adapter and registers with EventBus, and initListener wires the floating
 * button and suppresses long-press on the nav items. Tab selection maps each nav item id to a
 * fixed pager index, so the order in which fragments are added must match those indices. A
 * LoginInvalidEvent resets the cached login, and the EventBus registration is removed in
 * onDestroy.
 */
package com.vellarex.xian.intelligence.travel

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.config.BackgroundConfig
import com.vellarex.ibd.base.model.easy.ErrorInfoFragment
import com.vellarex.ibd.base.model.event.LoginInvalidEvent
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.getStatusBarHeight
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.setWindowBrightness
import com.vellarex.ibd.base.model.weidget.NoScrollerViewPager
import com.vellarex.ibd.model.widget.BaseMainActivity
import com.vellarex.ibd.smart.model.custom.bus.modular.home.trip.XianHomeStyleFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.real.transfer.TransferFragment
import com.vellarex.ibd.smart.model.xian.iccard.XiAnCardHomeFragment
import com.vellarex.user.home.UserHomeFragment
import com.vellarex.user.infomation.InformationListFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseMainActivity(), BottomNavigationView.OnNavigationItemSelectedListener {
    override fun initView() {
        super.initView()
        setContentView(R.layout.activity_main)
        // Top padding equal to the status bar height keeps the pager's content from being drawn
        // under the status bar.
        mainViewPager.setPadding(0, getStatusBarHeight(this), 0, 0)
        nav_view.setOnNavigationItemSelectedListener(this)

        // This registration is what lets onLoginInvalidEvent receive events, and it is paired with
        // the unregister call in onDestroy.
        EventBus.getDefault().register(this)

        // The order of the adds fixes the page indices 0 to 4 used in onNavigationItemSelected, so
        // inserting or reordering a fragment here shifts every tab's target page.
        fragments = arrayListOf()
        // Home
        fragments.add(XianHomeStyleFragment())
        // 换乘
        fragments.add(TransferFragment())
        // 乘车码
        fragments.add(ErrorInfoFragment())
        // 动态
        fragments.add(InformationListFragment.newInstance("公交动态", "21", true))
        // 我的
        fragments.add(UserHomeFragment())

        adapter = TabFragmentAdapter(supportFragmentManager, 1).apply {
            setNewData(fragments)
        }
        mainViewPager.adapter = adapter
        // With five fragments, a limit of 5 keeps every page alive once created, so switching tabs
        // does not destroy and rebuild a tab's fragment.
        mainViewPager.offscreenPageLimit = fragments.size
    }

    override fun initListener() {
        removeNavViewToast()
        // 点击启动乘车码页面
        fab_bg.setOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("cutScreenFlag", true)
            // The bundle is built first, but a rapid repeat tap returns here, so only one card
            // page is opened per burst of taps.
            if(BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            openFragment(this, XiAnCardHomeFragment::class.java.name, "乘车码", bundle)
        }
    }

    private fun removeNavViewToast() {
        // Returning true consumes the long click, so the navigation item does nothing on long
        // press; each of the five items is handled the same way.
        nav_view.findViewById<View>(R.id.navigation_travel).setOnLongClickListener {
            true
        }
        nav_view.findViewById<View>(R.id.navigation_lead).setOnLongClickListener {
            true
        }
        nav_view.findViewById<View>(R.id.navigation_qr_code).setOnLongClickListener {
            true
        }
        nav_view.findViewById<View>(R.id.navigation_news).setOnLongClickListener {
            true
        }
        nav_view.findViewById<View>(R.id.navigation_user).setOnLongClickListener {
            true
        }
        // Only the card item loses its background drawable; the other four keep theirs.
        nav_view.findViewById<View>(R.id.navigation_qr_code).background = null
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Returning true marks the tapped item as selected, and an id not listed falls through to
        // false, which leaves the selection unchanged.
        when (item.itemId) {
            R.id.navigation_travel -> {
                ib_home_cover.visibility = View.VISIBLE
                mainViewPager.currentItem = 0
                setWindowBrightness(this, 2.0f)
                // Only the travel tab resets the header to 23% of the parent's height, so the
                // other tabs keep whatever height was set last.
                val lp = bgImageView.layoutParams as ConstraintLayout.LayoutParams
                lp.matchConstraintPercentHeight = 0.23f
                bgImageView.layoutParams = lp
                bgImageView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                return true
            }
            R.id.navigation_lead -> {
                ib_home_cover.visibility = View.GONE
                mainViewPager.currentItem = 1
                setWindowBrightness(this, 2.0f)
                bgImageView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                return true
            }
            R.id.navigation_qr_code -> {
                ib_home_cover.visibility = View.GONE
                mainViewPager.currentItem = 2
                setWindowBrightness(this, 2.0f)
                // This branch sets no background, so the header keeps the look left by the
                // previously selected tab.
                return true
            }
            R.id.navigation_news -> {
                ib_home_cover.visibility = View.GONE
                mainViewPager.currentItem = 3
                setWindowBrightness(this, 2.0f)
                bgImageView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                return true
            }
            R.id.navigation_user -> {
                ib_home_cover.visibility = View.GONE
                mainViewPager.currentItem = 4
                setWindowBrightness(this, 2.0f)
                // The user tab replaces the header with a drawable, and going back to the travel,
                // lead or news tab swaps it for the primary color again.
                bgImageView.background = ContextCompat.getDrawable(this, BackgroundConfig.getUserHomeResId())
                return true
            }
        }
        return false
    }

    /**
     * Delivery on the main thread lets loginReset use this activity as context regardless of which
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginInvalidEvent(event: LoginInvalidEvent) {
        UserLoginCache.loginReset(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Both lateinit fields are assigned only in initView, so reading them before that call throws.
     */
    private lateinit var adapter: TabFragmentAdapter
    private lateinit var fragments: ArrayList<BaseFragment>
}
