/*
 * Shows either a login form or a registration form inside constraintLayout1, picked by the type
 * kept in the arguments under "login_child_type". Button handlers check the input, AES-encrypt
 * phone numbers and passwords, and pass requests to three presenters bound in onCreate. The
 * presenters answer through the callbacks here, which store the user in UserLoginCache, post
 * events and close the page. The verification-code button is updated by presenter begin, fail and
 * finish callbacks and by VerificationCodeTime events, and each of them finds it under the first
 * child of constraintLayout1. WeChat and Alipay logins run as coroutines in lifecycleScope and
 * both end in thirdLogin with an openid.
 */
package com.vellarex.user.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.vellarex.customize.bus.http.bean.MessageMsm
import com.vellarex.customize.bus.http.bean.MessageMsmBean
import com.vellarex.customize.bus.http.bean.RegisterAccountBean
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.ThirdLoginRequest
import com.vellarex.customize.bus.http.bean.UserCodeLoginBean
import com.vellarex.customize.bus.http.bean.UserPhoneLoginBean
import com.vellarex.customize.bus.http.config.DigitExecute
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.event.NavigateEvent
import com.vellarex.customize.bus.http.presenter.user.LoginPresenter
import com.vellarex.customize.bus.http.presenter.user.MessageNumberPresenter
import com.vellarex.customize.bus.http.presenter.user.RegisterPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.bean.UserInfo
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.event.WxAuthResult
import com.vellarex.ibd.base.model.util.AESUtils
import com.vellarex.ibd.base.model.util.ToastUtil
import com.vellarex.ibd.base.model.util.getAppMetaDataValue
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.webview.UserAgreementFragmentDialog
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.model.pay.auth.WxAuthUtil
import com.vellarex.user.R
import com.vellarex.user.account.ModifyPassword2Fragment
import com.vellarex.user.account.RetrievePasswordFragment
import com.vellarex.user.app.UserApplication
import com.vellarex.user.event.VerificationCodeTime
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.transition.MaterialSharedAxis
import com.kanyun.kace.AndroidExtensions

import kotlinx.android.synthetic.main.user_fragment_child_login.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * type 1 adds the login form and type 2 the registration form; any other value adds no form to the
 * container.
 */
