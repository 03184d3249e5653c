/*
 * Builds a tabbed screen from a list of page cards: the presenter fetches the list, and its
 * callbacks rebuild both the tab strip and the pager's child fragments from it. The presenter
 * binding and the EventBus registration last from onCreate to onDestroy, which is longer than the
 * view lives, so every callback and subscriber checks for a view before touching the layout.
 * setNewTab relies on viewPagerAdapter, which initChildView creates before it requests the list. A
 * bottom slot shows an ad fragment or, when no ad comes back, a notice banner whose load event
 * shows or hides its container.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.home

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.ViewPager
import com.vellarex.customize.bus.http.bean.PageCardInfo
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.event.NoticeBannerAddEvent
import com.vellarex.customize.bus.http.event.NoticeStatus
import com.vellarex.customize.bus.http.presenter.custom.line.PageListPresenter
import com.vellarex.customize.bus.http.widget.notice.NoticeBannerFragment
import com.vellarex.customize.bus.http.widget.notice.config.NoticeChannel
import com.vellarex.ibd.base.model.adapter.TabFragmentAdapter
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.event.UserLoginChangedEvent
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.model.common.data.ad.AdPosition
import com.vellarex.ibd.model.common.data.ad.AdRepository
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.config.getLineTypeMenuPage
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.search.SearchCustomLineFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 定制公交模块的tabFragment
 */
class CustomBusFragment : BaseFragment(), PageListPresenter.PageListCallback {

    private lateinit var pageListPresenter: PageListPresenter
    /**
     * Last list from the server, or null after a failure; login changes re-filter this copy
     * instead of requesting the list again.
     */
    private var pageCardInfoList: List<PageCardInfo>? = null

