/*
 * Builds the trip home screen in the 宜宾 style. It inflates the layout, places a menu grid, two
 * notice banners and, when logged in, a user notice fragment into their containers, and asks the
 * presenter for the hot information list. The EventBus and the presenter are bound in onCreate and
 * released in onDestroy. Between those calls, load events from the child fragments show or hide
 * their containers, and the presenter callback adds one item view per information entry. Click
 * listeners open the information page, the scanner after a camera permission check, and the search
 * fragment.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.home.trip

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher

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
import com.vellarex.ibd.base.model.util.ToastUtil
import com.vellarex.ibd.model.widget.infomation.ItemInformationListView
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.real.search.SearchFragment

import java.util.ArrayList

import kotlinx.android.synthetic.main.custom_fragment_home_trip_yibin.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 行程-宜宾样式
 */
class YiBinStyleFragment : BaseFragment(), InformationPresenter.ZQInformationCallback {

    /**
     * Created as a field initializer, so it exists before any click handler in initListener can
     * launch it.
     */
    private val mScanLauncher: ActivityResultLauncher<Intent> = getScanLauncher(this)

    private lateinit var informationPresenter: InformationPresenter
    private lateinit var menuSecondFragment: MenuChannelFragment
    /**
     * Assigned only when the user is logged in, so readers must check isInitialized first, as
     * onUserNoticeStatus does.
     */
    private lateinit var userNoticeFragment: UserNoticeFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts until onDestroy, past the view's lifetime, which is why each
        // subscriber first checks that the view is not null.
        EventBus.getDefault().register(this)
        informationPresenter = InformationPresenter()
        // The presenter must be bound here, before initChildView sends the hot information
        // request.
        informationPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        informationPresenter.unBindView()
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.custom_fragment_home_trip_yibin, container, false)
    }

    override fun initChildView() {

        //菜单
        val menuChannel = MenuChannel.CODE_101
        // The grid style and the icon size below are passed unchanged into the menu fragment's
        // factory.
        val menStyle = MenuShowDisplay.DYNAMIC_GRID_MAX_10
        val menuOptions = MenuOptions(iconSize = "30")
        menuSecondFragment = MenuChannelFragment.newInstance(menuChannel, menStyle, false, menuOptions)
        onAddChildFragment(R.id.rv_menu, menuSecondFragment)

        //滚动通知
        val fragmentNoticeX11 = NoticeBannerFragment.getNewInstance(NoticeChannel.CODE_X11.channelCode, cornerRadius = 0)
        onAddChildFragment(R.id.spread_information, fragmentNoticeX11)

        //首页轮播图
        val fragment = NoticeBannerFragment.getNewInstance(NoticeChannel.CODE_11.channelCode)
        onAddChildFragment(R.id.vp_information, fragment)

        //热门资讯
        informationPresenter.getZQInformation(InformationRequest(NoticeChannel.COSE_RM21.channelCode, "1"))

        //用户通知
        if (UserLoginCache.isLogin()) {
            userNoticeFragment = UserNoticeFragment()
            onAddChildFragment(R.id.vp_user_notice, userNoticeFragment)
        }
    }

    override fun initListener() {
        button.setOnClickListener {
            RouterForwardUtils.openWebOrNativeAction(context!!, "/native?pagePath=informationAction&channelCode=${NoticeChannel.COSE_RM21.channelCode}", "热门资讯")
        }

        scan_icon.setOnClickListener {
            // A fast repeated tap is dropped before the permission request starts.
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            openScanCamera()
        }

        fragment_home_search_text.setOnClickListener {
            // Tells SearchFragment to hide its title.
            val bundle = Bundle()
            bundle.putBoolean("showTitle", false)
            val context = requireContext()
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            openFragment(context, SearchFragment::class.java.name, "", bundle)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeLoadStatus(event: NoticeBannerAddEvent) {
        if (view == null) return
        // Events for any other channel code are ignored, so other banners on screen do not affect
        // these containers.
        when (event.channelCode) {
            NoticeChannel.CODE_11.channelCode -> {
                if (event.loadStatus == NoticeStatus.SUCCESS) {
                    // A successful load shows the container; any other status hides it.
                    vp_information.visibility = View.VISIBLE
                } else {
                    vp_information.visibility = View.GONE
                }
            }

            NoticeChannel.CODE_X11.channelCode -> {
                if (event.loadStatus == NoticeStatus.SUCCESS) {
                    spread_information.visibility = View.VISIBLE
                } else {
                    spread_information.visibility = View.GONE
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserNoticeStatus(event: UserNoticeAddEvent) {
        if (view == null) return
        // Comparing the tag with this fragment's toString picks out events from this instance
        // only, not from other user notice fragments.
        if (::userNoticeFragment.isInitialized && event.noticeTag == userNoticeFragment.toString()) {
            if (event.status == NoticeStatus.SUCCESS) {
                vp_user_notice.visibility = View.VISIBLE
            } else {
                vp_user_notice.visibility = View.GONE
            }
        }
    }

    override fun zQInformation(data: ResultBean<ArrayList<InformationResponse>>, channelCode: String) {
        if (view == null) return
        // A non-zero code leaves fl_info unchanged, and no message is shown.
        if (data.code == 0) {
            // Read counts are hidden only when the config value is exactly "false"; a missing
            // value or "true" gives status true.
            val status: Boolean = AppConfigCache.getAppConfigValue("informationReadCountStatus") != "false"
            // Views are appended without clearing fl_info, so a second successful callback adds a
            // duplicate set of items.
            data.data.forEach {
                val ItemInformationListView = ItemInformationListView(requireContext())
                ItemInformationListView.setInformationInfo(it, status)
                fl_info.addView(ItemInformationListView)
            }
        }
    }

    /**
     * The request lifecycle and failure callbacks are empty, so a failed request leaves the list
     * area blank.
     */
    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    override fun onFail(presenter: Any?, msg: String?) {
    }

    /**
     * 扫一扫-拍照功能
     */
    private fun openScanCamera() {
        PermissionXUtils.instance.request(requireActivity(), PermissionXUtils.instance.camera, object : PermissionXUtils.PermissionCallback {
            override fun onSuccess(status: Int) {
                // Status 0 opens the scan camera through the launcher; any other status shows a
                // toast pointing to the settings.
                if (status == 0) {
                    mScanLauncher.launch(getScanCameraIntent(requireContext()))
                } else {
                    ToastUtil.showLongToast(requireContext(), "您拒绝了相机权限，可在设置中打开！")
                }
            }
        })
    }
}
