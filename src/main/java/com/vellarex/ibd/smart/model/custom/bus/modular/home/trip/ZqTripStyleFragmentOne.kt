/*
 * Builds a trip home screen with two swipeable tabs (nearby stops and saved items) and embeds a
 * menu fragment and a notice banner fragment as children. An ad loaded for the home banner
 * position may add one more fragment into the banner's container. The fragment registers with
 * EventBus in onCreate and unregisters in onDestroy. While registered, load-status events from the
 * menu and the banner switch their containers between visible and gone. The menu container starts
 * hidden and is shown only by a SUCCESS event with a positive count, so an empty menu never
 * appears.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.home.trip

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.vellarex.customize.bus.http.event.MenuChannelAddEvent
import com.vellarex.customize.bus.http.event.NoticeBannerAddEvent
import com.vellarex.customize.bus.http.event.NoticeStatus
import com.vellarex.customize.bus.http.widget.menu.MenuChannelFragment
import com.vellarex.customize.bus.http.widget.menu.config.MenuChannel
import com.vellarex.customize.bus.http.widget.menu.config.MenuShowDisplay
import com.vellarex.customize.bus.http.widget.notice.NoticeBannerFragment
import com.vellarex.customize.bus.http.widget.notice.config.NoticeChannel
import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter2
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.LogUtil
import com.vellarex.ibd.model.common.data.ad.AdPosition
import com.vellarex.ibd.model.common.data.ad.AdRepository
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.real.collect.CollectFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.real.home.NearByHomeFragment
import com.google.android.material.tabs.TabLayoutMediator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ZqTripStyleFragmentOne : BaseFragment() {
    private lateinit var menuFragment: MenuChannelFragment
    /**
     * Set in initChildView and compared by toString() against incoming event tags, so only events
     * from this exact banner instance change its container.
     */
    private lateinit var bannerFragment: NoticeBannerFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration spans the whole fragment lifetime, not just the view's, so events can
        // arrive when no view exists; both handlers check for that first.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register call in onCreate so the bus stops delivering events to this
        // instance once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The non-null assertion throws if no inflater is passed; attachToRoot is false because
        // the base class receives and places the returned view.
        return inflater!!.inflate(
            R.layout.custom_fragment_trip_style_one,
            container,
            false
        )
    }

    override fun initChildView() {

        // The insertion order sets the page positions: nearby at 0 and saved at 1, matching the
        // titleList indices the tab mediator reads.
        val fragments: MutableList<Fragment> = ArrayList()
        fragments.add(NearByHomeFragment())
        fragments.add(CollectFragment())

        val titleList = arrayListOf("附近站点", "我的收藏")
        // 1.设定Adapter
        val fragmentAdapter = TabFragmentAdapter2(this, fragments)

        // 2.设置缓存方式
        requireView().findViewById<ViewPager2>(R.id.viewPager)
            .offscreenPageLimit = fragments.size
        // The offscreen limit set just above equals the page count (2), so the second page is
        // created and kept alongside the first rather than built on first swipe.
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = fragmentAdapter
        // 3.滑动关联
        TabLayoutMediator(
            requireView().findViewById(R.id.tabLayout),
            requireView().findViewById(R.id.viewPager),
        ) { tab, position ->
            when (position) {
                // Only positions 0 and 1 receive a label; with two fragments that covers every
                // page, but any added page would show an empty tab.
                0, 1 -> {
                    tab.text = titleList[position]
                }
            }
        }.attach()
        menuFragment = MenuChannelFragment.newInstance(
            MenuChannel.CODE_1,
            MenuShowDisplay.DYNAMIC_GRID_MAX_5,
            false
        )
        onAddChildFragment(R.id.rv_menu, menuFragment)
        // Hidden immediately after being added; only onMenuLoadStatus makes it visible again, on a
        // SUCCESS event with a count above zero.
        requireView().findViewById<FrameLayout>(R.id.rv_menu).visibility = View.GONE
        bannerFragment =
            NoticeBannerFragment.getNewInstance(NoticeChannel.CODE_11.channelCode)
        // This container's visibility is left to onNoticeLoadStatus, which reacts to the banner's
        // own load events.
        onAddChildFragment(R.id.vp_information, bannerFragment)
        // The ad result is added into the same vp_information container as the notice banner when
        // it comes back as a fragment; a resource-id result leaves the layout unchanged.
        AdRepository.loadAd(requireContext(), AdPosition.HOME_PAGE_BANNER.value, {
            when (it) {
                is AdRepository.AdResult.ResIdResult -> {

                }
                is AdRepository.AdResult.FragmentResult -> {
                    //Case 2: 获取到fragment
                    onAddChildFragment(R.id.vp_information, it.fragment)
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeLoadStatus(event: NoticeBannerAddEvent) {
        // Drops events that arrive before initChildView has created the banner or after the view
        // is gone, since requireView would throw in either case.
        if (view == null || !::bannerFragment.isInitialized) return
        if (event.loadStatus == NoticeStatus.FAILED) {
            LogUtil.i(event.noticeTag + " 加载失败")
            // Every failure is logged, but the container is hidden only when the failing tag
            // matches this banner, so failures from other banners leave it alone.
            if (event.noticeTag == bannerFragment.toString()) {
                requireView().findViewById<FrameLayout>(R.id.vp_information).visibility =
                    View.GONE
            }
        } else {
            // Any status other than FAILED counts as loaded here and shows the container, again
            // only for this banner's tag.
            if (event.noticeTag == bannerFragment.toString()) {
                requireView().findViewById<FrameLayout>(R.id.vp_information).visibility =
                    View.VISIBLE
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMenuLoadStatus(event: MenuChannelAddEvent) {
        // Same guard as the banner handler: with no view, requireView below would throw.
        if (view == null) return
        // Events of an empty menu are ignored. Any status other than SUCCESS hides the menu.
        if (event.count > 0) {
            if (event.loadStatus == NoticeStatus.SUCCESS) {
                Log.d("hutao3", "onMenuLoadStatus: SUCCESS")
                requireView().findViewById<FrameLayout>(R.id.rv_menu).visibility = View.VISIBLE
            } else {
                requireView().findViewById<FrameLayout>(R.id.rv_menu).visibility = View.GONE
            }
        }
    }

}
