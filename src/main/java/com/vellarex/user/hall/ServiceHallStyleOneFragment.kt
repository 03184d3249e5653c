/*
 * Shows a notice banner above rows of menu entries for the information page. onCreate registers
 * the fragment on the default EventBus and binds an InformationMenuPresenter. initChildView then
 * adds the banner child and requests the menu. The reply reaches informationMenu, which turns it
 * into alternating MenuView rows. Banner load events come back through onNoticeLoadStatus, which
 * shows or hides the banner container, and onDestroy undoes the binding and registration.
 */
package com.vellarex.user.hall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vellarex.customize.bus.http.bean.InformationMenuRequest
import com.vellarex.customize.bus.http.bean.InformationMenuResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.event.NoticeBannerAddEvent
import com.vellarex.customize.bus.http.event.NoticeStatus
import com.vellarex.customize.bus.http.presenter.user.zqInformation.InformationMenuPresenter
import com.vellarex.customize.bus.http.widget.notice.NoticeBannerFragment
import com.vellarex.customize.bus.http.widget.notice.config.NoticeChannel
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.LogUtil
import com.vellarex.user.R

import kotlinx.android.synthetic.main.user_fragment_information_rc.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ServiceHallStyleOneFragment : BaseFragment(), InformationMenuPresenter.InformationMenuCallback {

    /**
     * Assigned only in initChildView, which runs after the EventBus registration in onCreate, so
     * the event handler must check isInitialized.
     */
    private lateinit var bannerFragment:NoticeBannerFragment

    override fun getTabName() = "资讯页面"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        informationMenuPresenter = InformationMenuPresenter()
        informationMenuPresenter.bindView(this)
    }

    private lateinit var informationMenuPresenter: InformationMenuPresenter

    override fun onDestroy() {
        super.onDestroy()
        informationMenuPresenter.unBindView()
        EventBus.getDefault().unregister(this)
    }

    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.user_fragment_information_rc,container,false)
    }

    override fun initChildView() {
        bannerFragment = NoticeBannerFragment.getNewInstance(NoticeChannel.CODE_12.channelCode)
        onAddChildFragment(R.id.vp_information, bannerFragment)
        // The reply comes back through the callback that onCreate bound, landing in
        // informationMenu.
        informationMenuPresenter.getInformationMenu(InformationMenuRequest("2"))
    }

    override fun onFail(presenter: Any?, msg: String?) {
    }

    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    override fun informationMenu(data: ResultBean<ArrayList<InformationMenuResponse>>, code: Int) {
        // Any non-zero code leaves the layout untouched.
        if (data.code==0){
            val list = ArrayList<MenuBean>()
            //每两项分为一组，剩余的单独一组
            for (requestIn in 1..data.data.size/2){
                // Copies the first two items, then clears that sublist, which removes them from
                // data.data itself. With 5 items the loop runs 5/2 = 2 times and leaves one item.
                val result1 = ArrayList<InformationMenuResponse>(data.data.subList(0,2))
                list.add(MenuBean(result1))
                data.data.subList(0,2).clear()
            }
            // Only an odd-sized list leaves an item here, and that last group wraps data.data
            // itself rather than a copy.
            if (data.data.isNotEmpty()){
                list.add(MenuBean(data.data))
            }
            // The synthetic lookup gives null once the view is gone, so no rows are added after
            // that.
            if (linearLayout == null) return
            for (test in list.indices){
                // Even-indexed groups use one row layout and odd ones the other, so 3 groups give
                // menu, menu2, menu.
                if (test%2==0){
                    var information1 = MenuView(requireContext(), R.layout.view_user_information_menu)
                    information1.setMenu(list[test])
                    linearLayout.addView(information1, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
                }else{
                    var information2 = MenuView(requireContext(), R.layout.view_user_information_menu2)
                    information2.setMenu(list[test])
                    linearLayout.addView(information2, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }

        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeLoadStatus(event: NoticeBannerAddEvent) {
        // Ignores events before the banner exists or after the view is gone.
        if (!::bannerFragment.isInitialized || vp_information == null) return
        if (event.loadStatus == NoticeStatus.FAILED) {
            LogUtil.i("${event.noticeTag} 加载失败")
            // A failure is logged whatever its tag, but only the tag equal to this banner's
            // toString hides the container. Any other status from that banner shows it.
            if (event.noticeTag == bannerFragment.toString()) {
                vp_information.visibility = View.GONE
            }
        } else {
            if (event.noticeTag == bannerFragment.toString()) {
                vp_information.visibility = View.VISIBLE
            }

        }
    }

}
