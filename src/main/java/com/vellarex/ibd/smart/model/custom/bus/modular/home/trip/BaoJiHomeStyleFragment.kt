/*
 * Builds a home screen by putting child fragments into containers of one layout: a menu grid, a
 * banner ad with a notice-banner fallback, a text notice marquee, a user notice area for logged-in
 * users, and a news list filled by InformationPresenter. onCreate must run before initChildView,
 * because it registers with EventBus and binds the presenter that initChildView calls. Child
 * fragments report their load results through EventBus events. The handlers use the channel code
 * or tag to pick a container, then show or hide it. Click listeners open search, notice list, map,
 * web or native pages, and a QR scanner that needs camera permission.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.home.trip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.vellarex.customize.bus.http.bean.InformationRequest
import com.vellarex.customize.bus.http.bean.InformationResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.cache.AppConfigCache
import com.vellarex.customize.bus.http.event.NoticeBannerAddEvent
import com.vellarex.customize.bus.http.event.NoticeStatus
import com.vellarex.customize.bus.http.event.UserNoticeAddEvent
import com.vellarex.customize.bus.http.presenter.user.zqInformation.InformationPresenter
import com.vellarex.customize.bus.http.widget.menu.MenuChannelFragment
import com.vellarex.customize.bus.http.widget.menu.config.MenuChannel
import com.vellarex.customize.bus.http.widget.menu.config.MenuShowDisplay
import com.vellarex.customize.bus.http.widget.notice.NoticeBannerFragment
import com.vellarex.customize.bus.http.widget.notice.UserNoticeFragment
import com.vellarex.customize.bus.http.widget.notice.config.NoticeChannel
import com.vellarex.customize.bus.http.widget.notice.config.NoticeOptions
import com.vellarex.customize.bus.http.widget.notice.config.NoticeShowStyle
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.PermissionXUtils
import com.vellarex.ibd.base.model.util.getScanLauncher
import com.vellarex.ibd.base.model.util.getScanCameraIntent
import com.vellarex.ibd.model.common.data.ad.AdPosition
import com.vellarex.ibd.model.common.data.ad.AdRepository
import com.vellarex.ibd.model.widget.infomation.ItemInformationBaoJiListView
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.notice.NoticeTextListFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.real.search.SearchFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.real.station.StationFragment
import com.google.android.material.button.MaterialButton

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements ZQInformationCallback so the bound presenter delivers news results to zQInformation
 * and reports request start, finish and failure here.
 */
class BaoJiHomeStyleFragment : BaseFragment(), InformationPresenter.ZQInformationCallback {

    private lateinit var informationPresenter: InformationPresenter
    private lateinit var menuSecondFragment: MenuChannelFragment
    private lateinit var userNoticeFragment: UserNoticeFragment
    /**
     * Created as a property initializer, so the launcher exists before any click can reach
     * openScanCamera.
     */
    private val mScanLauncher = getScanLauncher(this)

    /**
     * Registering here, before initChildView adds child fragments, lets the load-status events
     * those fragments post reach this subscriber.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 订阅事件
        EventBus.getDefault().register(this)
        informationPresenter = InformationPresenter()
        informationPresenter.bindView(this)
    }

    /**
     * Reverses both registrations made in onCreate, and relies on onCreate having run because
     * informationPresenter is lateinit.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // 解除绑定Presenter
        informationPresenter.unBindView()
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates without attaching to container; the non-null assertion throws if no inflater is
        // passed.
        val contentView = inflater!!.inflate(R.layout.custom_fragment_home_trip_bj, container, false)
        return contentView
    }

    /**
     * The home banner ad goes into vp_information only when it yields a fragment. A resource-id
     * result adds nothing there. If nothingBack fires, loadNotice reuses the same container for a
     * notice banner. The news request asks for page "1" of channel 21, and the results arrive in
     * zQInformation.
     */
    override fun initChildView() {

        menuSecondFragment = MenuChannelFragment.newInstance(
            MenuChannel.CODE_1001, MenuShowDisplay.DYNAMIC_GRID_MAX_10, true,
        )
        onAddChildFragment(R.id.rv_menu, menuSecondFragment)

        // 加载广告
        AdRepository.loadAd(
            requireContext(),
            AdPosition.HOME_PAGE_BANNER.value,
            { result ->
                when (result) {
                    is AdRepository.AdResult.ResIdResult -> {
                    }

                    is AdRepository.AdResult.FragmentResult -> {
                        // 广告Fragment放到资讯位置
                        onAddChildFragment(R.id.vp_information, result.fragment)
                    }

                }

            }, nothingBack = {
                // 广告没配置或加载失败，走兜底逻辑
                loadNotice()
            })


        // 重要字样跑马灯
        val zzTextFragment = NoticeBannerFragment.getNewInstance(
            channelCode = NoticeChannel.CODE_LSXXQD.channelCode,
            showStyle = NoticeShowStyle.TEXT,
            options = NoticeOptions(
                "#555555",
                iconResId = R.mipmap.custom_ic_notice_text_orange
            )
        )
        // The marquee sits in fl_notice_ls, but onNoticeLoadStatus shows or hides fl_notice for
        // its CODE_LSXXQD events.
        onAddChildFragment(R.id.fl_notice_ls, zzTextFragment)

        // 加载新闻信息
        informationPresenter.getZQInformation(
            InformationRequest(NoticeChannel.CODE_21.channelCode, "1")
        )

        // Login is checked only here, so a user who logs in later gets no user notice area until
        // initChildView runs again.
        if (UserLoginCache.isLogin()) {
            userNoticeFragment = UserNoticeFragment()
            onAddChildFragment(R.id.vp_user_notice, userNoticeFragment)
        }
    }

