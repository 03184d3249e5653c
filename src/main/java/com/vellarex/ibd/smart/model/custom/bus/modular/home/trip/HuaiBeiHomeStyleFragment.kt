/*
 * Builds a home screen that stacks several child fragments (a menu grid, two swipeable notice
 * banners, a scrolling text notice and, for logged-in users only, a user notice) and fills a list
 * of information items from a presenter. onCreate registers with EventBus and binds the presenter
 * before initChildView uses it, and onDestroy undoes both. Each child banner reports its load
 * result as an event, and the handlers show or hide that banner's host container to match, so a
 * failed banner takes no space. Clicks open search, a map, a notice list, an information page and
 * a scanner that asks for camera permission first.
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
import com.vellarex.ibd.base.model.util.PermissionXUtils
import com.vellarex.ibd.base.model.util.ToastUtil
import com.vellarex.ibd.base.model.util.getScanCameraIntent
import com.vellarex.ibd.base.model.util.getScanLauncher
import com.vellarex.ibd.base.model.util.openFragment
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
 * Serves as the presenter's view through ZQInformationCallback, receiving the information list in
 * zQInformation.
 */
class HuaiBeiHomeStyleFragment : BaseFragment(), InformationPresenter.ZQInformationCallback {

    /**
     * 用户通知
     */
    private lateinit var userNoticeFragment: UserNoticeFragment
    private lateinit var menuSecondFragment: MenuChannelFragment
    /**
     * Created and bound in onCreate and unbound in onDestroy; being lateinit, any use before
     * onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var informationPresenter: InformationPresenter


    /**
     * Built as a property initializer, so it exists from construction, before any scan click can
     * call launch on it.
     */
    private val mScanLauncher =
        getScanLauncher(this)

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false so the parent attaches the view itself; the !! throws if no
        // inflater is passed.
        return inflater!!.inflate(R.layout.custom_fragment_home_trip_huaibei, container, false)
    }

    override fun initChildView() {

        // Grid of menu entries for channel CODE_101 in the DYNAMIC_GRID_MAX_10 display mode.
        menuSecondFragment = MenuChannelFragment.newInstance(
            MenuChannel.CODE_101,
            MenuShowDisplay.DYNAMIC_GRID_MAX_10, true
        )
        onAddChildFragment(R.id.rv_menu, menuSecondFragment)

        // Banner for channel CODE_X11 with square corners; its load event decides whether
        // spread_information is shown in onNoticeLoadStatus.
        val noticeBannerFragment = NoticeBannerFragment.getNewInstance(
            channelCode = NoticeChannel.CODE_X11.channelCode,
            cornerRadius = 0
        )
        onAddChildFragment(R.id.spread_information, noticeBannerFragment)
        /**
         * 左右滑动资讯
         */
        val noticeX11ViewPager2Fragment = NoticeBannerFragment.getNewInstance(
            channelCode = NoticeChannel.CODE_11.channelCode
        )
        onAddChildFragment(R.id.vp_information, noticeX11ViewPager2Fragment)
        /**
         * 轮播通知
         */
        val noticeBannerTextFragment = NoticeBannerFragment.getNewInstance(
            channelCode = NoticeChannel.CODE_LSXXQD.channelCode,
            showStyle = NoticeShowStyle.TEXT, options = NoticeOptions(
                textColor = "#555555",
                iconResId = R.mipmap.custom_ic_notice_text_orange
            )
        )
        onAddChildFragment(R.id.fl_notice_ls, noticeBannerTextFragment)
        // Requests page 1 of COSE_RM21 items, answered in zQInformation; this relies on onCreate
        // having already built the presenter.
        informationPresenter.getZQInformation(InformationRequest(NoticeChannel.COSE_RM21.channelCode, page = "1"))
        // Only logged-in users get a user notice, so userNoticeFragment can stay uninitialized,
        // which onUserNoticeStatus checks before reading it.
        if (UserLoginCache.isLogin()) {
            userNoticeFragment = UserNoticeFragment()
            onAddChildFragment(R.id.vp_user_notice, userNoticeFragment)
        }

    }

    override fun initListener() {
        // Opens the full information page for the same COSE_RM21 channel whose first page is
        // listed in fl_info.
        requireView().findViewById<MaterialButton>(R.id.button)
            .setOnClickListener(View.OnClickListener {
                RouterForwardUtils.openWebOrNativeAction(
                    requireContext(),
                    "/native?pagePath=informationAction&channelCode=${NoticeChannel.COSE_RM21.channelCode}",
                    "热门资讯"
                )

            })

        requireView().findViewById<AppCompatImageView>(R.id.iv_map).setOnClickListener {
            // A click that comes too soon after the previous one is dropped, so a burst of taps
            // opens one map screen.
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            // The !! throws if the fragment is no longer attached to a context.
            val mapContext = context!!
            val bundle = Bundle()
            openFragment(
                mapContext,
                StationFragment::class.java.name,
                "地图模式",
                bundle
            )
        }

        /**
         * event热搜
         */
        requireView().findViewById<MaterialButton>(R.id.fragment_home_search_text)
            .setOnClickListener {
                val bundle = Bundle()
                bundle.putBoolean("showTitle", false)
                // The bundle is built before this check, but nothing opens for a rejected double
                // click.
                if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
                openFragment(requireContext(), SearchFragment::class.java.name, "", bundle)
            }
//      点击公告
        requireView().findViewById<TextView>(R.id.notice_icon).setOnClickListener {
            var bundle = Bundle()
            // Passes the channel of the scrolling text banner, so the list shows those same
            // notices.
            bundle.putString("channelCode", NoticeChannel.CODE_LSXXQD.channelCode)
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            openFragment(
                requireContext(),
                NoticeTextListFragment::class.java.name,
                "公交公告",
                bundle = bundle
            )
        }
        /**
         *二维码
         */
        requireView().findViewById<AppCompatImageView>(R.id.scan_icon).setOnClickListener {
            // Camera permission is requested before the scanner starts.
            openScanCamera()
        }

    }

    /**
     * Registration spans onCreate to onDestroy, which outlive the view, so an event can arrive
     * with no view and the null check drops it. Example: CODE_11 with SUCCESS shows vp_information
     * and any other status hides it; events for other channels change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeLoadStatus(event: NoticeBannerAddEvent) {
        if (view == null) return
        if (event.channelCode == NoticeChannel.CODE_11.channelCode) {
            if (event.loadStatus == NoticeStatus.SUCCESS) {
                requireView().findViewById<FrameLayout>(R.id.vp_information).visibility = View.VISIBLE
            } else {
                requireView().findViewById<FrameLayout>(R.id.vp_information).visibility = View.GONE
            }
            return
        }
        if (event.channelCode == NoticeChannel.CODE_X11.channelCode) {
            if (event.loadStatus == NoticeStatus.SUCCESS) {
                requireView().findViewById<FrameLayout>(R.id.spread_information).visibility = View.VISIBLE
            } else {
                requireView().findViewById<FrameLayout>(R.id.spread_information).visibility = View.GONE
            }
            return
        }
    }


    /**
     * Acts only on events tagged with this screen's own UserNoticeFragment, matched by its
     * toString, so events from other instances are ignored; if the user was not logged in when
     * initChildView ran, every event is skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserNoticeStatus(event: UserNoticeAddEvent) {
        if (view == null) return
        if (::userNoticeFragment.isInitialized && event.noticeTag == userNoticeFragment.toString()) {
            if (event.status == NoticeStatus.SUCCESS) {
                requireView().findViewById<FrameLayout>(R.id.vp_user_notice).visibility = View.VISIBLE
            } else {
                requireView().findViewById<FrameLayout>(R.id.vp_user_notice).visibility = View.GONE
            }
        }
    }

    /**
     * Only code 0 counts as success; any other code adds nothing. Each entry of data.data becomes
     * one ItemInformationListView appended to fl_info in order, and nothing is cleared first, so a
     * second response would add its rows after the first.
     */
    override fun zQInformation(data: ResultBean<ArrayList<InformationResponse>>, channelCode: String) {
        if (view == null) return
        if (data.code == 0) {
            // Read counts are shown unless the config value is exactly "false"; for example "true"
            // keeps them on.
            val readCount = AppConfigCache.getAppConfigValue(
                "informationReadCountStatus"
            ) != "false"

            data.data.forEach {
                val item = ItemInformationListView(requireContext())
                item.setInformationInfo(it,readCount)
                requireView().findViewById<LinearLayout>(R.id.fl_info).addView(item)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with unregister in onDestroy; both subscriber methods depend on it.
        EventBus.getDefault().register(this)
        informationPresenter = InformationPresenter()
        // Must run before initChildView, which calls getZQInformation on this presenter.
        informationPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Detaches this fragment from the presenter, pairing with bindView in onCreate.
        informationPresenter.unBindView()
    }

    private fun openScanCamera() {
        PermissionXUtils.getInstance().request(
            requireActivity(),
            PermissionXUtils.getInstance().camera,
            object : PermissionXUtils.PermissionCallback {
                override fun onSuccess(operateMark: Int) {
                    // Mark 0 launches the scan intent through mScanLauncher; any other mark shows
                    // a long toast saying camera permission was refused and can be turned on in
                    // settings.
                    if (operateMark == 0) {
                        mScanLauncher.launch(getScanCameraIntent(requireContext()))
                    } else {
                        ToastUtil.showLongToast(requireContext(), "您拒绝了相机权限，可在设置中打开！")
                    }
                }
            }
        )
    }

    override fun onFail(presenter: Any?, msg: String?) {}

    override fun onRequestBegin(presenter: Any?) {}

    override fun onRequestFinish(presenter: Any?) {}
}
