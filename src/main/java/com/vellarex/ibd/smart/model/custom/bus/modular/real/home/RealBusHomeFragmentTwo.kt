/*
 * Shows a two-tab home screen, with nearby stations and favourites, in a ViewPager tied to a
 * TabLayout, plus a notice banner and an ad that are added as child fragments. The arguments
 * packed by getInstances decide whether the search bar shows, and in that case the host activity's
 * toolbar is hidden and its container is resized. The fragment listens on EventBus from onCreate
 * until onDestroy. During that time, banner load events show or hide the banner area, and a swipe
 * refresh posts a RefreshNearByDate event.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.real.home

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.vellarex.customize.bus.http.event.NoticeBannerAddEvent
import com.vellarex.customize.bus.http.event.NoticeStatus
import com.vellarex.customize.bus.http.widget.notice.NoticeBannerFragment
import com.vellarex.customize.bus.http.widget.notice.config.NoticeChannel
import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter
import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter2
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.LogUtil
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.model.common.data.ad.AdPosition
import com.vellarex.ibd.model.common.data.ad.AdRepository
import com.vellarex.ibd.model.common.data.ad.AdRepository.AdResult
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.event.RefreshNearByDate
import com.vellarex.ibd.smart.model.custom.bus.event.RefreshStatusEvent
import com.vellarex.ibd.smart.model.custom.bus.modular.real.collect.CollectFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.real.search.SearchFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.real.station.StationFragment
import com.google.android.material.tabs.TabLayoutMediator
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import kotlinx.android.synthetic.main.custom_fragment_trip_style_two.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RealBusHomeFragmentTwo : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, AndroidExtensions by AndroidExtensionsImpl() {

    private var tabFragmentAdapter: TabFragmentAdapter? = null
    /**
     * Assigned in initChildView. Its toString() is the tag that banner load events are matched
     * against, so events arriving before it is assigned are ignored.
     */
    private lateinit var bannerFragment: NoticeBannerFragment//公告


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration spans the whole fragment lifetime, not the view's, so subscribers can run
        // while no view exists; onNoticeLoadStatus checks for that.
        EventBus.getDefault().register(this)

    }



    /**
     * EventBus
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The non-null assertion throws if no inflater is passed.
        return inflater!!.inflate(R.layout.custom_fragment_trip_style_two, container, false)
    }

    override fun initChildView() {
        var fragmentList = ArrayList<Fragment>()
        var tabNameArray = ArrayList<String>()
        fragmentList.add(NearByHomeFragment())
        fragmentList.add(CollectFragment())
        tabNameArray.add("附近站点")
        tabNameArray.add("我的收藏")
        val tabFragmentAdapter = TabFragmentAdapter2(this, fragmentList)
        viewPager.run {
            // The limit equals the page count of 2, so both tab pages stay alive once created
            // instead of being rebuilt on swipe.
            offscreenPageLimit = fragmentList.size
            adapter = tabFragmentAdapter

        }
        //页面关联
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            when (position) {
                // Titles come from tabNameArray by position. A page beyond position 1 would get a
                // tab with no text.
                0 -> {
                    tab.text = tabNameArray[position]

                }
                1 -> {
                    tab.text = tabNameArray[position]

                }
            }
        }.attach()
        // The banner for channel CODE_13 is placed into vp_information, whose visibility
        // onNoticeLoadStatus later toggles.
        bannerFragment = NoticeBannerFragment.getNewInstance(NoticeChannel.CODE_13.channelCode)
        onAddChildFragment(R.id.vp_information, bannerFragment)

        val arguments = getArguments()
        // A missing argument falls back to "0", so only the exact string "1" shows the search bar.
        val showSearch  = arguments?.getString("showSearch") ?: "0"
        if (showSearch =="1") {
            // This changes the host activity's toolbar, not a view of this fragment.
            val toolbar =  activity?.findViewById<Toolbar>(R.id.toolbar)
            toolbar?.visibility= View.GONE

            // 获取当前 Activity 的内容容器，并铺满整个屏幕
            val view = activity?.findViewById<FrameLayout>(R.id.container)
            val displayMetrics = DisplayMetrics()
             activity?.window?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            // The container gets a fixed pixel size read once from the display, for example 1080
            // by 2340. It does not follow later size changes on its own.
            view?.layoutParams = CoordinatorLayout.LayoutParams(
                displayMetrics.widthPixels,
                displayMetrics.heightPixels
            )


            //  显示搜索栏目
            top_menu.visibility=View.VISIBLE

            //隐藏后退按钮
            val isHideBackIcon = getArguments()?.getBoolean("isHideBackIcon", false)
            // The flag is a nullable Boolean, so only true hides the back icon; false or missing
            // arguments show it.
            if (isHideBackIcon == true) {
                iv_back.visibility = View.GONE
            } else {
                iv_back.visibility = View.VISIBLE
            }
        } else {
            //  隐藏搜索栏目
            top_menu.visibility=View.GONE
        }

        // Only a fragment result is placed into ad_information; a resource-id result adds nothing.
        AdRepository.loadAd(
            requireContext(),
            AdPosition.RTB_HOME.value,
            { result ->
                when (result) {
                    is AdResult.FragmentResult -> {
                        onAddChildFragment(R.id.ad_information, result.fragment)
                    }
                    is AdResult.ResIdResult -> {
                    }
                }
            }
        )
    }

    override fun initListener() {
        iv_back.setOnClickListener {
            finishThis()
        }
        map_icon.setOnClickListener {
            val bundle = Bundle()
            // Opens the map view of stations under the title "地图模式" with empty arguments.
            openFragment(StationFragment::class.java.name, "地图模式", bundle)
        }
        fragment_home_search_text.setOnClickListener {
            val bundle = Bundle()
            // Tells SearchFragment to hide its title, since it opens with an empty title.
            bundle.putBoolean("showTitle",false)
            openFragment(SearchFragment::class.java.name, "", bundle)
        }

    }


    /**
     * 公告
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeLoadStatus(event: NoticeBannerAddEvent) {
        // Skips events that arrive after the view is gone or before the banner exists, since
        // vp_information could not be touched then.
        if (view == null || !::bannerFragment.isInitialized) return
        // A failed load hides the banner area and any other status shows it; tags from other
        // banners change nothing.
        if (event.loadStatus == NoticeStatus.FAILED) {
            LogUtil.i("${event.noticeTag} 加载失败")
            when (event.noticeTag) {
                bannerFragment.toString() -> {
                    vp_information.visibility = View.GONE
                }
                else -> {
                }
            }
        } else {
            when (event.noticeTag) {
                bannerFragment.toString()  -> {
                    vp_information.visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshStatusChangeEvent(event: RefreshStatusEvent) {
        if (event.tag == RealBusHomeFragmentTwo::class.java.simpleName) {

        }

    }

    override fun onRefresh() {
        // The sender's simple class name is passed as a tag, so receivers can tell where the
        // refresh came from.
        EventBus.getDefault().post(RefreshNearByDate(1, RealBusHomeFragmentTwo::class.java.simpleName))
    }

    companion object {
        //附近站点混合
        fun getInstances(showSearch: String, isHideBackIcon: Boolean): RealBusHomeFragmentTwo {
            // Builds the arguments that initChildView reads back under the same keys, "showSearch"
            // and "isHideBackIcon".
            val bundle = Bundle()
            bundle.putString("showSearch", showSearch)
            bundle.putBoolean("isHideBackIcon",isHideBackIcon)
            val fragment = RealBusHomeFragmentTwo()
            fragment.arguments = bundle
            return fragment
        }


    }
}