    /**
     * Fallback for a missing or failed ad: reshapes vp_information to a 2:1 box with 16dp margins,
     * then fills it with the notice banner. For example, if the constrained width resolves to
     * 328px, the height becomes 164px.
     */
    private fun loadNotice() {
        findViewByIdCached<FrameLayout>(R.id.vp_information).apply {
            // 设置高度
            val constraintParams = layoutParams as ConstraintLayout.LayoutParams
            // A height of 0 means match-constraints in ConstraintLayout, which lets the dimension
            // ratio below decide the height.
            constraintParams.height = 0 // 0dp，由宽高比决定

            // 设置 margin：16dp
            val margin = dp2px(requireContext(), 16f).toInt()
            constraintParams.setMargins(margin, margin, margin, margin)

            // Reassigning layoutParams requests a new layout so the changed height and margins
            // take effect.
            layoutParams = constraintParams // 重新赋值

            // 通过 ConstraintSet API 设置宽高比（宽度:高度）
            val constraintSet = ConstraintSet()
            // Cloning after the params are reassigned means the set carries the new height and
            // margins, and applyTo writes those back together with the ratio.
            constraintSet.clone(findViewByIdCached<ConstraintLayout>(R.id.con1))
            constraintSet.setDimensionRatio(id, "2:1")
            constraintSet.applyTo(findViewByIdCached<ConstraintLayout>(R.id.con1))
        }

        // 加载公告消息
        val noticeFragment = NoticeBannerFragment.getNewInstance(NoticeChannel.CODE_1120.channelCode)
        // Success or failure of this CODE_1120 banner is reported to onNoticeLoadStatus, which
        // shows or hides vp_information.
        onAddChildFragment(R.id.vp_information, noticeFragment)
    }

    override fun initListener() {
        // The route asks for channel 21, the same channel the news list is loaded from.
        findViewByIdCached<MaterialButton>(R.id.button).setOnClickListener {
            RouterForwardUtils.openWebOrNativeAction(
                requireContext(),
                "/native?pagePath=informationAction&channelCode=21",
                "公交资讯"
            )
        }

        findViewByIdCached<MaterialButton>(R.id.fragment_home_search_text).setOnClickListener {
            // A fast repeated tap returns before anything opens; the search page is told not to
            // show its title.
            val bundle = Bundle()
            bundle.putBoolean("showTitle", false)
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            openFragment(requireContext(), SearchFragment::class.java.name, "", bundle)
        }

        findViewByIdCached<TextView>(R.id.notice_icon).setOnClickListener {
            val bundle = Bundle()
            // Opens the notice list for the same channel as the marquee.
            bundle.putString("channelCode", NoticeChannel.CODE_LSXXQD.channelCode)
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            openFragment(requireContext(), NoticeTextListFragment::class.java.name, "公交公告", bundle)
        }

        findViewByIdCached<AppCompatImageView>(R.id.iv_map).setOnClickListener {
            if (!BtnClickUtils.isFastDoubleClick()) {
                val bundle = Bundle()
                if (!BtnClickUtils.isFastDoubleClick()) {
                    // Opens the station map page with an empty bundle.
                    openFragment(requireContext(), StationFragment::class.java.name, "地图模式", bundle)
                }
            }
        }

        findViewByIdCached<AppCompatImageView>(R.id.scan_icon).setOnClickListener {
            // Asks for camera permission first; the scanner opens only from the success callback.
            PermissionXUtils.getInstance().requestStart(
                requireActivity(),
                PermissionXUtils.getInstance().camera,
                "需要相机权限打开摄像头进行扫码",
                object : PermissionXUtils.PermissionCallback {
                    // Only a showDialog value of 0 launches the scanner; any other value leaves it
                    // closed.
                    override fun onSuccess(showDialog: Int) {
                        //权限允许
                        if (showDialog == 0) {
                            openScanCamera()
                        }

                    }
                }
            )
        }
    }

