/*
 * Builds the user's "mine" home screen: the login name, avatar and points of the cached user,
 * three menu child fragments, and an optional bottom ad. Both presenters are bound and the
 * EventBus subscription is opened in onCreate, and all three are released in onDestroy, so their
 * callbacks can arrive while the fragment exists. onResume reloads the profile on every return to
 * the screen. Each menu child reports its load result through MenuChannelAddEvent, which is
 * matched to the child by its toString() value. showMenuStatus then shows, hides or resizes that
 * child's container.
 */
package com.vellarex.user.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.vellarex.customize.bus.http.bean.IntegralDescriptionResponse
import com.vellarex.customize.bus.http.bean.IntegralResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.event.MenuChannelAddEvent
import com.vellarex.customize.bus.http.event.NoticeStatus
import com.vellarex.customize.bus.http.presenter.user.integral.IntegralDescriptionPresenter
import com.vellarex.customize.bus.http.presenter.user.integral.IntegralPresenter
import com.vellarex.customize.bus.http.widget.menu.MenuChannelFragment
import com.vellarex.customize.bus.http.widget.menu.config.MenuChannel
import com.vellarex.customize.bus.http.widget.menu.config.MenuShowDisplay
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.config.userIntegral
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.ibd.model.common.data.ad.AdPosition
import com.vellarex.ibd.model.common.data.ad.AdRepository
import com.vellarex.user.R
import com.vellarex.user.account.AccountInfoFragment
import kotlinx.android.synthetic.main.fragment_user_home.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserHomeFragment : BaseFragment(), IntegralPresenter.IntegralCallback,
    IntegralDescriptionPresenter.IntegralDescriptionCallback {
    /**
     * Kept as fields so incoming event tags can be compared with each child's toString(); they
     * stay null until initChildView runs.
     */
    private var menu1: MenuChannelFragment? = null
    private var menu2: MenuChannelFragment? = null
    private var menu3: MenuChannelFragment? = null

    private lateinit var integralPresenter: IntegralPresenter
    private lateinit var integralDescriptionPresenter: IntegralDescriptionPresenter

    /**
     * Presenters and the subscription are set up here, not with the view, so they span the
     * fragment's whole life and are paired with onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        integralPresenter = IntegralPresenter()
        integralPresenter.bindView(this)
        integralDescriptionPresenter = IntegralDescriptionPresenter()
        integralDescriptionPresenter.bindView(this)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        integralPresenter.unBindView()
        integralDescriptionPresenter.unBindView()
        EventBus.getDefault().unregister(this)
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.fragment_user_home, container, false)
    }

    override fun initChildView() {
        // The same userIntegral flag also gates the points request in onResume, so a hidden row is
        // never filled.
        if (userIntegral) ll_integral.visibility =
            View.VISIBLE else ll_integral.visibility =
            View.GONE
        // The events for this grid menu carry no count to showMenuStatus, so its container is only
        // shown or hidden and is never resized.
        menu1 = MenuChannelFragment.newInstance(
            MenuChannel.CODE_501,
            MenuShowDisplay.DYNAMIC_GRID_MAX_5,
            false
        )
        onAddChildFragment(R.id.ll1, menu1)
        menu2 = MenuChannelFragment.newInstance(
            MenuChannel.CODE_502,
            MenuShowDisplay.EXPAND_LIST,
            false
        )
        onAddChildFragment(R.id.ll2, menu2)
        menu3 = MenuChannelFragment.newInstance(
            MenuChannel.CODE_503,
            MenuShowDisplay.EXPAND_LIST,
            false
        )
        onAddChildFragment(R.id.ll3, menu3)

        //广告
        AdRepository.loadAd(requireContext(), AdPosition.MINE_PAGE_BOTTOM.value) {
            // Only a fragment result is placed in vp_information; a resource-id result is received
            // but leaves the screen unchanged.
            when (it) {
                is AdRepository.AdResult.ResIdResult -> {
                }
                is AdRepository.AdResult.FragmentResult -> {
                    onAddChildFragment(R.id.vp_information, it.fragment)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val userInfo = UserLoginCache.getUserInfo()
        // Both the cached info and the login flag must hold; otherwise the else branch resets the
        // name, the "-" points and the default avatar.
        if (userInfo != null && UserLoginCache.isLogin()) {
            // An empty nickname falls back to the phone number.
            if (userInfo!!.nickName.isEmpty()) {
                tv_btn_login.text = userInfo!!.phone
            } else {
                tv_btn_login.text = userInfo!!.nickName
            }

            // The placeholder shows while the image loads; CircleCrop makes the avatar round after
            // the centre crop.
            var options = RequestOptions().placeholder(R.mipmap.mine_icon_head).centerCrop()
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
            Glide.with(requireContext()).load(userInfo!!.img.getFullPath()).apply(options)
                .into(iv_user_head_portrait)


            // Points are requested again on every resume, and the result is applied in
            // getIntegralSuccess.
            if (userIntegral) integralPresenter.getIntegral()
        } else {
            tv_btn_login.text =
                resources.getString(R.string.btn_click_login)
            user_integral_num.text = "-"
            iv_user_head_portrait
                .setImageResource(R.mipmap.mine_icon_head)
        }

    }

    override fun initListener() {
        user_icon_rl.setOnClickListener {
            val context = requireContext()
            val title = resources.getString(R.string.account_info)
            val bundle = Bundle()
            // 防止重复点击
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            openFragment(context, AccountInfoFragment::class.java.name, title, bundle)
        }
        iv_integral_description.setOnClickListener {
            // A tap only fetches the description; the page opens later, in integralDescription,
            // once the response arrives.
            integralDescriptionPresenter.getIntegralDescription()
        }
    }

    /**
     * These callbacks are empty, so a failed request leaves the points text and screen exactly as
     * they were.
     */
    override fun onRequestBegin(presenter: Any?) {

    }

    override fun onRequestFinish(presenter: Any?) {

    }

    override fun onFail(presenter: Any?, msg: String?) {

    }

    override fun getIntegralSuccess(data: ResultBean<IntegralResponse>) {
        // Any nonzero code is ignored, and the previous points value stays on screen.
        if (data.code == 0) {
            user_integral_num
                .text = data.data.totalPoint
        }
    }

    override fun integralDescription(data: ResultBean<ArrayList<IntegralDescriptionResponse>>) {
        if (data.code == 0) {
            var temp = data.data
            // Only the URL of the first entry is used; a null or empty list opens nothing.
            if (temp != null && temp.isNotEmpty()) {
                val bundle = Bundle()
                bundle.putInt("arg1", 2)
                bundle.putString("url", temp[0].url)
                val context = requireContext()
                // 防止重复点击
                if (!BtnClickUtils.isFastDoubleClick()) {
                    openFragment(context, WebViewFragment::class.java.name, "积分说明", bundle)
                }
            }
        }
    }

    /**
     * 菜单更新监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMenuAddEvent(event: MenuChannelAddEvent) {
        // A tag that matches no child is ignored; menu1 uses the default count 0, so only its
        // visibility changes.
        when (event.channelTag) {
            menu1.toString() -> {
                showMenuStatus(ll1, event.loadStatus)
            }
            menu2.toString() -> {
                showMenuStatus(
                    ll2,
                    event.loadStatus,
                    event.count
                )
            }
            menu3.toString() -> {
                showMenuStatus(
                    ll3,
                    event.loadStatus,
                    event.count
                )
            }
        }
    }


    private fun showMenuStatus(
        container: View,
        status: NoticeStatus,
        count: Int = 0
    ) {
        //数据加载成功
        if (status == NoticeStatus.SUCCESS) {
            // A count of 0 keeps the container's current height and only makes it visible.
            container.visibility = View.VISIBLE
            //当前页面显示条数_item默认高度
            if (count != 0) {
                // The height is count rows of 48dp plus 8dp of padding on each side; for example,
                // a count of 3 gives 3×48 + 2×8 = 160dp, converted to pixels.
                val height = (dp2px(requireContext(), 48f) * count) + (dp2px(requireContext(), 8f)) * 2
                // The cast requires the container to sit directly inside a LinearLayout.
                val params = container.layoutParams as LinearLayout.LayoutParams
                params.height = height.toInt()
                // Assigning the params again makes the view lay out with the new height.
                container.layoutParams = params
            }
        } else {
            //数据加载失败隐藏菜单容器
            container.visibility = View.GONE
        }
    }

}
