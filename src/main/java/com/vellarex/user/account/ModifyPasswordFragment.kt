/*
 * Changes the password for a phone number typed on screen, given the old password. modify checks
 * the phone number, old password, new password and confirmation in that order, stops at the first
 * failure with a toast, and only then calls ModifyPasswordPresenter. That presenter is bound in
 * onCreate and unbound in onDestroy. A zero result code logs the user out, closes this screen and
 * opens login, while other codes and onFail show a toast.
 */
package com.vellarex.user.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.widget.AppCompatEditText

import com.vellarex.customize.bus.http.bean.ModifyPasswordBean
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.user.ModifyPasswordPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.ToastUtil
import com.vellarex.user.R
import com.vellarex.user.event.ExitLogin

import org.greenrobot.eventbus.EventBus

class ModifyPasswordFragment : BaseFragment(), ModifyPasswordPresenter.ModifyPasswordCallBack {
    private lateinit var modifyPasswordPresenter: ModifyPasswordPresenter
    override fun getTabName(): String = resources.getString(R.string.modify_password)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        modifyPasswordPresenter = ModifyPasswordPresenter()
        modifyPasswordPresenter.bindView(this)
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater!!.inflate(R.layout.fragment_modify_password, container, false)

    override fun initListener() {
        requireView().findViewById<Button>(R.id.btn_modify).setOnClickListener {
            modify()
        }
    }

    private fun modify() {
        val phoneNum = requireView().findViewById<AppCompatEditText>(R.id.ed_login_phone_num).text!!
            .trim().toString()
        // Only a trimmed entry of exactly 11 characters passes, so a 10- or 12-character entry
        // stops here. The characters themselves are not checked to be digits.
        if (phoneNum.isEmpty() || phoneNum.length != 11) {
            ToastUtil.showLongToast(context, "手机号错误")
            return
        }
        val oldPassword = requireView().findViewById<AppCompatEditText>(R.id.ed_old_password).text!!
            .trim().toString()
        // The old password must be 6 to 16 characters after trimming, the same range as the new
        // one, so out-of-range values are refused before any request is made.
        if (oldPassword.isEmpty() || oldPassword.length !in 6..16) {
            ToastUtil.showLongToast(context, "密码错误")
            return
        }
        val newPassword = requireView().findViewById<AppCompatEditText>(R.id.ed_new_password).text!!
            .trim().toString()
        val confirmPassword =
            requireView().findViewById<AppCompatEditText>(R.id.ed_confirm_password).text!!
                .trim().toString()

        if (newPassword.isEmpty() || confirmPassword.isEmpty()) {
            ToastUtil.showLongToast(context, "密码不能为空")
            return
        }
        if (newPassword != confirmPassword) {
            ToastUtil.showLongToast(context, "密码不一致")
            return
        }
        // Equality was checked above, so both lengths are the same here. For example, "abc12" (5)
        // fails and "abc123" (6) is sent.
        if (newPassword.length !in 6..16 || confirmPassword.length !in 6..16) {
            ToastUtil.showLongToast(context, "密码最少6位,最多16位")
            return
        } else {
            modifyPasswordPresenter.modifyPassword(ModifyPasswordBean(oldPassword, newPassword,phoneNum))
        }
    }

    override fun modifyPasswordSuccess(data: ResultBean<String>) {
        if(data.code == 0){
            // The steps run in order: the user sees the toast, the login cache is cleared, the
            // screen closes, ExitLogin is posted, and finally the login screen opens, so
            // subscribers and the login screen both run after the session was cleared.
            showLongToast("修改成功，请重新登录")
            UserLoginCache.exitLogin()
            finishThis()
            EventBus.getDefault().post(ExitLogin(true))
            UserLoginCache.openLogin(context)
        }else{
            ToastUtil.showLongToast(context, data.message)
        }
    }

    /**
     * Shows the base fragment's progress dialog while the request runs; onRequestFinish closes it.
     */
    override fun onRequestBegin(source: Any?) = buildDialog()

    override fun onRequestFinish(source: Any?) {
        closedDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        modifyPasswordPresenter.unBindView()
    }

    override fun onFail(source: Any?, msg: String?) {
        // If the presenter supplies no message, a fixed fallback text is shown instead of an empty
        // toast.
        ToastUtil.showLongToast(context, msg ?: "修改失败")
    }
}