    //底部banner
    private var bannerView: NoticeBannerFragment? = null
    override fun getTabName() = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound here and unbound in onDestroy, so results can arrive while no view exists.
        pageListPresenter = PageListPresenter().also {
            it.bindView(this)
        }
        EventBus.getDefault().register(this)
    }

    override fun initRootView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.custom_fragment_custom_bus, container, false)
    }

    private lateinit var viewPagerAdapter: TabFragmentAdapter
    override fun initChildView() {
        requireView().findViewById<TabLayout>(R.id.trip_top_menu_tab)
            .setupWithViewPager(requireView().findViewById(R.id.container_viewPager))
        // Starts empty and is filled only by setNewTab.
        viewPagerAdapter = TabFragmentAdapter(childFragmentManager, 1)
        requireView().findViewById<ViewPager>(R.id.container_viewPager).adapter = viewPagerAdapter
        // The result comes back through pageListSuccess or onFail, and both of them rebuild the
        // tabs.
        pageListPresenter.getPageList()

        // A FragmentResult goes into the vp_information slot and a ResIdResult is ignored. In the
        // nothingBack fallback the slot gets height 0, 16dp margins and a 2:1 ratio on a
        // ConstraintSet cloned from notice_container, so its height follows its width (a
        // 320dp-wide slot becomes 160dp tall). The CODE_19 notice banner is then added there, and
        // its outcome reaches onNoticeLoadStatus.
        AdRepository.loadAd(
            requireContext(),
            AdPosition.CUSTOM_BUS_LIST_BOTTOM.value,
            result = {
                when (it) {
                    is AdRepository.AdResult.FragmentResult -> {
                        onAddChildFragment(R.id.vp_information, it.fragment)
                    }
                    is AdRepository.AdResult.ResIdResult -> {}
                }
            },
            nothingBack = {
                val params = requireView().findViewById<FrameLayout>(R.id.vp_information)
                    .layoutParams as ConstraintLayout.LayoutParams
                params.height = 0
                params.setMargins(
                    requireContext().dp2px(16f).toInt(),
                    requireContext().dp2px(16f).toInt(),
                    requireContext().dp2px(16f).toInt(),
                    requireContext().dp2px(16f).toInt()
                )
                requireView().findViewById<FrameLayout>(R.id.vp_information).layoutParams = params
                val constraintSet = ConstraintSet()
                constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.notice_container))
                constraintSet.setDimensionRatio(
                    requireView().findViewById<FrameLayout>(R.id.vp_information).id,
                    "2:1"
                )
                constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.notice_container))
                bannerView = NoticeBannerFragment.getNewInstance(NoticeChannel.CODE_19.channelCode)
                onAddChildFragment(R.id.vp_information, bannerView)
            })
        // Any value other than "0" shows the search button. For example, "1" shows it, while a
        // missing key falls back to "0" and hides it.
        val showSearch = requireArguments().getString("showSearch", "0")
        if ((showSearch ?: "0") == "0") {
            requireView().findViewById<MaterialButton>(R.id.fragment_home_search_text).visibility =
                View.GONE
        } else {
            requireView().findViewById<MaterialButton>(R.id.fragment_home_search_text).visibility =
                View.VISIBLE

        }
    }

    override fun onResume() {
        super.onResume()
        requestLocationPermission()
        //检测下定位是否定位成功 未成功则启动一次定位
        if (!UserLocationCache.isLocationSuccess()) {
            // Stopping and then starting restarts location, so a new attempt runs on every resume
            // until the cache reports success.
            BaseModelApplication.getUserLocationService().onStop()
            BaseModelApplication.getUserLocationService().onStart()
        }
    }

    override fun initListener() {
        requireView().findViewById<MaterialButton>(R.id.fragment_home_search_text)
            .setOnClickListener {
                val bundle = Bundle()
                bundle.putBoolean("showTitle", false)
                val context = requireContext()
                // A fast repeated tap returns here, so only the first tap opens the search page,
                // which is told not to show its title.
                if (BtnClickUtils.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                openFragment(
                    context,
                    SearchCustomLineFragment::class.java.name,
                    "",
                    bundle
                )
            }
    }

    /**
     * Clears the tabs, applies the login filter and then the optional name filter, and adds one
     * fragment and one tab per remaining card in list order. It then hands the fragments to the
     * adapter and selects the first page.
     */
    private fun setNewTab(pageList: List<PageCardInfo>?) {
        this.pageCardInfoList = pageList

        requireView().findViewById<TabLayout>(R.id.trip_top_menu_tab).removeAllTabs()
        val fragmentList = ArrayList<BaseFragment>()
        val newList = pageListPresenter.filterPageFromLogin(pageList)
        //定制产品，根据传递的pageNameStr 来进行过滤
        val pageNameStr = arguments?.getString("pageName", "") ?: ""
        if (!TextUtils.isEmpty(pageNameStr)) {
            // Names are matched exactly and the cards keep the server's order. For example, "B,A"
            // keeps cards A and B in that order, and "A, B" would need a card named " B".
            val pageNameList = pageNameStr.split(",")
            val temp = ArrayList<PageCardInfo>()
            newList.forEach {
                if (pageNameList.contains(it.cardName)) {
                    temp.add(it)
                }
            }
            newList.clear()
            newList.addAll(temp)
        }

        newList.forEach {
            loadPage(it, fragmentList)
        }

        // With zero or one page, a tab strip adds nothing, so it is hidden (and shown again with more).
        requireView().findViewById<TabLayout>(R.id.trip_top_menu_tab).visibility =
            if (newList.size <= 1) View.GONE else View.VISIBLE

        // Replaces the adapter's pages with those built above, one for each tab added in loadPage.
        viewPagerAdapter.setNewData(fragmentList)

        // When no card survives the filters, the pager is left unchanged and there is no page to
        // select.
        if (fragmentList.size > 0) {
            requireView().findViewById<ViewPager>(R.id.container_viewPager).currentItem = 0
        }
    }

    /**
     * 为每个页面卡片创建对应的页面并添加tab
     */
    private fun loadPage(pageItem: PageCardInfo, fragmentList: MutableList<BaseFragment>) {
        // Each page receives the whole argument bundle of this fragment. requireArguments throws
        // if the fragment was created without arguments.
        val arguments = requireArguments()
        fragmentList.add(getLineTypeMenuPage(pageItem, arguments))
        // Passing false adds the tab without selecting it; the selection comes from setting
        // currentItem in setNewTab.
        requireView().findViewById<TabLayout>(R.id.trip_top_menu_tab).addTab(
            requireView().findViewById<TabLayout>(R.id.trip_top_menu_tab).newTab()
                .setText(pageItem.cardName), false
        )
    }

    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    override fun pageListSuccess(data: ResultBean<List<PageCardInfo>>) {
        // Results can arrive after the view is destroyed, because the presenter stays bound until
        // onDestroy.
        if (view == null) return
        // A non-zero code or null data is handled like a failure: setNewTab(null) rebuilds from no
        // list.
        if (data.code == 0 && data.data != null) {
            setNewTab(data.data)
        } else {
            setNewTab(null)
        }
    }

    override fun onFail(presenter: Any?, msg: String?) {
        if (view == null) return
        // Only failures of the page-list request rebuild the tabs; failures from any other
        // presenter are ignored.
        if (presenter is PageListPresenter) {
            setNewTab(null)
        }
    }

    /**
     * 当用户登录状态发生变化时，刷新页面列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserLoginChangedStatus(event: UserLoginChangedEvent) {
        // Re-runs setNewTab on the cached server list rather than requesting it again, so the
        // login-dependent filtering in filterPageFromLogin is applied afresh. Without a view there
        // are no tabs to rebuild; a new view requests the list again in initChildView.
        if (view == null) return
        setNewTab(pageCardInfoList)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinding and unregistering here end the callbacks and events that began in onCreate.
        pageListPresenter.unBindView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeLoadStatus(event: NoticeBannerAddEvent) {
        if (view == null) return
        // Only banner events for CODE_19, the channel used in the ad fallback, are handled.
        // SUCCESS shows the container and every other status hides it.
        if (event.channelCode == NoticeChannel.CODE_19.channelCode) {
            if (event.loadStatus == NoticeStatus.SUCCESS) {
                requireView().findViewById<ConstraintLayout>(R.id.notice_container).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.notice_container).visibility =
                    View.GONE
            }
        }
    }
}
