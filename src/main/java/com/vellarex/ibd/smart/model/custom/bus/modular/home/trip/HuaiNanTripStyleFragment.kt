/*
 * Builds a home trip screen that hosts a menu grid, two notice banners and, for a logged-in user,
 * a user notice as child fragments, and fills a list of information rows from a presenter request.
 * The presenter is created and bound in onCreate, and initChildView then uses it to send the
 * request. The reply comes back through zQInformation, which adds one row view per item. The child
 * banners and the user notice report their load results over EventBus, and the two handlers show
 * or hide the matching container. Click listeners open the information list route, the search
 * fragment, or, once camera permission is granted, the scan camera.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.home.trip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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
import com.vellarex.customize.bus.http.widget.menu.config.MenuOptions
import com.vellarex.customize.bus.http.widget.menu.config.MenuShowDisplay
import com.vellarex.customize.bus.http.widget.notice.NoticeBannerFragment
import com.vellarex.customize.bus.http.widget.notice.UserNoticeFragment
import com.vellarex.customize.bus.http.widget.notice.config.NoticeChannel
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.PermissionXUtils
import com.vellarex.ibd.base.model.util.getScanCameraIntent
import com.vellarex.ibd.base.model.util.getScanLauncher
import com.vellarex.ibd.model.widget.infomation.ItemInformationListView
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.real.search.SearchFragment

import java.util.ArrayList

import kotlinx.android.synthetic.main.custom_fragment_trip_huainan.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HuaiNanTripStyleFragment : BaseFragment(),
    InformationPresenter.ZQInformationCallback {
    //资讯请求
    private lateinit var informationPresenter: InformationPresenter

    /**
     * Assigned only when initChildView sees a logged-in user, so code that reads it must check
     * isInitialized first, as onUserNoticeStatus does.
     */
    private lateinit var userNoticeFragment: UserNoticeFragment

    //二级菜单
    private lateinit var menuSecondFragment: MenuChannelFragment

    //扫码启动器
    private val mScanLauncher = getScanLauncher(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so the subscription outlives view
        // recreation. The handlers below touch views and return early when there is no view.
        EventBus.getDefault().register(this)
        informationPresenter = InformationPresenter()
        // Binding makes this fragment the target of zQInformation and onFail, and the lateinit
        // field must be set before initChildView sends its request.
        informationPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Unbinding ends presenter callbacks into this fragment once it is destroyed.
        informationPresenter.unBindView()
    }

    override fun initRootView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater!!.inflate(R.layout.custom_fragment_trip_huainan, container, false)

    override fun initChildView() {
        // Menu channel CODE_101 is shown as a dynamic grid with 30 as the icon size option, and it
        // is placed in rv_menu.
        menuSecondFragment = MenuChannelFragment.newInstance(
            MenuChannel.CODE_101, MenuShowDisplay.DYNAMIC_GRID_MAX_10, false, MenuOptions(iconSize = "30")
        )
        //init menus
        onAddChildFragment(R.id.rv_menu, menuSecondFragment)

        //推广资讯横幅
        onAddChildFragment(
            R.id.spread_information, NoticeBannerFragment.getNewInstance(
                NoticeChannel.CODE_X11.channelCode, cornerRadius = 0
            )
        );

        onAddChildFragment(
            R.id.vp_information, NoticeBannerFragment.getNewInstance(
                NoticeChannel.CODE_11.channelCode
            )
        );
        // The result arrives in zQInformation with this category's items, and those items become
        // rows in fl_info.
        informationPresenter.getZQInformation(
            InformationRequest(
                categoryCode = NoticeChannel.COSE_RM21.channelCode, isSystem = "1"
            )
        )

        // Login is read only when initChildView runs, so a user who logs in later gets no notice
        // fragment until this method runs again.
        if (UserLoginCache.isLogin()) {
            userNoticeFragment = UserNoticeFragment()
            onAddChildFragment(R.id.vp_user_notice, userNoticeFragment)
        }
    }

    override fun initListener() {
        button.setOnClickListener {
            //资讯列表
            RouterForwardUtils.openWebOrNativeAction(
                requireContext(),
                "/native?pagePath=informationAction&channelCode=${NoticeChannel.COSE_RM21.channelCode}",
                "热门资讯"
            )
        }

        fragment_home_search_text.setOnClickListener {
            var bundle = Bundle()
            bundle.putBoolean("showTitle", false)
            val context = requireContext()
            // The bundle is built before this guard, but a fast second tap returns here without
            // opening the search page.
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            context.openFragment(
                SearchFragment::class.java.name,"",bundle
            )
        }

        scan_icon.setOnClickListener {
            //申请相机权限
            PermissionXUtils.getInstance().requestStart(
                requireActivity(),
                PermissionXUtils.getInstance().camera,
                "需要相机权限打开摄像头进行扫码",
                object : PermissionXUtils.PermissionCallback {
                    override fun onSuccess(status: Int) {
                        // Only status 0 opens the camera, and any other status leaves the screen
                        // as it is.
                        if (status == 0) openScanCamera()
                    }
                }
            )

        }

    }

    /**
     * 资讯状态
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeLoadStatus(event: NoticeBannerAddEvent) {
        if (view == null) return
        // Only CODE_11 and CODE_X11 events change a container, and events from other channels fall
        // through with no effect. Any load status other than SUCCESS, not only failure, hides the
        // matching container.
        if (event.channelCode == NoticeChannel.CODE_11.channelCode) {
            if (event.loadStatus == NoticeStatus.SUCCESS) {
                vp_information.visibility = View.VISIBLE
            } else {
                vp_information.visibility = View.GONE
            }
            return
        }
        if (event.channelCode == NoticeChannel.CODE_X11.channelCode) {
            if (event.loadStatus == NoticeStatus.SUCCESS) {
                spread_information.visibility = View.VISIBLE
            } else {
                spread_information.visibility = View.GONE
            }
        }
    }

    /**
     * 公告状态
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserNoticeStatus(event: UserNoticeAddEvent) {
        if (view == null) return
        // The tag is compared with this instance's toString, so only events from this fragment's
        // own UserNoticeFragment change vp_user_notice, and an event with no notice fragment
        // created is ignored.
        if (::userNoticeFragment.isInitialized && event.noticeTag == userNoticeFragment.toString()) {
            if (event.status == NoticeStatus.SUCCESS) {
                vp_user_notice.visibility = View.VISIBLE
            } else {
                vp_user_notice.visibility = View.GONE
            }
        }
    }

    /**
     * Empty, so a failed request leaves fl_info as it was and shows no message.
     */
    override fun onFail(presenter: Any?, msg: String?) {

    }

    override fun zQInformation(
        data: ResultBean<ArrayList<InformationResponse>>,
        channelCode: String
    ) {
        if (view == null) return
        // Only code 0 adds rows, and any other code drops the response silently.
        if (data.code == 0) {
            val readStatus: Boolean =
                AppConfigCache.getAppConfigValue("informationReadCountStatus") != "false"
            // Rows are appended without clearing fl_info, so if two successful responses of 3
            // items each arrive, fl_info holds 6 rows.
            for (response in data.data) {
                val informationListItemView = ItemInformationListView(requireContext())

                informationListItemView.setInformationInfo(response, readStatus)

                fl_info.addView(informationListItemView)
            }
        }
    }

    //请求发送
    override fun onRequestBegin(presenter: Any?) {

    }

    //请求结束
    override fun onRequestFinish(presenter: Any?) {

    }

    /**
     * 打开相机扫码
     */
    fun openScanCamera() {
        // The scan result goes to the callback that getScanLauncher registered for mScanLauncher.
        mScanLauncher.launch(getScanCameraIntent(requireContext()))
    }
}
