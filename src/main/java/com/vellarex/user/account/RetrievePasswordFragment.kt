/*
 * Drives a reset-password screen that takes a phone number, an SMS code and a new password typed
 * twice, then sends them through RetrievePasswordPresenter with the phone and password encrypted
 * by AESUtils. A second presenter requests the SMS code. Both presenters and the EventBus
 * subscription are set up in onCreate and released in onDestroy. The SMS button's text and enabled
 * state are shared by onRequestBegin, messageNumSuccess, onFail, onRequestFinish and the countdown
 * subscriber, and several of these key off the button text. On a reply with code 0 the returned
 * user is cached, LoginSuccess is posted and the screen closes.
 */
package com.vellarex.user.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vellarex.customize.bus.http.bean.MessageMsm
import com.vellarex.customize.bus.http.bean.MessageMsmBean
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.RetrievePasswordBean
import com.vellarex.customize.bus.http.config.DigitExecute
import com.vellarex.customize.bus.http.presenter.user.MessageNumberPresenter
import com.vellarex.customize.bus.http.presenter.user.RetrievePasswordPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.bean.UserInfo
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.AESUtils
import com.vellarex.ibd.base.model.util.ToastUtil
import com.vellarex.user.R
import com.vellarex.user.app.UserApplication
import com.vellarex.user.event.LoginSuccess
import com.vellarex.user.event.VerificationCodeTime
import kotlinx.android.synthetic.main.fragment_retrieve_password.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Describe：忘记密码
 */
