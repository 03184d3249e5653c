/*
 * Builds a bus-app home screen that mounts a menu grid, two banner carousels, a scrolling text
 * notice and, for logged-in users, a user notice panel as child fragments, then requests one
 * information item through a presenter. The child banner fragments report their load results over
 * EventBus. Those events show or hide the matching container, matched by channel code or, for the
 * user notice, by the fragment's toString tag. EventBus registration and the presenter binding are
 * made in onCreate and released in onDestroy. Because callbacks can outlive the view, each handler
 * first checks that the view exists.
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
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.PermissionXUtils
import com.vellarex.ibd.base.model.util.getScanLauncher
import com.vellarex.ibd.base.model.util.getScanCameraIntent
import com.vellarex.ibd.base.model.util.ToastUtil
import com.vellarex.ibd.model.widget.infomation.ItemInformationListView
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.notice.NoticeTextListFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.real.search.SearchFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.real.station.StationFragment
import com.google.android.material.button.MaterialButton

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @describe  分宜首页
 */
class FenYiHomeStyleFragment : BaseFragment(), InformationPresenter.ZQInformationCallback {
    private lateinit var menuSecondFragment: MenuChannelFragment
    /**
     * Initialized when the fragment object is constructed, before onCreate runs; openScanCamera
     * launches it with the scan intent.
     */
    private val mScanLauncher = this.getScanLauncher()
    /**
     * Assigned only when the user is logged in during initChildView, so any reader must check
     * isInitialized first.
     */
    private lateinit var userNoticeFragment: UserNoticeFragment
    private lateinit var informationPresenter: InformationPresenter//资讯

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy; events arrive on the main thread but may come
        // while no view exists, hence the view checks in the handlers.
        EventBus.getDefault().register(this)
        // The presenter must be bound here, before initChildView issues the request whose result
        // comes back through zQInformation.
        informationPresenter = InformationPresenter()
        informationPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Unbinding after onDestroy stops further callbacks reaching this fragment through the
        // presenter.
        informationPresenter.unBindView()
    }


    /**
     * The non-null assertion throws if the base class passes a null inflater.
     */
    override fun initRootView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
    ): View =
        inflater!!.inflate(R.layout.custom_fragment_home_trip_fenyi, container, false)


    override fun initChildView() {

        // Stored in a field and mounted into rv_menu as a dynamic grid for channel CODE_101.
        menuSecondFragment = MenuChannelFragment.newInstance(
            MenuChannel.CODE_101, MenuShowDisplay.DYNAMIC_GRID_MAX_10, true
        )
        onAddChildFragment(
            R.id.rv_menu, menuSecondFragment
        )

        //加载轮播图,广告
        onAddChildFragment(
            R.id.spread_information, NoticeBannerFragment.getNewInstance(
                NoticeChannel.CODE_X11.channelCode,
                cornerRadius = 0
            )
        )

        //轮播图,通知
        onAddChildFragment(
            R.id.vp_information, NoticeBannerFragment.getNewInstance(
                channelCode = NoticeChannel.CODE_11.channelCode,
            )
        )

        //添加滚动文本,路商信息提示
        onAddChildFragment(
            R.id.fl_notice_ls, NoticeBannerFragment.getNewInstance(
                channelCode = NoticeChannel.CODE_LSXXQD.channelCode,
                showStyle = NoticeShowStyle.TEXT,
                options = NoticeOptions(
                    textColor = "#555555",
                    iconResId = R.mipmap.custom_ic_notice_text_orange
                )
            )
        )
        // Asks for a single item, with pageSize passed as the string "1", from the COSE_RM21
        // channel; the rows are appended to fl_info in zQInformation.
        val informationRequest = InformationRequest(
            informationType = NoticeChannel.COSE_RM21.channelCode,
            pageSize = "1"
        )
        informationPresenter.getZQInformation(informationRequest)
        // Login state is read only while the view is being built, so a user who logs in later gets
        // no user notice panel until the view is recreated.
        if (UserLoginCache.isLogin()) {
            userNoticeFragment = UserNoticeFragment()
            onAddChildFragment(R.id.vp_user_notice, userNoticeFragment)
        }
    }


    override fun initListener() {
        // Opens the full information list for the same COSE_RM21 channel whose single item is
        // previewed on this screen.
        requireView().findViewById<MaterialButton>(R.id.button).setOnClickListener {
            RouterForwardUtils.openWebOrNativeAction(
                requireContext(),
                "/native?pagePath=informationAction&channelCode=${NoticeChannel.COSE_RM21.channelCode}",
                "热门资讯"
            )
        }

        /*region start searchLocation*/
        requireView().findViewById<AppCompatImageView>(R.id.scan_icon)
            .setOnClickListener {
                // Ignores rapid repeat taps so the map screen is not opened twice.
                if (!BtnClickUtils.isFastDoubleClick()) {
                    openFragment(
                        context!!,
                        name = StationFragment::class.java.name,
                        title = "地图模式"
                    )
                }
            }

        requireView().findViewById<MaterialButton>(R.id.fragment_home_search_text)
            .setOnClickListener {
                openFragment(
                    requireContext(),
                    SearchFragment::class.java.name,
                    showTitle = false
                )
            }

        requireView().findViewById<TextView>(R.id.notice_icon)
            .setOnClickListener {
                val noticeBundle = Bundle()
                // The list page receives the same channel code as the scrolling text banner under
                // the key "channelCode", so it shows the full list behind that banner.
                noticeBundle.putString("channelCode", NoticeChannel.CODE_LSXXQD.channelCode)
                openFragment(
                    requireContext(),
                    name = NoticeTextListFragment::class.java.name,
                    title = "公交公告",
                    bundle = noticeBundle
                )
            }



        /*endregion end searchLocation*/
    }

    //通知消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeLoadStatus(event: NoticeBannerAddEvent) {
        // Events can arrive after the view is destroyed; without this check requireView would
        // throw. Events for channels not listed below, such as CODE_LSXXQD, fall through the when
        // unchanged.
        if (view == null) return
        val logEventChannelCode = event.channelCode
        when (logEventChannelCode) {
            NoticeChannel.CODE_11.channelCode -> {
                if (event.loadStatus == NoticeStatus.SUCCESS) {
                    // Only SUCCESS shows the carousel; any other status collapses it with GONE, so
                    // a failed or empty load takes no space.
                    requireView().findViewById<FrameLayout>(R.id.vp_information).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<FrameLayout>(R.id.vp_information).visibility =
                        View.GONE
                }
            }

            // The advertising carousel gets the same show or hide rule, applied to
            // spread_information.
            NoticeChannel.CODE_X11.channelCode -> {
                if (event.loadStatus == NoticeStatus.SUCCESS) {
                    requireView().findViewById<FrameLayout>(R.id.spread_information).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<FrameLayout>(R.id.spread_information).visibility =
                        View.GONE
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserNoticeStatus(event: UserNoticeAddEvent) {
        // Returns early when the view is gone or when no user notice fragment was created because
        // the user was not logged in.
        if (view == null || !::userNoticeFragment.isInitialized) return
        val logEventChannelTag = event.noticeTag
        when (logEventChannelTag) {
            // Matching on the instance's toString lets only events tagged by this fragment's own
            // UserNoticeFragment change the panel.
            userNoticeFragment.toString() -> {
                if (event.status == NoticeStatus.SUCCESS) {
                    requireView().findViewById<FrameLayout>(R.id.vp_user_notice).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<FrameLayout>(R.id.vp_user_notice).visibility =
                        View.GONE
                }
            }
        }
    }

    override fun zQInformation(
        data: ResultBean<ArrayList<InformationResponse>>,
        channelCode: String
    ) {
        // The presenter may deliver a result after the view is destroyed, and requireView below
        // would then throw.
        if (view == null) return
        // Only a result code of 0 adds rows; other codes leave fl_info unchanged.
        if (data.code == 0) {
            //系统设置:资讯是否显示阅读数据
            val isEnabled = AppConfigCache.getAppConfigValue("informationReadCountStatus") != "false"
            // Each returned item gets its own ItemInformationListView appended to fl_info, so a
            // response with two items adds two rows.
            for (item in data.data) {
                val itemInformationListView =
                    ItemInformationListView(requireContext())
                itemInformationListView.setInformationInfo(item, isEnabled)
                requireView().findViewById<LinearLayout>(R.id.fl_info).addView(
                    itemInformationListView
                )
            }
        }
    }

    /**
     * Failure and the request lifecycle hooks are left empty, so a failed request leaves the
     * information area blank.
     */
    override fun onFail(tag: Any?, msg: String?) {
    }

    override fun onRequestBegin(tag: Any?) {
    }

    override fun onRequestFinish(tag: Any?) {
    }

    private fun openScanCamera() {
        PermissionXUtils.getInstance()
            .request(
                requireActivity(),
                PermissionXUtils.getInstance().camera,
                object : PermissionXUtils.PermissionCallback {
                    override fun onSuccess(status: Int) {
                        // Status 0 is treated as granted and starts the scan screen; any other
                        // status shows a toast that points the user to system settings.
                        if (status == 0) {
                            mScanLauncher.launch(
                                getScanCameraIntent(
                                    requireContext()
                                )
                            )
                        } else {
                            ToastUtil.showLongToast(
                                requireContext(),
                                "您拒绝了相机权限，可在设置中打开！"
                            )
                        }
                    }
                })
    }
}
