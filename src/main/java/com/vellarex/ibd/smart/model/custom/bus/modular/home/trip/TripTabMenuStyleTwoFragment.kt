/*
 * Builds a trip home tab that hosts two menu grids, a notice banner and a user notice panel as
 * child fragments, and fills an information list and a goods grid from two presenters. The
 * presenters are created and bound in onCreate and must exist before initChildView sends their
 * requests. Results come back through the zQInformation callback and the commodity observer, and
 * each is cut to at most three items. EventBus is registered in onCreate and unregistered in
 * onDestroy, and user notice events in between show or hide the notice container. Listeners set in
 * initListener open the map, search, list pages and, after camera permission, the scanner.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellarex.customize.bus.http.bean.InformationRequest
import com.vellarex.customize.bus.http.bean.InformationResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.event.NoticeStatus
import com.vellarex.customize.bus.http.event.UserNoticeAddEvent
import com.vellarex.customize.bus.http.presenter.custom.ticket.CommodityTicketPresenter
import com.vellarex.customize.bus.http.presenter.user.zqInformation.InformationPresenter
import com.vellarex.customize.bus.http.widget.menu.MenuChannelFragment
import com.vellarex.customize.bus.http.widget.menu.config.MenuChannel
import com.vellarex.customize.bus.http.widget.menu.config.MenuShowDisplay
import com.vellarex.customize.bus.http.widget.notice.NoticeBannerFragment
import com.vellarex.customize.bus.http.widget.notice.UserNoticeFragment
import com.vellarex.customize.bus.http.widget.notice.config.NoticeChannel
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.PermissionXUtils
import com.vellarex.ibd.base.model.util.ToastUtil
import com.vellarex.ibd.base.model.util.getScanCameraIntent
import com.vellarex.ibd.base.model.util.getScanLauncher
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.model.widget.infomation.ItemInformationListView
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.modular.customized.commodity.GoodsGirdAdapter
import com.vellarex.ibd.smart.model.custom.bus.modular.real.search.SearchFragment
import com.vellarex.ibd.smart.model.custom.bus.modular.real.station.StationFragment
import com.google.android.material.button.MaterialButton
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.kevin.delegationadapter.DelegationAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the information presenter's callback, and gets findViewByIdCached, used for every view
 * lookup here, from the delegated AndroidExtensionsImpl.
 */