    /**
     * Runs on the main thread because it changes view visibility. Events for channels other than
     * CODE_1120 and CODE_LSXXQD are ignored, and any status other than SUCCESS hides the matching
     * container.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeLoadStatus(event: NoticeBannerAddEvent) {
        if (event.channelCode == NoticeChannel.CODE_1120.channelCode) {
            if (event.loadStatus == NoticeStatus.SUCCESS) {
                findViewByIdCached<FrameLayout>(R.id.vp_information).visibility =
                    View.VISIBLE
            } else {
                findViewByIdCached<FrameLayout>(R.id.vp_information).visibility =
                    View.GONE
            }
        } else if (event.channelCode == NoticeChannel.CODE_LSXXQD.channelCode) {
            if (event.loadStatus == NoticeStatus.SUCCESS) {
                findViewByIdCached<FrameLayout>(R.id.fl_notice).visibility =
                    View.VISIBLE
            } else {
                findViewByIdCached<FrameLayout>(R.id.fl_notice).visibility =
                    View.GONE
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserNoticeStatus(event: UserNoticeAddEvent) {
        // userNoticeFragment is assigned by initChildView only when the user was logged in at
        // that time, so it is read only once assigned. Events are matched to this instance by its
        // toString value.
        if (::userNoticeFragment.isInitialized && event.noticeTag == userNoticeFragment.toString()) {
            // Any status other than SUCCESS hides the user notice container.
            if (event.status == NoticeStatus.SUCCESS) {
                findViewByIdCached<FrameLayout>(R.id.vp_user_notice).visibility =
                    View.VISIBLE
            } else {
                findViewByIdCached<FrameLayout>(R.id.vp_user_notice).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Request start, finish and failure are ignored, so a failed news request leaves fl_info with
     * no items and no message.
     */
    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    override fun onFail(presenter: Any?, msg: String?) {
    }

    /**
     * Builds the list only when code is 0, and uses at most the first six items. An ad slot is
     * inserted before the item at index 1, so it appears only when two or more items arrive. With
     * six items, fl_info gains seven children: item 0, the slot, then items 1 to 5.
     */
    override fun zQInformation(data: ResultBean<ArrayList<InformationResponse>>, channelCode: String) {
        if (data.code == 0) {
            // The read flag is false only when the config value is exactly "false"; null or any
            // other value gives true.
            val appConfigValue = AppConfigCache.getAppConfigValue("informationReadCountStatus")
            val readStatus = when (appConfigValue) {
                "false" -> false
                else -> true
            }

            // 创建新闻列表
            for ((index, item) in data.data.take(6).withIndex()) {
                // 在第二条新闻前插入广告位
                if (index == 1) {
                    // The slot stretches across fl_info with 8dp start and end margins.
                    val adFrameLayout = FrameLayout(requireContext())
                    val adParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    adParams.marginStart = dp2px(requireContext(), 8f).toInt()
                    adParams.marginEnd = dp2px(requireContext(), 8f).toInt()
                    adFrameLayout.layoutParams = adParams
                    // A generated id is needed because onAddChildFragment places the ad fragment
                    // into a container looked up by id.
                    adFrameLayout.id = View.generateViewId()
                    // Added before the current item view, which puts the slot between the first
                    // and second items. nothingBack removes it again if no ad is available.
                    findViewByIdCached<LinearLayout>(R.id.fl_info).addView(adFrameLayout)
                    AdRepository.loadAd(
                        requireContext(),
                        AdPosition.INFORMATION_INSERT_LIST.value,
                        { result ->
                            when (result) {
                                is AdRepository.AdResult.ResIdResult -> {
                                }

                                is AdRepository.AdResult.FragmentResult -> {
                                    // 广告Fragment放到插入的 FrameLayout 中
                                    // The slot is attached to fl_info before the second item.
                                    // If the ad is a resource id, the slot stays empty.
                                    onAddChildFragment(adFrameLayout.id, result.fragment)
                                }

                            }
                        }, nothingBack = {
                            findViewByIdCached<LinearLayout>(R.id.fl_info).removeView(adFrameLayout)
                        })
                }
                val itemView = ItemInformationBaoJiListView(requireContext())
                // Each item gets the same read-count flag computed above.
                itemView.setInformationInfo(item, readStatus)
                findViewByIdCached<LinearLayout>(R.id.fl_info).addView(itemView)
            }
        }
    }

    /**
     * Launches the scan intent through the launcher created with the fragment; it is called from
     * the permission callback after access is granted.
     */
    fun openScanCamera() {
        mScanLauncher.launch(getScanCameraIntent(requireContext()))
    }
}
