/*
 * Builds a trip home screen with two swipeable tabs (nearby stations and saved favourites), a menu
 * grid and a notice banner, and shows or hides the menu and banner containers as their load
 * results arrive over EventBus. The fragment registers in onCreate and unregisters in onDestroy,
 * so events can arrive before its views or child fragments exist. initChildView sets up the pager
 * and tabs, then places the menu and banner child fragments into their containers. The banner
 * handler depends on bannerFragment having been assigned there.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.home.trip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.vellarex.customize.bus.http.event.MenuChannelAddEvent
import com.vellarex.customize.bus.http.event.NoticeBannerAddEvent
import com.vellarex.customize.bus.http.event.NoticeStatus
import com.vellarex.customize.bus.http.widget.menu.MenuChannelFragment
import com.vellarex.customize.bus.http.widget.menu.config.MenuChannel
import com.vellarex.customize.bus.http.widget.menu.config.MenuShowDisplay
import com.vellarex.customize.bus.http.widget.notice.NoticeBannerFragment
import com.vellarex.customize.bus.http.widget.notice.config.NoticeChannel
import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter
import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter2
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.LogUtil
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.real.collect.CollectFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.real.home.NearByHomeFragment
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.custom_fragment_trip_style_one.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class JygTripStyleFragment : BaseFragment() {

    private lateinit var menuFragment: MenuChannelFragment
    private lateinit var bannerFragment: NoticeBannerFragment
    private var tabFragmentAdapter: TabFragmentAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.custom_fragment_trip_style_one, container, false)
    }

    override fun initChildView() {

        val fragments = arrayListOf<Fragment>().apply {
            add(NearByHomeFragment())
            add(CollectFragment())
        }
        // Tab titles ("nearby stations", "my favourites") line up by index with the fragments list
        // above.
        val text = arrayListOf<String>().apply {
            add("附近站点")
            add("我的收藏")
        }

        val tabFragmentAdapter = TabFragmentAdapter2(this, fragments)
        viewPager.apply {
            // With a limit equal to the page count (2), both tab fragments stay alive after first
            // layout instead of being recreated on swipe.
            offscreenPageLimit = fragments.size
            adapter = tabFragmentAdapter
        }

        // Positions 0 and 1 take their title from text; any other position would leave its tab
        // untitled.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            when(position){
                0->{
                    tab.text = text[position]
                }
                1->{
                    tab.text = text[position]
                }
            }
        }.attach()

        menuFragment = MenuChannelFragment.newInstance(
            MenuChannel.CODE_1,
            MenuShowDisplay.DYNAMIC_GRID_MAX_10,
            false
        )

        onAddChildFragment(R.id.rv_menu, menuFragment)


        bannerFragment = NoticeBannerFragment.getNewInstance(
            NoticeChannel.CODE_11.channelCode
        )

        onAddChildFragment(R.id.vp_information, bannerFragment)
    }

    /**
     * 公用的消息通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeLoadStatus(noticeAddEvent: NoticeBannerAddEvent) {
        // Events can arrive between onCreate and initChildView, and reading an unassigned lateinit
        // would throw.
        if (!::bannerFragment.isInitialized) return

        if (noticeAddEvent.loadStatus == NoticeStatus.FAILED) {
            // Failures are logged for every banner tag, not only this fragment's.
            LogUtil.i("${noticeAddEvent.noticeTag} 加载失败")

            // Only an event tagged with this banner instance's toString() changes visibility, so
            // events from other banners leave this container alone.
            if (noticeAddEvent.noticeTag == bannerFragment.toString()) {
                // The ?. skips the update when the view has been destroyed while the fragment is
                // still registered.
                vp_information?.visibility = View.GONE

            }
        } else {
            // Any status other than FAILED counts as loaded and shows the container.
            if (noticeAddEvent.noticeTag == bannerFragment.toString()) {
                vp_information?.visibility = View.VISIBLE

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMenuLoadStatus(noticeAddEvent: MenuChannelAddEvent) {
        // Menu events are not filtered by tag, so any MenuChannelAddEvent toggles this menu, and
        // every status other than SUCCESS hides it.
        if (noticeAddEvent.loadStatus == NoticeStatus.SUCCESS) {
            rv_menu?.visibility = View.VISIBLE
        } else {
            rv_menu?.visibility = View.GONE
        }
    }
}