class LoginChildFragment(private val type: Int = 1) : BaseFragment(), LoginPresenter.LoginCallback,
    MessageNumberPresenter.MessageNumCallback, RegisterPresenter.RegisterCallBack, AndroidExtensions {
    /**
     * 1 means password login and 2 means code login. The two text buttons in addLoginView switch
     * it, the login button chooses its request by it, and onLoginSuccess reads it again.
     */
    private var LOGIN_TYPE = 1

    init {
        // The system recreates a fragment through its no-argument constructor, where type falls
        // back to 1. Copying type into the arguments lets initChildView still read the original
        // page type after recreation.
        arguments = (arguments ?: Bundle()).apply { putInt("login_child_type", type) }
    }

    private lateinit var loginPresenter: LoginPresenter
    private lateinit var messageNumberPresenter: MessageNumberPresenter
    private lateinit var registerPresenter: RegisterPresenter
    /**
     * The presenters are lateinit, so they must be bound here before any click or callback uses
     * them. Registering with EventBus here delivers VerificationCodeTime and WxAuthResult events
     * until onDestroy unregisters and unbinds everything in the same order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        registerPresenter = RegisterPresenter()
        registerPresenter.bindView(this)
        loginPresenter = LoginPresenter()
        loginPresenter.bindView(this)
        messageNumberPresenter = MessageNumberPresenter()
        messageNumberPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        registerPresenter.unBindView()
        loginPresenter.unBindView()
        messageNumberPresenter.unBindView()


    }

    override fun initRootView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater!!.inflate(R.layout.user_fragment_child_login, container, false)
        return view
    }

    override fun initListener() {

    }

    override fun initChildView() {
        // If the arguments are missing or lack the key, the constructor's type is used.
        val pageType = arguments?.getInt("login_child_type", type) ?: type
        if (pageType == 1) {
            addLoginView()
        }
        if (pageType == 2) {
            addRegisterView()
        }


    }

    private fun addLoginView() {

        //避免窗口重复
        constraintLayout1.removeAllViews()
        // The layout is inflated with no parent, so the MATCH_PARENT params below are the ones
        // that apply when it is added. removeAllViews above keeps it as child 0, where the
        // callbacks look for the code button.
        val childLayout = View.inflate(context!!, R.layout.activity_login, null)
        val params =
            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        constraintLayout1.addView(childLayout, params)
        val btn_login = childLayout.findViewById<Button>(R.id.btn_login)
        val cb_user_protocol = childLayout.findViewById<CheckBox>(R.id.cb_user_protocol)
        val ed_login_phone_num = childLayout.findViewById<AppCompatEditText>(R.id.ed_login_phone_num)
        val ed_login_password = childLayout.findViewById<AppCompatEditText>(R.id.ed_login_password)
        val ed_verification_code = childLayout.findViewById<AppCompatEditText>(R.id.ed_verification_code)
        btn_login.setOnClickListener {
            if (!cb_user_protocol.isChecked) {
                showLongToast("请阅读并同意用户隐私协议")
                return@setOnClickListener
            }
            when (LOGIN_TYPE) {
                1 -> {
                    val phone = ed_login_phone_num.text!!.trim().toString()
                    val password = ed_login_password.text!!.trim().toString()
                    // A phone number must be exactly 11 characters after trimming and the password
                    // at least 6. For example, "13800000000" with "12345" fails the password check
                    // and shows a single combined error.
                    if (phone.isEmpty() || phone.length != 11 || password.isEmpty() || password.length < 6) {
                        showLongToast("账号或密码错误")
                        return@setOnClickListener
                    }
                    // Both fields are encrypted before the request, and the result arrives in
                    // onLoginSuccess or onFail.
                    loginPresenter.userPhoneLogin(UserPhoneLoginBean(AESUtils.encrypt(phone), AESUtils.encrypt(password)))
                }

                2 -> {
                    val phone = ed_login_phone_num.text!!.trim().toString()
                    val verification_code = ed_verification_code.text!!.trim().toString()
                    if (phone.isEmpty()) {
                        showLongToast("请输入手机号")
                        return@setOnClickListener
                    }
                    if (verification_code.isEmpty()) {
                        showLongToast("请输入验证码")
                        return@setOnClickListener
                    }
                    // Code login only checks that the fields are non-empty, and only the phone is
                    // encrypted; the code is sent as typed.
                    loginPresenter.userCodeLogin(UserCodeLoginBean(AESUtils.encrypt(phone), verification_code))

                }
            }


        }
        val tv_btn_retrieve_password = childLayout.findViewById<TextView>(R.id.tv_btn_retrieve_password)
        val btn_code_login = childLayout.findViewById<TextView>(R.id.tv_btn_code_login)
        // If the app meta-data value "com.vellarex.ibd.login.ismsg" converts to 0, the switch to
        // code login is hidden. Any other result shows it.
        if (requireContext().getAppMetaDataValue("com.vellarex.ibd.login.ismsg").toIntSafely() == 0) {
            btn_code_login.visibility = View.GONE
        } else {
            btn_code_login.visibility = View.VISIBLE
        }
        val btn_get_verification_code = childLayout.findViewById<MaterialButton>(R.id.btn_get_verification_code)
        childLayout.findViewById<TextView>(R.id.tv_user_protocol).setOnClickListener {
            val alert2 = UserAgreementFragmentDialog()
            alert2.show(requireActivity().supportFragmentManager, "myAlert")
        }
        childLayout.findViewById<TextView>(R.id.tv_user_protocol2).setOnClickListener {

            val bundle = Bundle()
            bundle.putString("url", getFullPath("/file/agreement/userPrivacyAgreement.html"))
            requireContext().openFragment<WebViewFragment>(title = "用户协议", bundle = bundle)
        }

        tv_btn_retrieve_password.setOnClickListener {
            // The label text doubles as the mode flag. In code mode it reads "账号密码登录" and a tap
            // returns to password mode; otherwise the same view opens password retrieval with type
            // 2 and no title.
            if (tv_btn_retrieve_password.text == "账号密码登录") {
                LOGIN_TYPE = 1
                childLayout.findViewById<TextInputLayout>(R.id.loging_pasword).visibility = View.VISIBLE
                childLayout.findViewById<FrameLayout>(R.id.loging_code).visibility = View.GONE
                btn_code_login.visibility = View.VISIBLE
                tv_btn_retrieve_password.text = "忘记密码"

            } else {
                val bundle = Bundle()
                bundle.putInt("type", 2)
                bundle.putBoolean("showTitle", false)
                context!!.openFragment<RetrievePasswordFragment>(title = "找回密码", bundle = bundle)

            }
        }
        // Swaps the password field for the code field, hides this button and relabels the
        // retrieve-password view so it can switch back.
        btn_code_login.setOnClickListener {
            childLayout.findViewById<TextInputLayout>(R.id.loging_pasword).visibility = View.GONE
            childLayout.findViewById<FrameLayout>(R.id.loging_code).visibility = View.VISIBLE
            btn_code_login.visibility = View.GONE
            tv_btn_retrieve_password.text = "账号密码登录"
            LOGIN_TYPE = 2
        }

        btn_get_verification_code.setOnClickListener {
            var phone = ed_login_phone_num.text!!.trim().toString()
            // The raw trimmed number is recorded before validation, so it is stored even when the
            // length check below fails.
            DigitExecute.setPhoneNumber(phone)
            if (phone.isNotEmpty() && phone.length == 11) {
                phone = AESUtils.encrypt(phone)
                // Login sends "1" as the first field of MessageMsmBean, and the registration form
                // sends "0".
                messageNumberPresenter.messageNum(MessageMsmBean("1", phone))
            } else {
                ToastUtil.showLongToast(context, "手机号码输入错误")
            }
        }
        // Only shows or hides the third-party buttons; their click handlers are attached below
        // either way.
        whetherToEnableThreePartyLogin()

        btn_wechat_login.setOnClickListener {
            if (!cb_user_protocol.isChecked) {
                showLongToast("请阅读并同意用户隐私协议")
                return@setOnClickListener
            }
            WxAuthUtil.openWxAuth(requireContext())
        }
        btn_ali_login.setOnClickListener {
            if (!cb_user_protocol.isChecked) {
                showLongToast("请阅读并同意用户隐私协议")
                return@setOnClickListener
            }
            aliAuth()
        }


    }

    /**
     * 是否启用微信或支付宝登录
     */
    private fun whetherToEnableThreePartyLogin() {
        // Both flags come from UserLoginCache, so the buttons reflect whatever was cached before
        // this view was built.
        val isAliLogin = UserLoginCache.isAliLogin()
        val isWeChatLogin = UserLoginCache.isWeChatLogin()
        val btnWechatLogin = btn_wechat_login
        setButtonVisibility(btnWechatLogin, isWeChatLogin)
        val btnAliLogin = btn_ali_login
        setButtonVisibility(btnAliLogin, isAliLogin)
        // tv is hidden only when both logins are off; if either is enabled it stays visible.
        tv.visibility =
            if (!isWeChatLogin && !isAliLogin) View.GONE else View.VISIBLE
    }

    private fun setButtonVisibility(button: View, isVisible: Boolean) {
        button.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun addRegisterView() {
        //避免窗口重复
        constraintLayout1.removeAllViews()
        val childLayout = View.inflate(context!!, R.layout.fragment_register, null)
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        constraintLayout1.addView(childLayout, params)
        val ed_phone_num = childLayout.findViewById<AppCompatEditText>(R.id.ed_phone_num)
        childLayout.findViewById<Button>(R.id.btn_get_verification_code).setOnClickListener {
            // Unlike the login form, this request has no length or empty check, so any trimmed
            // text is recorded, encrypted and sent.
            DigitExecute.setPhoneNumber(ed_phone_num.text!!.trim().toString())
            val phoneNumber = AESUtils.encrypt(ed_phone_num.text!!.trim().toString())
            messageNumberPresenter.messageNum(MessageMsmBean("0", phoneNumber))
        }
        val btn_register = childLayout.findViewById<Button>(R.id.btn_register)
        btn_register.text = "注册"
        btn_register.setOnClickListener {
            // Registration needs the agreement box to be checked; otherwise only a toast is shown
            // and nothing is sent.
            if (childLayout.findViewById<CheckBox>(R.id.cb_user_protocol).isChecked) {
                submit(childLayout)
            } else {
                showLongToast("请阅读并同意用户隐私协议")
            }

        }
        childLayout.findViewById<TextView>(R.id.tv_user_protocol).setOnClickListener {
            val alert2 = UserAgreementFragmentDialog()
            alert2.show(requireActivity().supportFragmentManager, "myAlert")
        }
    }


    /**
     * 用户注册
     */
    private fun submit(childLayout: View) {
        // The checks run in order (phone, code, empty passwords, length, match) and stop at the
        // first failure, so only one toast appears.
        var phone = childLayout.findViewById<AppCompatEditText>(R.id.ed_phone_num).text!!.trim().toString()
        if (phone.isEmpty() || phone.length != 11) {
            ToastUtil.showLongToast(context, "手机号码错误")
            return
        }

        val verificationCode =
            childLayout.findViewById<AppCompatEditText>(R.id.ed_verification_code).text!!.trim().toString()
        if (verificationCode.isEmpty()) {
            ToastUtil.showLongToast(context, "验证码不能为空")
            return
        }
        var password = childLayout.findViewById<AppCompatEditText>(R.id.ed_set_password).text!!.trim().toString()
        var newPassword = childLayout.findViewById<AppCompatEditText>(R.id.ed_confirm_password).text!!.trim().toString()
        if (password.isEmpty() || newPassword.isEmpty()) {
            ToastUtil.showLongToast(context, "密码不能为空")
            return
        }
        // Both entries must be 6 to 16 characters. For example, a 5-character or a 17-character
        // password shows the length toast even if the two entries match.
        if (!(password.length >= 6 && password.length <= 16 && newPassword.length >= 6 && newPassword.length <= 16)) {
            ToastUtil.showLongToast(context, "密码最少6位,最多16位")
            return
        }
        if (password != newPassword) {
            ToastUtil.showLongToast(context, "两次输入的密码不一致")
            return
        }
        phone = AESUtils.encrypt(phone)
        password = AESUtils.encrypt(password)
        // Only the phone and the first password are encrypted. The code goes as typed, and the
        // confirmation is used only for the match check.
        registerPresenter.register(RegisterAccountBean(phone, password, verificationCode))
    }

    private fun createTransition(direction: Boolean) =
        MaterialSharedAxis(
            MaterialSharedAxis.Z, direction
        ).apply {
            addTarget(R.id.cl_login)
            addTarget(R.id.cl_root_register)
        }

    override fun onLoginSuccess(info: ResultBean<UserInfo>) {
        // A non-zero code means the server refused the login, and only its message is shown. On 0
        // the user is cached, the UserInfo itself is posted, and NavigateEvent(1) follows.
        if (info.code == 0) {
            UserLoginCache.setUserInfo(info.data)
            EventBus.getDefault().post(info.data)
            EventBus.getDefault().post(NavigateEvent(1))

            // After a code login the password-change page opens with the returned phone before
            // this page finishes.
            if (LOGIN_TYPE == 2) {
                val bundle = Bundle()
                bundle.putString("Phone", info.data.phone)
                context!!.openFragment<ModifyPassword2Fragment>("修改登录密码", bundle)
            }
            finishThis()

        } else {
            showLongToast(info.message)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshVerificationCode(codeTime: VerificationCodeTime) {
        val constraintLayout = constraintLayout1
        val view = constraintLayout?.getChildAt(0)
        val btn_get_verification_code = view?.findViewById<Button>(R.id.btn_get_verification_code)
        // -1 resets the button to its idle text and enables it. Any other value is shown as a
        // countdown label, so 42 becomes "42s后重新获取" and the button stays disabled.
        if (codeTime.millisUntilFinished == -1L) {
            btn_get_verification_code?.text = "获取验证码"
            btn_get_verification_code?.isEnabled = true
        } else {
            btn_get_verification_code?.text = codeTime.millisUntilFinished.toString() + "s后重新获取"
            btn_get_verification_code?.isEnabled = false
        }
    }

    /**
     * Code 0 starts the verification-code service. On any other code the button is restored after
     * 2000 ms. The server message is shown in both cases.
     */
    override fun messageNumSuccess(data: ResultBean<MessageMsm>) {
        if (data.code == 0) {
            UserApplication.getVerificationCodeService().start()
        } else {
            val constraintLayout = constraintLayout1
            val view = constraintLayout?.getChildAt(0)
            val btn_get_verification_code = view?.findViewById<Button>(R.id.btn_get_verification_code)
            // The lookup is null-safe because the child at index 0 may be missing or may lack this
            // id.
            btn_get_verification_code?.postDelayed({
                btn_get_verification_code.text = "获取验证码"
                btn_get_verification_code.isEnabled = true
            }, 2000)
        }
        showLongToast(data.message)
    }


    /**
     * data is asserted non-null, so a null result throws here; otherwise it mirrors onLoginSuccess
     * without the password-change step.
     */
    override fun registerSuccess(data: ResultBean<UserInfo>?) {
        if (data!!.code == 0) {
            UserLoginCache.setUserInfo(data.data)
            EventBus.getDefault().post(data.data)
            EventBus.getDefault().post(NavigateEvent(1))

            finishThis()
        } else {
            ToastUtil.showLongToast(context, data.message)
        }
    }


    /**
     * For the code presenter, the button's idle text and enabled state come back after 2000 ms.
     * The failure message is toasted for every presenter.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        if (presenter is MessageNumberPresenter) {
            val constraintLayout = constraintLayout1
            val view = constraintLayout?.getChildAt(0)
            val btn_get_verification_code = view?.findViewById<Button>(R.id.btn_get_verification_code)
            btn_get_verification_code?.postDelayed({
                btn_get_verification_code.text = "获取验证码"
                btn_get_verification_code.isEnabled = true
            }, 2000)
        } else {
            buildDialog()
        }

        showLongToast(msg)
    }

    /**
     * A code request disables the button and shows the sending text so it cannot be tapped twice.
     * Requests from the other presenters use the dialog.
     */
    override fun onRequestBegin(presenter: Any?) {
        if (presenter is MessageNumberPresenter) {
            val constraintLayout = constraintLayout1
            val view = constraintLayout?.getChildAt(0)
            val btn_get_verification_code = view?.findViewById<Button>(R.id.btn_get_verification_code)
            btn_get_verification_code?.isEnabled = false
            btn_get_verification_code?.text = "验证码发送中"
        } else {
            buildDialog()
        }

    }

    /**
     * closedDialog runs for every presenter, including the code presenter, which never opened the
     * dialog in onRequestBegin.
     */
    override fun onRequestFinish(presenter: Any?) {
        if (presenter is MessageNumberPresenter) {
            val constraintLayout = constraintLayout1
            val view = constraintLayout?.getChildAt(0)
            val btn_get_verification_code = view?.findViewById<Button>(R.id.btn_get_verification_code)
            btn_get_verification_code?.isEnabled = false
        }
        closedDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun wxAuthResult(authResult: WxAuthResult) {
        // The coroutine is tied to lifecycleScope, so it is cancelled with the fragment. Only the
        // wxAuthResultResponse call runs on the IO dispatcher.
        lifecycleScope.launch(Dispatchers.Main) {
            // 切换到主线程
            val data = withContext(Dispatchers.IO) {
                // 在 IO 线程中执行网络请求
                wxAuthResultResponse(authResult)
            }
            // A null response and an empty openid are both treated as a failed authorisation.
            if (data == null || data.openid.isNullOrEmpty()) {
                showLongToast("授权失败,请重试")
            } else {
                // 切换回主线程处理结果
                val loginRequest = ThirdLoginRequest("2", data.openid ?: "")
                thirdLogin(loginRequest)

            }
        }
    }

    /**
     * Runs on the caller's coroutine, which is the main dispatcher in both callers, so the toast
     * and fragment navigation below touch the UI directly.
     */
    private suspend fun thirdLogin(loginRequest: ThirdLoginRequest) {
        val login = safeRequest {
            thirdLoginResponse(loginRequest)
        }

        // On a non-zero code only the message is shown. A code of 0 with null data does nothing at
        // all.
        if (login.code == 0) {
            val data = login.data
            if (data != null) {
                val isRegister = data.isRegister()
                // "0" caches the returned user and closes the page. "1" opens the bind-phone page
                // with the channel in arg1 and the openid in arg2 and leaves this page open. Any
                // other value does nothing.
                if (isRegister == "0") {
                    UserLoginCache.setUserInfo(data.userInfo)
                    finishThis()
                } else if (isRegister == "1") {
                    val bundle = Bundle()
                    bundle.putString("arg1", loginRequest.thirdChannelType)
                    bundle.putString("arg2", loginRequest.thirdOpenId)
                    requireContext().openFragment<BindPhoneFragment>("绑定手机号", bundle)
                }

            }

        } else {
            showLongToast(login.message)

        }
    }

    private fun aliAuth() {
        lifecycleScope.launch(Dispatchers.Main) {
            // 切换到主线程
            val aliAuthResponse = safeRequest {
                aliAuthResponse()
            }
            // If the first request fails, its message is shown and the coroutine ends before the
            // openid step.
            if (aliAuthResponse.code != 0) {
                showLongToast(aliAuthResponse.message)
                return@launch
            }
            // The openid lookup receives this fragment and the first response and runs on the IO
            // dispatcher; a null result counts as an Alipay failure.
            val alipayOpenId = withContext(Dispatchers.IO) {
                // 在 IO 线程中获取支付宝 openId
                alipayOpenId(this@LoginChildFragment, aliAuthResponse)
            }
            if (alipayOpenId == null) {
                showLongToast("支付宝授权失败")
            } else {
                // 切换回主线程处理结果
                val loginRequest = ThirdLoginRequest("1", alipayOpenId)
                thirdLogin(loginRequest)
            }
        }
    }

}
