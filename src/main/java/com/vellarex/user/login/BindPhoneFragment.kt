/*
 * Binds a phone number to an account: the user enters a phone number and an SMS verification code,
 * can request the code, and then submits the binding through RegisterPresenter. Requesting a code
 * sends the AES-encrypted phone number through MessageNumberPresenter. On success it starts the
 * verification-code service, whose countdown arrives as VerificationCodeTime events that relabel
 * and lock the request button. A successful submit caches the returned user, posts events to the
 * rest of the app and closes the page. EventBus registration and presenter binding follow the view
 * lifecycle, from onViewCreated to onDestroyView.
 */
package com.vellarex.user.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatEditText

import com.vellarex.customize.bus.http.bean.MessageMsm
import com.vellarex.customize.bus.http.bean.MessageMsmBean
import com.vellarex.customize.bus.http.bean.RegisterAccountBean
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.config.DigitExecute
import com.vellarex.customize.bus.http.event.NavigateEvent
import com.vellarex.customize.bus.http.presenter.user.MessageNumberPresenter
import com.vellarex.customize.bus.http.presenter.user.RegisterPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.bean.UserInfo
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.event.ClosePage
import com.vellarex.ibd.base.model.util.AESUtils
import com.vellarex.ibd.base.model.util.ToastUtil
import com.vellarex.user.R
import com.vellarex.user.app.UserApplication
import com.vellarex.user.event.VerificationCodeTime
import com.google.android.material.button.MaterialButton

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BindPhoneFragment : BaseFragment(), MessageNumberPresenter.MessageNumCallback,
    RegisterPresenter.RegisterCallBack {
    private val messageNumberPresenter: MessageNumberPresenter by lazy { MessageNumberPresenter() }
    private val registerPresenter: RegisterPresenter  by lazy { RegisterPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering here rather than in onCreate means subscriber methods, which all call
        // requireView, only run while a view exists.
        EventBus.getDefault().register(this)
        // Both presenters are created lazily on first access and bound for each new view. They are
        // unbound again in onDestroyView.
        messageNumberPresenter.bindView(this)
        registerPresenter.bindView(this)
    }

    override fun initRootView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.user_fragment_bind_phone, container, false)
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<MaterialButton>(R.id.btn).run {
            this.setOnClickListener {
                // Only empty fields are rejected here; text made of spaces passes this check and
                // is trimmed before sending.
                if (requireView().findViewById<AppCompatEditText>(com.vellarex.user.R.id.ed_login_phone_num).text.isNullOrEmpty()) {
                    showLongToast("手机号不能为空")
                    return@setOnClickListener
                }

                if (requireView().findViewById<AppCompatEditText>(com.vellarex.user.R.id.ed_verification_code).text.isNullOrEmpty()) {
                    showLongToast("验证码不能为空")
                    return@setOnClickListener
                }
                // The bean holds the encrypted phone, an empty string, the plain trimmed code, and
                // the "arg1" and "arg2" arguments (default ""); requireArguments throws if the
                // fragment was opened without arguments.
                registerPresenter.register(
                    RegisterAccountBean(
                        AESUtils.encrypt(requireView().findViewById<AppCompatEditText>(R.id.ed_login_phone_num).text.toString().trim()),
                        "",
                        requireView().findViewById<AppCompatEditText>(R.id.ed_verification_code).text.toString().trim(),
                        requireArguments().getString("arg1", ""),
                        requireArguments().getString("arg2", "")
                    )
                )

            }
        }

        requireView().findViewById<MaterialButton>(R.id.btn_get_verification_code)
            .setOnClickListener {
                // Trimmed before the check, so a phone field holding only spaces is rejected here,
                // unlike on the submit button.
                val phoneNumber =
                    requireView().findViewById<AppCompatEditText>(R.id.ed_login_phone_num).text.toString()
                        .trim()
                if (phoneNumber.isEmpty()) {
                    showLongToast("请输入手机号")
                    return@setOnClickListener
                }
                DigitExecute.setPhoneNumber(phoneNumber)
                // The phone number is encrypted the same way as on submit before it is sent.
                messageNumberPresenter.messageNum(
                    MessageMsmBean(
                        "2",
                        AESUtils.encrypt(phoneNumber)
                    )
                )
            }
    }

    /**
     * Mirrors onViewCreated, so a recreated view can register and bind again; EventBus throws if
     * the same subscriber registers twice.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        registerPresenter.unBindView()
        messageNumberPresenter.unBindView()
    }

    override fun messageNumSuccess(data: ResultBean<MessageMsm>) {
        // Code 0 starts the countdown service. Any other code re-enables the request button and
        // shows the server's message.
        when (data.code) {
            0 -> {
                UserApplication.getVerificationCodeService().start()
            }
            else -> {
                requireView().findViewById<MaterialButton>(com.vellarex.user.R.id.btn_get_verification_code).isEnabled =
                    true
                showLongToast(data.message)
            }
        }
    }



    override fun registerSuccess(data: ResultBean<UserInfo>?) {
        // The user is cached before the events are posted, so UserLoginCache already holds it when
        // subscribers receive them; the page then finishes itself.
        when (data!!.code) {
            0 -> {
                UserLoginCache.setUserInfo(data.data)
                EventBus.getDefault()
                    .post(data.data)
                EventBus.getDefault()
                    .post(NavigateEvent(1))
                EventBus.getDefault().post(ClosePage(1))
                finishThis()
            }

            else -> {
                // This branch uses ToastUtil with the context, where the rest of the fragment uses
                // showLongToast.
                ToastUtil.showLongToast(context, data.message)
            }
        }
    }

    /**
     * The loading dialog is shown for requests from both presenters. Only the code request
     * disables its button, which blocks repeat taps while that request is in flight.
     */
    override fun onRequestBegin(presenter: Any?) {
        buildDialog()
        if (presenter is MessageNumberPresenter) {
            requireView().findViewById<MaterialButton>(com.vellarex.user.R.id.btn_get_verification_code).isEnabled =
                false
        }
    }


    override fun onRequestFinish(presenter: Any?) {
        closedDialog()
        if (presenter is MessageNumberPresenter) {
            requireView().findViewById<MaterialButton>(com.vellarex.user.R.id.btn_get_verification_code).isEnabled =
                true
        }
    }

    /**
     * A failure only re-enables the code button; no message is shown here.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        if (presenter is MessageNumberPresenter) {
            requireView().findViewById<MaterialButton>(com.vellarex.user.R.id.btn_get_verification_code).isEnabled =
                true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshVerificationCode(codeTime: VerificationCodeTime) {
        // A value of -1 marks the end of the countdown: the default label comes back and the
        // button is enabled. Any other value is shown as it is in the label, and the button stays
        // disabled.
        if (codeTime.millisUntilFinished == -1L) {
            requireView().findViewById<MaterialButton>(com.vellarex.user.R.id.btn_get_verification_code).text =
                "获取验证码"
            requireView().findViewById<MaterialButton>(com.vellarex.user.R.id.btn_get_verification_code).isEnabled =
                true
        } else {
            requireView().findViewById<MaterialButton>(com.vellarex.user.R.id.btn_get_verification_code).text =
                "${codeTime.millisUntilFinished}s后重新获取"
            requireView().findViewById<MaterialButton>(com.vellarex.user.R.id.btn_get_verification_code).isEnabled =
                false
        }
    }

}
