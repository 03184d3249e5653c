/*
 * Builds a home-tab screen that hosts a menu grid, a vertical text notice and a banner as child
 * fragments, then fills a list with information items fetched through a presenter. The presenter
 * is bound and the fragment is registered on EventBus in onCreate, and both are released in
 * onDestroy, so callbacks and events arrive only between those two calls. The information request
 * goes out from initListener, and its result comes back in zQInformation, which appends one item
 * view per entry. Load-status events from the menu and banner children show or hide their
 * containers, so a section whose load fails is collapsed.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.home.trip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.vellarex.customize.bus.http.bean.InformationRequest
import com.vellarex.customize.bus.http.bean.InformationResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.cache.AppConfigCache
import com.vellarex.customize.bus.http.event.MenuChannelAddEvent
import com.vellarex.customize.bus.http.event.NoticeBannerAddEvent
import com.vellarex.customize.bus.http.event.NoticeStatus
import com.vellarex.customize.bus.http.presenter.user.zqInformation.InformationPresenter
import com.vellarex.customize.bus.http.widget.menu.MenuChannelFragment
import com.vellarex.customize.bus.http.widget.menu.config.MenuChannel
import com.vellarex.customize.bus.http.widget.menu.config.MenuShowDisplay
import com.vellarex.customize.bus.http.widget.notice.NoticeBannerFragment
import com.vellarex.customize.bus.http.widget.notice.config.NoticeChannel
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.model.widget.infomation.ItemInformationListView
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.notice.NoticeTextVerticalFragment
import com.google.android.material.button.MaterialButton
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class XtTripTabMenuFragment @JvmOverloads constructor(
    private val zQInformationPresenter: InformationPresenter = InformationPresenter()
) : BaseFragment(),
    AndroidExtensions by AndroidExtensionsImpl(),
    InformationPresenter.ZQInformationCallback {

    override fun initRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.custom_xt_fragment_home, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Makes this fragment the receiver of the ZQInformationCallback methods below.
        zQInformationPresenter.bindView(this)
        EventBus.getDefault().register(this)
    }

    /**
     * The menu and banner containers filled here are later shown or hidden by onMenuLoadStatus and
     * onNoticeLoadStatus.
     */
    override fun initChildView() {
        // 菜单
        onAddChildFragment(R.id.rv_menu, MenuChannelFragment.newInstance(MenuChannel.CODE_101, MenuShowDisplay.DYNAMIC_GRID_MAX_10, false))
        // 文本轮播
        onAddChildFragment(R.id.noticeFragment, NoticeTextVerticalFragment.getNewInstance(NoticeChannel.CODE_LSXXQD.channelCode))
        // 首页banner
        onAddChildFragment(R.id.vp_information, NoticeBannerFragment.getNewInstance(NoticeChannel.CODE_11.channelCode))
    }

    override fun initListener() {
        // Opens the native page through a path string, passing channel 21 as a query parameter,
        // with the title shown on that page.
        findViewByIdCached(this, R.id.button, MaterialButton::class.java).setOnClickListener {
            //跳转到原生，原生接收参数是/native?pagePath=此处配置
            RouterForwardUtils.openWebOrNativeAction(context!!, "/native?pagePath=informationAction&channelCode=21", "热门资讯")
        }
        // The result arrives in zQInformation, which appends to fl_info without clearing it, so a
        // repeated call would add the items again.
        zQInformationPresenter.getZQInformation(InformationRequest(NoticeChannel.CODE_21.channelCode, "1"))
    }

    /**----------------------------------------------------------热门资讯数据展示-------------------------------------------------------------------*/
    override fun onRequestBegin(baseHttpPresenter: Any?) {}

    override fun onRequestFinish(baseHttpPresenter: Any?) {}

    override fun onFail(baseHttpPresenter: Any?, msg: String?) {}

    override fun zQInformation(
        data: ResultBean<ArrayList<InformationResponse>>,
        channelCode: String
    ) {
        // Read counts stay on unless the config value is exactly "false", so a missing value
        // (null) still turns them on.
        val openInformationCache = AppConfigCache.getAppConfigValue("informationReadCountStatus") != "false"
        // Only code 0 is handled, and any other code is dropped silently. The view check drops a
        // response that arrives after the view is gone, for example a response that lands after
        // navigating away.
        if (data.code == 0 && view != null) {
            if (!data.data.isNullOrEmpty()) {
                // Adds one item view per entry, in list order, so three entries give three rows
                // below any rows already there.
                for (response in data.data) {
                    findViewByIdCached(this, R.id.fl_info, LinearLayout::class.java)
                        .addView(ItemInformationListView(context!!).apply {
                            setInformationInfo(response, openInformationCache)
                        })
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinding and unregistering stop further callbacks and events from reaching the fragment
        // after it is destroyed.
        zQInformationPresenter.unBindView()
        EventBus.getDefault().unregister(this)
    }

    /**---------------------------------------------------------通知---------------------------------------------------------------------*/

    /**
     * 通知banner请求状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeLoadStatus(event: NoticeBannerAddEvent) {
        // Events can be posted while the fragment has no view, and findViewByIdCached needs one.
        if (view == null) return
        // Banner events from other channels, such as the text notice's channel, are ignored here.
        if (event.channelCode == NoticeChannel.CODE_11.channelCode) {
            if (event.loadStatus == NoticeStatus.SUCCESS) {//成功
                findViewByIdCached(this, R.id.vp_information, FrameLayout::class.java).visibility = View.VISIBLE
            } else {
                findViewByIdCached(this, R.id.vp_information, FrameLayout::class.java).visibility = View.GONE
            }
        }
    }

    /**
     * 菜单请求状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMenuLoadStatus(event: MenuChannelAddEvent) {
        if (view == null) return
        // Unlike banner events, menu events are not filtered by channel, so any menu fragment's
        // status toggles rv_menu.
        if (event.loadStatus == NoticeStatus.SUCCESS) {//成功
            findViewByIdCached(this, R.id.rv_menu, FrameLayout::class.java).visibility = View.VISIBLE
        } else {
            findViewByIdCached(this, R.id.rv_menu, FrameLayout::class.java).visibility = View.GONE
        }
    }
}
