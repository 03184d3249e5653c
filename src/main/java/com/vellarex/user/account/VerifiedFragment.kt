/*
 * Collects a name and a certificate number, requires the protocol checkbox to be ticked, and then
 * submits both values through UserVerifiedPresenter. The presenter's result is observed from
 * onCreate. A result code of 0 stores the returned user data in UserLoginCache and closes the
 * screen. Failures reach the user as toasts, either from that observer or from the BaseCallback
 * onFail method. Tapping the protocol text opens the agreement page in a WebViewFragment.
 */
package com.vellarex.user.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.vellarex.customize.bus.http.bean.UserVerified
import com.vellarex.customize.bus.http.presenter.user.UserVerifiedPresenter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.getTextNotNull
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.user.R
import com.google.android.material.textfield.TextInputEditText
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl

class VerifiedFragment :
    BaseFragment(), BaseCallback, AndroidExtensions by AndroidExtensionsImpl() {
    /**
     * Assigned in onCreate; being lateinit, any use before onCreate runs throws.
     */
    private lateinit var userVerifiedPresenter: UserVerifiedPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userVerifiedPresenter = UserVerifiedPresenter()
        // The observer is tied to this fragment's lifecycle. Only code 0 counts as success; any
        // other code shows the message and leaves the screen open.
        userVerifiedPresenter.observe(this) {
            if (it.code == 0) {
                //认证成功
                UserLoginCache.setUserInfo(it.data)
                showLongToast(it.message)
                finishThis()
            } else {
                showLongToast(it.message)
            }
        }
    }

    override fun initRootView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The inflater is asserted non-null, so a null inflater throws here.
        return inflater!!.inflate(R.layout.user_fragment_verified, container, false)
    }

    override fun initListener() {
        // The checks run in order: name, then certificate number, then checkbox. The first failure
        // shows a toast and returns without sending. Input is trimmed first, so a field holding
        // only spaces counts as empty.
        findViewByIdCached(this, R.id.btn, Button::class.java).setOnClickListener {
            val name = findViewByIdCached(this, R.id.edName, TextInputEditText::class.java)
                .getTextNotNull().trim().toString()
            if (name.isEmpty()) {
                showLongToast("请输入姓名")
                return@setOnClickListener
            }
            val cardNum = findViewByIdCached(this, R.id.edCertificate, TextInputEditText::class.java)
                .getTextNotNull().trim().toString()
            if (cardNum.isEmpty()) {
                showLongToast("请输入身份证号")
                return@setOnClickListener
            }
            if (!findViewByIdCached(this, R.id.cb_user_protocol, AppCompatCheckBox::class.java).isChecked) {
                showLongToast("请阅读并同意用户隐私协议")
                return@setOnClickListener
            }
            // The fields are read and trimmed again rather than reusing name and cardNum. Both
            // reads trim the same way, so the values sent match the ones just checked.
            userVerifiedPresenter.get(
                UserVerified(
                    findViewByIdCached(this, R.id.edName, TextInputEditText::class.java)
                        .getTextNotNull().trim().toString(),
                    findViewByIdCached(this, R.id.edCertificate, TextInputEditText::class.java)
                        .getTextNotNull().trim().toString()
                )
            )
        }
        findViewByIdCached(this, R.id.tv_user_protocol, TextView::class.java).setOnClickListener {
            val data = Bundle()
            // The agreement path goes through getFullPath and is passed under the "url" key of the
            // bundle that openFragment hands to WebViewFragment.
            data.putString(
                "url", getFullPath("/file/agreement/realNameValidationAgreement.html")
            )
            val context = requireContext()
            // ignore rapid repeated taps
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            context.openFragment(
                WebViewFragment::class.java.name, "用户隐私协议", data
            )
        }
    }

    /**
     * Left empty, so no loading state is shown while a request runs.
     */
    override fun onRequestBegin(presenter: Any) {
    }

    override fun onRequestFinish(presenter: Any) {
    }

    /**
     * Failures reported through BaseCallback only toast the message and keep the screen open.
     */
    override fun onFail(presenter: Any, msg: String) {
        showLongToast(msg)
    }
}
