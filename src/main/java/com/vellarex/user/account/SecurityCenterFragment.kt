/*
 * Shows the account security screen, with rows for the agreement, account cancellation, password
 * change, real-name verification and WeChat and Alipay authorization, each shown or hidden by app
 * config flags. Both authorizations end in BindAuthPresenter.bindAuth: Alipay goes through
 * ALiAuthPresenter and an IO-thread alipayOpenId lookup, while WeChat arrives as a WxAuthResult
 * event. A successful bind refreshes the user info, which is written to UserLoginCache and re-read
 * by refreshAuthUI. All three presenters and the EventBus registration are created in onCreate and
 * released in onDestroy.
 */
package com.vellarex.user.account

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope

import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.ThreeAuthRequest
import com.vellarex.customize.bus.http.cache.AppConfigCache
import com.vellarex.customize.bus.http.presenter.user.ALiAuthPresenter
import com.vellarex.customize.bus.http.presenter.user.BindAuthPresenter
import com.vellarex.customize.bus.http.presenter.user.RefreshUserInfoPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.bean.UserInfo
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.event.WxAuthResult
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.webview.UserAgreementFragmentDialog
import com.vellarex.model.pay.auth.WxAuthUtil
import com.vellarex.user.R
import com.vellarex.user.event.ExitLogin

