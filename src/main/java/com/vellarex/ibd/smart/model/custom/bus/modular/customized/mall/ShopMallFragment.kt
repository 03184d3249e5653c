/*
 * Builds the mall page: it embeds a menu grid and a scrolling notice banner as child fragments,
 * asks InformationPresenter for an information list, and adds one ItemInformationListView per
 * returned item to a LinearLayout. The presenter is created and bound in onCreate and unbound in
 * onDestroy. Its reply comes back through zQInformation. A floating cart button routes to a
 * separate page by name.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.mall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.vellarex.customize.bus.http.bean.InformationRequest
import com.vellarex.customize.bus.http.bean.InformationResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.cache.AppConfigCache
import com.vellarex.customize.bus.http.presenter.user.zqInformation.InformationPresenter
import com.vellarex.customize.bus.http.presenter.user.zqInformation.InformationPresenter.ZQInformationCallback
import com.vellarex.customize.bus.http.widget.menu.MenuChannelFragment
import com.vellarex.customize.bus.http.widget.menu.config.MenuChannel
import com.vellarex.customize.bus.http.widget.menu.config.MenuShowDisplay
import com.vellarex.customize.bus.http.widget.notice.NoticeBannerFragment
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.model.widget.infomation.ItemInformationListView
import com.vellarex.ibd.smart.model.custom.bus.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * 商城-页面
 */
class ShopMallFragment : BaseFragment(), ZQInformationCallback {
    /**
     * Assigned only in onCreate. Because it is lateinit, reading it before then throws.
     */
    private lateinit var informationPresenter: InformationPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        informationPresenter = InformationPresenter()
        // This fragment implements ZQInformationCallback, whose methods zQInformation, onFail,
        // onRequestBegin and onRequestFinish are overridden below.
        informationPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with bindView in onCreate.
        informationPresenter.unBindView()
    }

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        return inflater.inflate(R.layout.custom_fragment_shop_mall, container, false)
    }

    override fun initChildView() {
        super.initChildView()
        //显示菜单
        val menuFragment = MenuChannelFragment.newInstance(MenuChannel.SHOP_MALL, MenuShowDisplay.DYNAMIC_GRID_MAX_10, false)
        // The container ids used here and below must exist in custom_fragment_shop_mall.
        onAddChildFragment(R.id.rv_menu, menuFragment)
        //滚动公告
        val noticeFragment = NoticeBannerFragment.getNewInstance(channelCode = "SM001")
        onAddChildFragment(R.id.spread_information, noticeFragment)

        // The reply is handled in zQInformation. That handler draws nothing if the view no
        // longer exists when the reply arrives.
        val informationRequest = (InformationRequest("SM002", "1"))
        informationPresenter.getZQInformation(informationRequest)
    }

    override fun initListener() {
        super.initListener()
        //购物车点击事件监听
        requireView().findViewById<FloatingActionButton>(R.id.fab_shopping_cart).setOnClickListener {
            // The target page is named by the route string and gets the given title and an empty
            // Bundle.
            RouterForwardUtils.startFragmentRouter(requireContext(), "ShoppingCartAction", "购物车", Bundle())
        }

    }



    /**
     * Only a reply with code 0 draws anything. Each call appends new views to fl_info and keeps
     * those already there.
     */
    override fun zQInformation(data: ResultBean<ArrayList<InformationResponse>>, channelCode: String) {
        if (data.code == 0) {
            // A missing config value counts as "true". Read counts are hidden only when the stored
            // value is exactly "false". For example, "False" still shows them, because the
            // comparison is case-sensitive.
            var informationReadCountStatus =   AppConfigCache.getAppConfigValue("informationReadCountStatus")    ?: "true"
            val isReadCount  = "false"!=(informationReadCountStatus)
            val rootView = view ?: return
            for (item in data.data) {
                val informationListView = ItemInformationListView(requireContext())
                informationListView.setInformationInfo(item ,isReadCount)
                rootView.findViewById<LinearLayout>(R.id.fl_info) .addView(informationListView)
            }

        }
    }


    /**
     * Failures and request start or finish are ignored on this page, so nothing is shown for them.
     */
    override fun onFail(presenter: Any?, msg: String?) {
    }

    override fun onRequestBegin(presenter: Any?) {
    }

    override fun onRequestFinish(presenter: Any?) {
    }


}
