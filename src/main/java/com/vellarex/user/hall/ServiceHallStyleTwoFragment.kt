/*
 * Builds the service hall tab from a title, a notice banner, a three-column menu grid and an
 * optional advertisement fragment. getInstances stores the tab name in the arguments.
 * initChildView reads it for the title and adds the banner, menu and ad children.
 * onNoticeLoadStatus is registered on the default EventBus from onCreate to onDestroy and shows or
 * hides the banner container as banner load events arrive.
 */
package com.vellarex.user.hall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vellarex.customize.bus.http.event.NoticeBannerAddEvent
import com.vellarex.customize.bus.http.event.NoticeStatus
import com.vellarex.customize.bus.http.widget.menu.MenuChannelFragment
import com.vellarex.customize.bus.http.widget.menu.config.MenuChannel
import com.vellarex.customize.bus.http.widget.menu.config.MenuShowDisplay
import com.vellarex.customize.bus.http.widget.notice.NoticeBannerFragment
import com.vellarex.customize.bus.http.widget.notice.config.NoticeChannel
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.config.OpenPageAction
import com.vellarex.ibd.base.model.util.LogUtil
import com.vellarex.ibd.model.common.data.ad.AdPosition
import com.vellarex.ibd.model.common.data.ad.AdRepository
import com.vellarex.user.R

import kotlinx.android.synthetic.main.user_fragment_information_rc_two.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ServiceHallStyleTwoFragment : BaseFragment() {

    private lateinit var bannerFragment:NoticeBannerFragment
    private lateinit var menuFragment: MenuChannelFragment

    companion object {
        /**
         * Puts only "tabName" into the arguments, so a fragment made here takes the default
         * open-page action in initChildView.
         */
        fun getInstances(tabName: String): ServiceHallStyleTwoFragment {
            val bundle = Bundle()
            bundle.putString("tabName", tabName)
            val serviceHallStyleTwoFragment = ServiceHallStyleTwoFragment()
            serviceHallStyleTwoFragment.arguments = bundle
            return serviceHallStyleTwoFragment
        }
    }


    override fun getTabName() = "服务大厅"

    /**
     * Registration happens before initChildView creates bannerFragment, which is why the handler
     * checks isInitialized.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.user_fragment_information_rc_two,container,false)
    }

    override fun initChildView() {
        // A missing bundle and a missing key both fall back to OpenPageAction.DEFAULT.model. Only
        // H5_ACTION hides the title.
        if ((arguments?.getInt(
                "openPageAction",
                OpenPageAction.DEFAULT.model
            ) ?: OpenPageAction.DEFAULT.model) == OpenPageAction.H5_ACTION.model) {
            tv1.visibility = View.GONE
        }

        bannerFragment = NoticeBannerFragment.getNewInstance(NoticeChannel.CODE_12.channelCode)
        onAddChildFragment(R.id.vp_information, bannerFragment)
        // Menu channel CODE_2 is shown as an expanded three-column grid inside ll1.
        menuFragment =
            MenuChannelFragment.newInstance(MenuChannel.CODE_2, MenuShowDisplay.EXPAND_GRID_3, false)
        onAddChildFragment(R.id.ll1, menuFragment)

        // Falls back to getTabName() when the arguments carry no tabName.
        val menuShowName = (arguments?.getString("tabName")) ?: getTabName()
        tv1.text = menuShowName

        // The callback ignores resource-id results. A fragment result is added into
        // vp_information, the same container that holds the banner, so a banner failure that sets
        // it to GONE hides the ad as well.
        AdRepository.loadAd(requireContext(), AdPosition.SERVER_ROOM_BOTTOM.value, { adResult ->
            when(adResult) {
                is AdRepository.AdResult.ResIdResult -> {
                    // nothing to add for resource results
                }
                is AdRepository.AdResult.FragmentResult -> {
                    onAddChildFragment(R.id.vp_information, adResult.fragment)
                }
            }
        })
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeLoadStatus(event: NoticeBannerAddEvent) {
        // Every failure is logged, whatever its tag.
        if (event.loadStatus == NoticeStatus.FAILED) {
            LogUtil.i("${event.noticeTag} 加载失败")
            // The view check keeps the synthetic vp_information lookup from running after the view
            // is destroyed. The tag must equal this banner's toString for the container to change.
            if (::bannerFragment.isInitialized && view != null && event.noticeTag == bannerFragment.toString()) {
                vp_information.visibility = View.GONE
            }
        } else {
            // Any non-failure status from the matching banner makes the container visible again.
            if (::bannerFragment.isInitialized && view != null && event.noticeTag == bannerFragment.toString()) {
                vp_information.visibility = View.VISIBLE
            }

        }
    }

}