class RetrievePasswordFragment : BaseFragment(), MessageNumberPresenter.MessageNumCallback,
    RetrievePasswordPresenter.RetrievePasswordCallback {

    private var type = 2
    /**
     * Assigned only inside submit(), so reading it before the first submit throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var phoneNumber: String//输入手机号
    private lateinit var password: String//密码
    /**
     * Created in onCreate; touching either presenter before that throws.
     */
    private lateinit var messageNumberPresenter: MessageNumberPresenter//获取验证码
    private lateinit var retrievePasswordPresenter: RetrievePasswordPresenter//重置密码


    override fun initRootView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The non-null assertion throws if the base class ever passes a null inflater.
        return inflater!!.inflate(R.layout.fragment_retrieve_password, container, false)
    }

    override fun initListener() {
        btn_get_verification_code?.setOnClickListener {
            // The text is trimmed before the length check, so surrounding spaces do not count
            // toward the 11 characters.
            val phone = ed_phone_num.text!!.trim().toString()
            // The phone is handed to DigitExecute before validation, even when the check below
            // rejects it.
            DigitExecute.setPhoneNumber(phone)
            // The length test alone decides; an 11-character string passes however it is made up.
            if (phone.isNotEmpty() && phone.length == 11) {
                // Only the encrypted form of the phone leaves this screen for the SMS request.
                val encrypt = AESUtils.encrypt(phone)
                //获取短信验证码
                messageNumberPresenter.messageNum(MessageMsmBean("1", encrypt))
            } else {
                ToastUtil.showLongToast(context, "手机号错误")
            }
        }

        btn_register.setOnClickListener {
            //提交
            submit()
        }

        iv_close.setOnClickListener {
            finishThis()
        }
    }

    /**
     * Delivered on the main thread so the button can be changed directly. A value of -1 ends the
     * countdown; any other value is shown as is, e.g. 30 gives "30s后重新获取" and keeps the button
     * disabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshVerificationCode(codeTime: VerificationCodeTime) {
        if (codeTime.millisUntilFinished == -1L) {
            btn_get_verification_code.text = "获取验证码"
            btn_get_verification_code.isEnabled = true
        } else {
            btn_get_verification_code.text =
                "${codeTime.millisUntilFinished}s后重新获取"
            btn_get_verification_code.isEnabled = false
        }
    }


    //提交
    private fun submit() {
        // Checks run in order: phone, code, empty passwords, length, equality. The first failure
        // shows its toast and returns without sending.
        phoneNumber =
            ed_phone_num.text!!.trim().toString()
        if (phoneNumber.isEmpty() || phoneNumber.length != 11) {
            ToastUtil.showLongToast(context, "手机号错误")
            return
        }
        val verificationCode =
            ed_verification_code.text!!.trim().toString()
        if (verificationCode.isEmpty()) {
            ToastUtil.showLongToast(context, "验证码不能为空")
            return
        }
        password =
            ed_set_password.text!!.trim().toString()
        val confirmPassword =
            ed_confirm_password.text!!.trim().toString()
        if (password.isEmpty() || confirmPassword.isEmpty()) {
            ToastUtil.showLongToast(context, "密码不能为空")
            return
        } else if (password.length < 6 || password.length > 16 || confirmPassword.length < 6 || confirmPassword.length > 16) {
            ToastUtil.showLongToast(context, "密码最少6位,最多16位")
            return
        }
        if (password != confirmPassword) {
            ToastUtil.showLongToast(context, "密码必须一致")
            return
        }
        // The verification code is sent as typed; only the password and phone are encrypted.
        val passwordEn = AESUtils.encrypt(password)
        val phoneEn = AESUtils.encrypt(phoneNumber)
        retrievePasswordPresenter.retrievePassword(
            RetrievePasswordBean(
                passwordEn,
                verificationCode,
                phoneEn
            )
        )
        return
    }


    /**
     * Code 0 starts the countdown service, whose ticks arrive in refreshVerificationCode. A
     * nonzero code restores the button text so onRequestFinish re-enables it. The server message
     * is toasted either way.
     */
    override fun messageNumSuccess(data: ResultBean<MessageMsm>) {
        if (data.code == 0) {
            //启动验证码计时
            UserApplication.getVerificationCodeService().start()
        } else {
            btn_get_verification_code.text = "获取验证码"
            btn_get_verification_code.isEnabled = true
        }
        showLongToast(data.message)
    }

    /**
     * The message is toasted before the code is checked; on any nonzero code the screen stays open
     * for another try.
     */
    override fun retrievePasswordSuccess(data: ResultBean<UserInfo>) {
        ToastUtil.showLongToast(context, data.message)
        if (data.code == 0) {
            UserLoginCache.setUserInfo(data.data)
            EventBus.getDefault().post(LoginSuccess(data.data))
            finishThis()
        }
    }

    /**
     * SMS requests show progress on the button itself, while every other presenter gets the dialog
     * from buildDialog.
     */
    override fun onRequestBegin(presenter: Any?) {
        if (presenter is MessageNumberPresenter) {
            btn_get_verification_code.isEnabled = false
            btn_get_verification_code.text = "发送验证码中"
            return
        }
        buildDialog()
    }

    /**
     * After an SMS request the button stays disabled unless its text was already restored by
     * onFail or a reply with a nonzero code; the countdown's -1 event enables it again.
     */
    override fun onRequestFinish(presenter: Any?) {
        if (presenter is MessageNumberPresenter) {
            btn_get_verification_code.isEnabled = btn_get_verification_code.text == "获取验证码"
        }
        // Runs for SMS requests too, even though onRequestBegin built no dialog for them.
        closedDialog()
    }

    /**
     * Only SMS failures are handled; a failed password reset gets no toast from this method.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        //发送验证码
        if (presenter is MessageNumberPresenter) {
            btn_get_verification_code.isEnabled = true
            btn_get_verification_code.text = "获取验证码"
            ToastUtil.showLongToast(context, "验证码获取失败")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //获取短信验证码
        messageNumberPresenter = MessageNumberPresenter()
        messageNumberPresenter.bindView(this)
        //重置密码
        retrievePasswordPresenter = RetrievePasswordPresenter()
        retrievePasswordPresenter.bindView(this)
        // Registration is what lets refreshVerificationCode receive countdown events.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors onCreate; unregistering from EventBus stops countdown events from reaching the
        // destroyed fragment.
        messageNumberPresenter.unBindView()
        retrievePasswordPresenter.unBindView()
        EventBus.getDefault().unregister(this)
    }
}