class TripTabMenuStyleTwoFragment : BaseFragment(), InformationPresenter.ZQInformationCallback,
    AndroidExtensions by AndroidExtensionsImpl() {

    /**
     * Created with the fragment so it exists before initChildView adds the goods delegate and
     * attaches it to the grid, and before the commodity observer feeds it data.
     */
    private val delegationAdapter = DelegationAdapter()
    private lateinit var zQInformationPresenter: InformationPresenter
    private lateinit var commodityTicketPresenter: CommodityTicketPresenter
    private lateinit var menuFragment: MenuChannelFragment
    private lateinit var menuTwoFragment: MenuChannelFragment
    /**
     * Lateinit until initChildView runs, so the event handler checks isInitialized before reading
     * it; its toString() is the tag that matches incoming notice events.
     */
    private lateinit var userNoticeFragment: UserNoticeFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onUserNoticeStatus only receives events while registered, so this call and the
        // unregister in onDestroy must stay paired.
        EventBus.getDefault().register(this)
        zQInformationPresenter = InformationPresenter()
        zQInformationPresenter.bindView(this)

        commodityTicketPresenter = CommodityTicketPresenter()
        // Only a response with code 0 changes the goods section; any other code leaves the
        // visibility and the adapter's items as they were.
        commodityTicketPresenter.observe(this) { response ->
            if (response.code == 0) {
                // Keeps at most the first 3 goods. For example, 5 items gives items 0–2 in the
                // grid and shows the goods section. With no items the section stays hidden.
                val data =
                    if (response.data.size > 3) response.data.subList(
                        0, 3
                    ) else response.data
                if (data.isNotEmpty()) {
                    findViewByIdCached(
                        this,
                        R.id.fl_goods,
                        RecyclerView::class.java
                    ).visibility = View.VISIBLE
                    findViewByIdCached(
                        this,
                        R.id.ll_goods,
                        LinearLayout::class.java
                    ).visibility = View.VISIBLE
                } else {
                    findViewByIdCached(
                        this,
                        R.id.fl_goods,
                        RecyclerView::class.java
                    ).visibility = View.GONE
                    findViewByIdCached(
                        this,
                        R.id.ll_goods,
                        LinearLayout::class.java
                    ).visibility = View.GONE
                }
                // Items are set after the visibility change, so an empty list both hides the
                // section and clears any earlier goods from the adapter.
                delegationAdapter.setDataItems(data)
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Both presenters are unbound here, matching the bindView and observe calls in onCreate.
        zQInformationPresenter.unBindView()
        commodityTicketPresenter.unBindView()
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The force unwrap throws if no inflater is passed; attachToRoot is false so the returned
        // view is not added to the container here.
        return inflater!!.inflate(R.layout.custom_fragment_trip_home_two, container, false)
    }

    override fun initChildView() {
        // Each menu fragment is put into its own container, rv_menu and rv_menu_two, with a
        // different channel code and grid limit.
        menuFragment = MenuChannelFragment.newInstance(
            MenuChannel.CODE_1, MenuShowDisplay.DYNAMIC_GRID_MAX_5, false
        )
        onAddChildFragment(R.id.rv_menu, menuFragment)

        menuTwoFragment = MenuChannelFragment.newInstance(
            MenuChannel.CODE_101,
            MenuShowDisplay.DYNAMIC_GRID_MAX_10,
            false
        )
        onAddChildFragment(R.id.rv_menu_two, menuTwoFragment)

        val fragment =
            NoticeBannerFragment.getNewInstance(NoticeChannel.CODE_11.channelCode)
        onAddChildFragment(R.id.vp_banner, fragment)

        // The "21" passed here is the same channel code as in the tv_info_more route, so the short
        // list and its full page show the same channel.
        zQInformationPresenter.getZQInformation(InformationRequest("21", "1"))

        delegationAdapter.addDelegate(GoodsGirdAdapter())
        // Three columns match the three-item cap in the commodity observer, so three goods fill
        // exactly one row.
        val mLayoutManager = GridLayoutManager(context, 3)
        findViewByIdCached(this, R.id.fl_goods, RecyclerView::class.java).layoutManager = mLayoutManager
        findViewByIdCached(this, R.id.fl_goods, RecyclerView::class.java).adapter = delegationAdapter
        // The "51" here is the same channel code as in the tv_goods_more route.
        commodityTicketPresenter.get("51", "1")

        userNoticeFragment = UserNoticeFragment()
        onAddChildFragment(R.id.vp_user_notice, userNoticeFragment)
    }

    override fun initListener() {
        // The double-click check returns early, so a second quick tap opens no second map page.
        findViewByIdCached(this, R.id.map_icon, AppCompatImageView::class.java).setOnClickListener{
            val ctx = context!!
            val bundle = Bundle()
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            openFragment(ctx, StationFragment::class.java.name, "地图模式", bundle)
        }

        // The bundle passes showTitle = false to SearchFragment, and openFragment gets an empty
        // title.
        findViewByIdCached(this, R.id.fragment_home_search_text, MaterialButton::class.java).setOnClickListener{
            val bundle = Bundle()
            bundle.putBoolean("showTitle", false)
            val ctx = context!!
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            openFragment(ctx, SearchFragment::class.java.name, "", bundle)
        }

        findViewByIdCached(this, R.id.tv_info_more, TextView::class.java).setOnClickListener {
            RouterForwardUtils.openWebOrNativeAction(
                context!!,
                "/native?pagePath=informationAction&channelCode=21",
                ""
            )
        }
        findViewByIdCached(this, R.id.tv_goods_more, TextView::class.java).setOnClickListener {
            RouterForwardUtils.openWebOrNativeAction(
                context!!,
                "/native?pagePath=goodListAction&channelCode=51",
                ""
            )
        }

        // 扫描
        findViewByIdCached(this, R.id.scan_icon, AppCompatImageView::class.java).setOnClickListener {
            // The scanner opens only when onSuccess gets requireCode 0; any other code shows a
            // toast that the camera permission was refused.
            PermissionXUtils.getInstance().request(
                requireActivity(),
                PermissionXUtils.getInstance().camera,
                object : PermissionXUtils.PermissionCallback {
                    override fun onSuccess(requireCode: Int) {
                        if (requireCode == 0) {
                            openScanCamera()
                            return
                        }
                        ToastUtil.showLongToast(context, "您拒绝了相机权限，可在设置中打开！")
                    }

                })
        }
    }

    /**
     * Creates one ItemInformationListView per item, at most three, and appends it to fl_info; a
     * response with any code other than 0 adds nothing.
     */
    override fun zQInformation(
        data: ResultBean<ArrayList<InformationResponse>>,
        channelCode: String
    ) {
        // The request may finish after the view is gone, and then the lookup below has no view to
        // find, so the result is dropped.
        if (view == null) return
        if (data.code == 0) {
            val lists = if (data.data.size > 3) data.data.subList(0, 3) else data.data
            for (item in lists) {
                val itemInformation = ItemInformationListView(context!!)
                itemInformation.setInformationInfo(item)
                findViewByIdCached(this, R.id.fl_info, LinearLayout::class.java).addView(itemInformation)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserNoticeStatus(event: UserNoticeAddEvent) {
        if (view == null || !::userNoticeFragment.isInitialized) return
        val noticeTag = event.noticeTag
        // Only events tagged with this fragment's own UserNoticeFragment instance are handled, so
        // notice events meant for other screens are ignored, and so are events before
        // initChildView has set the lateinit.
        if (noticeTag == userNoticeFragment.toString()) {
            // A SUCCESS status shows the notice container; any other status hides it, so a failed
            // or empty notice load takes up no space.
            if (event.status == NoticeStatus.SUCCESS) {
                findViewByIdCached(
                    this,
                    R.id.vp_user_notice,
                    FrameLayout::class.java
                ).visibility = View.VISIBLE
            } else {
                findViewByIdCached(
                    this,
                    R.id.vp_user_notice,
                    FrameLayout::class.java
                ).visibility = View.GONE
            }
        }
    }

    /**
     * Failures, request start and request finish are all ignored, so a failed load leaves the
     * information list empty with no message.
     */
    override fun onFail(presenter: Any?, msg: String?) {}

    override fun onRequestBegin(presenter: Any?) {}

    override fun onRequestFinish(presenter: Any?) {}

    // 扫一扫
    private val mScanLauncher = getScanLauncher(this)
    /**
     * Uses the launcher built as a property when the fragment is constructed; this method only
     * starts it, and only from the permission callback.
     */
    private fun openScanCamera() {
        mScanLauncher.launch(getScanCameraIntent(requireContext()))
    }
}
