/*
 * Builds the trip tab: three child fragments fill the menu, text banner and information banner
 * containers, and a presenter request adds information rows into a list container. The presenter
 * is bound and the EventBus subscription is registered in onCreate, and both are released in
 * onDestroy. Between those calls, results and load events can arrive at any time. Each handler
 * returns early while no view exists. The load-status events decide whether each child container
 * stays visible.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.home.trip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.view.isVisible

import com.vellarex.customize.bus.http.bean.InformationRequest
import com.vellarex.customize.bus.http.bean.InformationResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.event.MenuChannelAddEvent
import com.vellarex.customize.bus.http.event.NoticeBannerAddEvent
import com.vellarex.customize.bus.http.event.NoticeStatus
import com.vellarex.customize.bus.http.presenter.user.zqInformation.InformationPresenter
import com.vellarex.customize.bus.http.widget.menu.MenuChannelFragment
import com.vellarex.customize.bus.http.widget.menu.config.MenuChannel
import com.vellarex.customize.bus.http.widget.menu.config.MenuShowDisplay
import com.vellarex.customize.bus.http.widget.notice.NoticeBannerFragment
import com.vellarex.customize.bus.http.widget.notice.config.NoticeChannel
import com.vellarex.customize.bus.http.widget.notice.config.NoticeShowStyle
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.model.widget.infomation.ItemInformationListView
import com.vellarex.ibd.smart.model.custom.bus.R
import com.google.android.material.button.MaterialButton

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Because the only constructor parameter has a default, Kotlin also emits a no-argument
 * constructor, so the framework can recreate this fragment with a fresh presenter.
 */
class DtTripTabMenuFragment(private val zQInformationPresenter: InformationPresenter = InformationPresenter()) :
    BaseFragment(),
    InformationPresenter.ZQInformationCallback {
    /**
     * This runs before any view exists, so callbacks and events may arrive with no view; that is
     * why every handler below checks view first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        zQInformationPresenter.bindView(this)
        EventBus.getDefault().register(this)
    }

    /**
     * The inflater must be non-null here or the !! throws. The layout is not attached to the
     * container because the fragment manager attaches the returned view.
     */
    override fun initRootView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater!!.inflate(R.layout.custom_fragment_home_trip_dt, container, false)

    /**
     * Each child goes into a container whose visibility is later driven by the matching
     * load-status event; the containers are not hidden here.
     */
    override fun initChildView() {
        //菜单
        val menuChannel = MenuChannel.CODE_101
        val menuFragment =
            MenuChannelFragment.newInstance(menuChannel, MenuShowDisplay.DYNAMIC_GRID_MAX_10, false)
        onAddChildFragment(R.id.rv_menu, menuFragment)
        //走马底图
        val noticeBannerFragment = NoticeBannerFragment.getNewInstance(
            NoticeChannel.CODE_1001.channelCode,
            NoticeShowStyle.TEXT
        )
        onAddChildFragment(R.id.noticeFragment, noticeBannerFragment)
        //资讯广告
        val noticeBannerFragmentZq = NoticeBannerFragment.getNewInstance(
            NoticeChannel.CODE_11.channelCode
        )
        // This banner uses channel CODE_11, which onNoticeLoadStatus matches to toggle
        // vp_information.
        onAddChildFragment(R.id.vp_information, noticeBannerFragmentZq)
    }

    override fun initListener() {
        requireView().findViewById<MaterialButton>(R.id.button).setOnClickListener {
            RouterForwardUtils.openWebOrNativeAction(
                requireContext(),
                "/native?pagePath=informationAction&channelCode=21",
                "热门资讯"
            )
        }
        // The request is sent once per view setup, and the result comes back through
        // zQInformation.
        zQInformationPresenter.getZQInformation(InformationRequest(NoticeChannel.CODE_21.channelCode, "1"))
    }

    override fun zQInformation(
        data: ResultBean<ArrayList<InformationResponse>>, channelCode: String
    ) {
        // A response that arrives after the view is gone is dropped.
        if (view == null) return
        // Only code 0 adds rows. A null or empty list adds nothing. Rows are appended in list
        // order and existing children of fl_info are never removed, so a repeated response appends
        // a second set.
        if (data.code == 0) {
            data.data?.let { list ->
                if (list.isNotEmpty()) {
                    list.forEach { informationResponse ->
                        //添加item
                        val itemInformationListView =
                            ItemInformationListView(requireContext()).apply {
                                setInformationInfo(informationResponse)
                            }
                        requireView().findViewById<LinearLayout>(R.id.fl_info)
                            .addView(itemInformationListView)
                    }
                }
            }
        }
    }

    /**
     * Failure and request begin and finish are ignored, so fl_info keeps whatever rows it already
     * has.
     */
    override fun onFail(presenter: Any?, msg: String?) {
    }

    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    /**
     * This mirrors onCreate; without unregister, EventBus would keep delivering events to a
     * destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        zQInformationPresenter.unBindView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 广告状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeLoadStatus(event: NoticeBannerAddEvent) {
        if (view == null) return
        // Only channels CODE_11 and CODE_1001 are handled; events for any other channel change
        // nothing. In each branch the container is visible exactly when loadStatus is SUCCESS.
        if (event.channelCode == NoticeChannel.CODE_11.channelCode) {//首页滚动广告
            //判断是否加载到数据，没有数据时不展示
            if (event.loadStatus == NoticeStatus.SUCCESS) {
                requireView().findViewById<FrameLayout>(R.id.vp_information).isVisible = true
            } else {
                requireView().findViewById<FrameLayout>(R.id.vp_information).isVisible = false
            }
        } else if (event.channelCode == NoticeChannel.CODE_1001.channelCode) {//首页走马灯
            //判断是否加载到数据，没有数据时不展示
            if (event.loadStatus == NoticeStatus.SUCCESS) {
                requireView().findViewById<FrameLayout>(R.id.noticeFragment).isVisible = true
            } else {
                requireView().findViewById<FrameLayout>(R.id.noticeFragment).isVisible = false
            }
        }
    }

    /**
     * 首页 Menu 菜单状态，空状态隐藏
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMenuLoadStatus(event: MenuChannelAddEvent) {
        // No channel is checked, so every MenuChannelAddEvent posted, from this menu or any other,
        // toggles rv_menu: SUCCESS shows it and any other status hides it.
        if (view == null) return
        //Menu 空状态隐藏
        if (event.loadStatus == NoticeStatus.SUCCESS) { //首页Menu
            requireView().findViewById<FrameLayout>(R.id.rv_menu).isVisible = true
        } else {
            requireView().findViewById<FrameLayout>(R.id.rv_menu).isVisible = false
        }
    }
}
