/*
 * Builds a home screen by placing child fragments into layout containers: a menu grid, two notice
 * banners and, for logged-in users, a user notice. It also loads a news list through a presenter
 * and wires up the news, scan and search buttons. The presenter is bound in onCreate, before
 * initChildView asks it for news, and unbound in onDestroy. The EventBus subscription, also held
 * from onCreate to onDestroy, receives load results from the banner and notice fragments and shows
 * or hides their containers to match. Scanning first requests camera permission and only then
 * fires the scan launcher held as a field.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.home.trip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope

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
import com.vellarex.ibd.base.model.util.PermissionXUtils
import com.vellarex.ibd.base.model.util.ToastUtil
import com.vellarex.ibd.base.model.util.getScanCameraIntent
import com.vellarex.ibd.base.model.util.getScanLauncher
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.model.widget.infomation.ItemInformationListView
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.real.search.SearchFragment
import com.google.android.material.button.MaterialButton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements ZQInformationCallback, so the presenter's news results arrive in zQInformation and
 * its request lifecycle calls land in the empty overrides at the end.
 */
class XianHomeStyleFragment : BaseFragment(), InformationPresenter.ZQInformationCallback {

    /**
     * Assigned in initChildView and kept only so the instance can be handed to onAddChildFragment.
     */
    private lateinit var menuSecondFragment: MenuChannelFragment

    /**
     * Assigned only when the user is logged in at initChildView time, so every read must check
     * isInitialized first.
     */
    private lateinit var userNoticeFragment: UserNoticeFragment
    private lateinit var informationPresenter: InformationPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here and unregistration in onDestroy keep the subscription alive across the
        // whole fragment lifetime, not just while the view exists.
        EventBus.getDefault().register(this)
        informationPresenter = InformationPresenter()
        // Binding must happen before initChildView calls getZQInformation, so the callback has a
        // target when results come back.
        informationPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        informationPresenter.unBindView()
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater!!.inflate(R.layout.custom_fragment_home_trip_xian, container, false)
    }

    override fun initChildView() {

        //rv_menu
        menuSecondFragment = MenuChannelFragment.newInstance(
            MenuChannel.CODE_101, MenuShowDisplay.DYNAMIC_GRID_MAX_10,
            false,
            MenuOptions(null, "30")
        )
        onAddChildFragment(R.id.rv_menu, menuSecondFragment)

        //轮播banner spread_information
        onAddChildFragment(
            R.id.spread_information,
            NoticeBannerFragment.getNewInstance(NoticeChannel.CODE_X11.channelCode, cornerRadius = 0)
        )
        //轮播banner vp_information
        onAddChildFragment(
            R.id.vp_information,
            NoticeBannerFragment.getNewInstance(NoticeChannel.CODE_11.channelCode)
        )

        //RM21 资讯
        informationPresenter.getZQInformation(InformationRequest(NoticeChannel.COSE_RM21.channelCode,"1"))

        // Login is checked once, when the child views are built, so logging in later adds no
        // notice until this method runs again.
        if (UserLoginCache.isLogin()) {
            userNoticeFragment = UserNoticeFragment()
            onAddChildFragment(R.id.vp_user_notice, userNoticeFragment)
        }

        //详情
        requestRtbDetailePredictedShowStyle()

    }

    override fun initListener() {
        //热门资讯
        requireView().findViewById<MaterialButton>(R.id.button).setOnClickListener {
            RouterForwardUtils.openWebOrNativeAction(
                context!!,
                "/native?pagePath=informationAction&channelCode=${NoticeChannel.COSE_RM21.channelCode}",
                "热门资讯"
            )
        }
        //扫一扫
        requireView().findViewById<AppCompatImageView>(R.id.scan_icon).setOnClickListener {
            // Ignores taps that BtnClickUtils reports as too close to the previous one, so the
            // permission flow is not started twice.
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            openScanCamera()
        }
        //搜索
        requireView().findViewById<MaterialButton>(R.id.fragment_home_search_text).setOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("showTitle", false)
            val context = requireContext()
            // The bundle is built before this guard, but a rejected tap just discards it.
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            openFragment(context, SearchFragment::class.java.name, "", bundle)
        }
    }

    ///----请求----
    private fun requestRtbDetailePredictedShowStyle() {
        lifecycleScope.launch(Dispatchers.Main) {
        }
    }

    //广告状态变更
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeLoadStatus(event: NoticeBannerAddEvent) {
        // Only the two banner channels added in initChildView are handled; events for any other
        // channel code fall through and change nothing.
        when (event.channelCode) {
            NoticeChannel.CODE_11.channelCode -> {
                if (event.loadStatus == NoticeStatus.SUCCESS) {
                    requireView().findViewById<FrameLayout>(R.id.vp_information).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<FrameLayout>(R.id.vp_information).visibility =
                        View.GONE
                }
            }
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

    //公告状态变更
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserNoticeStatus(event: UserNoticeAddEvent) {
        // Matches events by the fragment instance's toString, so only this fragment's own
        // UserNoticeFragment can toggle the container; without the isInitialized check, a
        // logged-out user would hit an uninitialized lateinit.
        if (::userNoticeFragment.isInitialized && event.noticeTag == userNoticeFragment.toString()) {
            if (event.status == NoticeStatus.SUCCESS) {
                requireView().findViewById<FrameLayout>(R.id.vp_user_notice).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<FrameLayout>(R.id.vp_user_notice).visibility =
                    View.GONE
            }
        }

    }

    ///---请求结果----
    //资讯列表
    override fun zQInformation(
        data: ResultBean<ArrayList<InformationResponse>>,
        channelCode: String,
    ) {
        // A response code of 0 means success; any other code adds nothing and leaves the list as
        // it was.
        if (data.code == 0) {
            val isOpenCount =
                AppConfigCache.getAppConfigValue("informationReadCountStatus") != "false"
            data.data.forEach {
                val infomationView = ItemInformationListView(requireContext())
                infomationView.setInformationInfo(it, isOpenCount)
                // Each entry appends a new item view and nothing clears fl_info first, so a second
                // successful result would add its items after the first set.
                requireView().findViewById<LinearLayout>(R.id.fl_info).addView(infomationView)
            }
        }

    }


    ///---开启扫描的相机-----
    private val mScanLauncher = getScanLauncher(this@XianHomeStyleFragment)

    /**
     * Asks for the camera permission through PermissionXUtils and launches the scanner only in the
     * success callback, so the camera intent never starts before the request returns.
     */
    private fun openScanCamera() {
        PermissionXUtils.getInstance()
            .request(requireActivity(),
                PermissionXUtils.getInstance().camera,
                object : PermissionXUtils.PermissionCallback {
                    override fun onSuccess(status: Int) {
                        // Status 0 is the only value treated as granted; any other status shows a
                        // toast pointing the user to settings.
                        if (status == 0) {
                            mScanLauncher.launch(getScanCameraIntent(requireContext()))
                        } else {
                            ToastUtil.showLongToast(
                                requireContext(),
                                "您拒绝了相机权限，可在设置中打开！"
                            )
                        }
                    }
                })
    }

    ///---不关心---
    override fun onFail(presenter: Any?, msg: String) {}
    /**
     * Request begin and finish are ignored, so no loading indicator is tied to the news request.
     */
    override fun onRequestBegin(presenter: Any?) {}
    override fun onRequestFinish(presenter: Any?) {}
}