import kotlinx.android.synthetic.main.fragment_security_center.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SecurityCenterFragment : BaseFragment(), BindAuthPresenter.ThreeAuthCallback,
    ALiAuthPresenter.ALiAuthRequestCallback, RefreshUserInfoPresenter.RefreshUserInfoCallback {

    private var mBindAuthPresenter: BindAuthPresenter? = null

    private var mALiAuthPresenter: ALiAuthPresenter? = null
    /**
     * The two bound flags are first read from the cached user when the fragment is constructed and
     * re-read in refreshAuthUI; the click handlers use them to choose between a toast and starting
     * authorization.
     */
    private var isBindAiLiAuth = !TextUtils.isEmpty(UserLoginCache.getUserInfo().aliOpenId)

    private var isBindWXAuth = !TextUtils.isEmpty(UserLoginCache.getUserInfo().wxOpenId)

    private lateinit var refreshUserInfoPresenter: RefreshUserInfoPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here pairs with the unregister in onDestroy; the fragment must be registered
        // while WeChat authorization is in progress, or wxAuthResult will not receive its event.
        EventBus.getDefault().register(this)
        mBindAuthPresenter = BindAuthPresenter().apply {
            bindView(this@SecurityCenterFragment)
        }
        mALiAuthPresenter = ALiAuthPresenter().apply {
            bindView(this@SecurityCenterFragment)
        }

        refreshUserInfoPresenter = RefreshUserInfoPresenter().apply {
            bindView(this@SecurityCenterFragment)
        }
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.fragment_security_center, container, false)
    }

    override fun initChildView() {
        super.initChildView()

        // Only the exact string "1" counts as verified; any other value leaves the subtitle from
        // the layout unchanged.
        if (UserLoginCache.getUserInfo().identityStatus == "1") {  //已认证

            tvSubtitleCertification.text = "已认证"

        }

        // Each row is visible only when its config value is exactly "1"; a missing or different
        // value hides it.
        AppConfigCache.getAppConfigValue("isShowWechatAuth").also {
            if ("1" == it) rlItemWXAuth.visibility = View.VISIBLE else rlItemWXAuth.visibility =
                View.GONE
        }

        AppConfigCache.getAppConfigValue("isShowAliAuth").also {
            if ("1" == it) rlItemAliAuth.visibility = View.VISIBLE else rlItemAliAuth.visibility =
                View.GONE
        }

        AppConfigCache.getAppConfigValue("isShowRealNameValidation").also {
            if ("1" == it) rlItemCertification.visibility =
                View.VISIBLE else rlItemCertification.visibility = View.GONE
        }

        // Sets the authorization subtitles from the cached open ids when the view is first built.
        refreshAuthUI()

    }

    override fun initListener() {
        rl_protocol.setOnClickListener { //打开协议网页
            //region 注册协议
            UserAgreementFragmentDialog().show(
                requireActivity().supportFragmentManager,
                "myAlert"
            )
            //endregion
        }
        rl_logout_service.setOnClickListener {
            val context = requireContext()
            val bundle = Bundle()
            // Ignore rapid repeated taps
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            openFragment(
                context,
                LogoutAccountFragment::class.java.name,
                "注销账户",
                bundle
            )
        }
        rl_item_modify_password.setOnClickListener {
            val context = requireContext()
            val title = resources.getString(R.string.modify_password)
            val bundle = Bundle()
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            openFragment(
                context,
                ModifyPasswordFragment::class.java.name,
                title,
                bundle
            )
        }

        rlItemCertification.setOnClickListener {
            val context = requireContext()
            val bundle = Bundle()
            if (BtnClickUtils.isFastDoubleClick()) return@setOnClickListener
            openFragment(
                context,
                VerifiedFragment::class.java.name,
                "实名认证",
                bundle
            )
        }

        rlItemWXAuth.setOnClickListener {

            // When not yet bound, WxAuthUtil starts WeChat authorization; the result comes back
            // later through wxAuthResult rather than here.
            if (isBindWXAuth) {
                showLongToast("微信已授权")
            } else {
                WxAuthUtil.openWxAuth(requireContext())
            }

        }

        rlItemAliAuth.setOnClickListener {

            // When not yet bound, the Alipay flow continues in aLiAuthSuccess once the presenter's
            // request returns.
            if (isBindAiLiAuth) {
                showLongToast("支付宝已授权")
            } else {
                //获取阿里授权
                mALiAuthPresenter?.getALiInfo()
            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mBindAuthPresenter?.unBindView()
        mALiAuthPresenter?.unBindView()
        refreshUserInfoPresenter.unBindView()
    }

    private fun refreshAuthUI() {
        // Re-reads the cache on every call so a refreshed user updates the flags; a subtitle is
        // only changed when its open id is non-empty.
        isBindAiLiAuth = !TextUtils.isEmpty(UserLoginCache.getUserInfo().aliOpenId)
        isBindWXAuth = !TextUtils.isEmpty(UserLoginCache.getUserInfo().wxOpenId)
        if (isBindAiLiAuth) {
            tvSubtitleAliAuth.text = "已授权"
        }

        if (isBindWXAuth) {
            tvSubtitleWXAuth.text = "已授权"
        }
    }

    /**
     * Only code 0 counts as a successful bind, which triggers a user refresh so refreshAuthUI can
     * see the new open id; other codes show nothing here.
     */
    override fun bindAuthSuccess(data: ResultBean<String>) {
        closedDialog()

        if (data.code == 0) {
            refreshUserInfo()
            showLongToast(data.message)

        }

    }

    private fun refreshUserInfo() {

        // Skipped for logged-out users, so no refresh request is sent and the cache is left as it
        // is.
        if (!UserLoginCache.isLogin()) return

        refreshUserInfoPresenter.refreshUserInfo()
    }

    override fun aLiAuthSuccess(data: ResultBean<String>) {

        // The open id lookup runs on Dispatchers.IO and its result is handled back on the main
        // thread; lifecycleScope cancels the coroutine if the fragment is destroyed first.
        lifecycleScope.launch {
            //获取 alipayOpenId()
            val aliOpenId = withContext(Dispatchers.IO) {
                alipayOpenId(data)
            }

            // A null id is treated as a failed lookup; otherwise the id is sent with type "1" to
            // the same bind call used for WeChat.
            if (aliOpenId == null) showLongToast("支付宝授权失败") else mBindAuthPresenter?.bindAuth(
                ThreeAuthRequest("1", aliOpenId)
            )
        }

    }

    /**
     * refreshAuthUI runs even when the code is non-zero, so the subtitles then reflect the
     * existing cache.
     */
    override fun refreshUserInfo(data: ResultBean<UserInfo>) {

        if (data.code == 0) {
            if (UserLoginCache.isLogin()) {
                UserLoginCache.refreshCacheUserInfo(data.data)
            }
        }

        refreshAuthUI()

    }

    /**
     * Shared by all three presenters, so each request shows the loading dialog until
     * onRequestFinish closes it.
     */
    override fun onRequestBegin(presenter: Any?) {
        buildDialog()
    }

    override fun onRequestFinish(presenter: Any?) {
        closedDialog()
    }

    override fun onFail(presenter: Any?, msg: String?) {

        // Falls back to a fixed message when the presenter supplies none.
        showLongToast(msg ?: "未知错误")

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun exitActivity(exitLogin: ExitLogin) {
        // An ExitLogin event closes this screen, delivered on the main thread.
        finishThis()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun wxAuthResult(authResult: WxAuthResult) {

        // The WeChat authorization code itself is sent with type "2"; the outcome comes back
        // through bindAuthSuccess.
        mBindAuthPresenter?.bindAuth(ThreeAuthRequest("2", authResult.code))

    }


}
