/*
 * Sets a new password for the phone number passed in through the fragment's arguments, without
 * asking for the old one. modify trims both password fields and stops at the first failed check
 * with a toast. Only then does it send the request through ModifyPasswordPresenter, which reports
 * back through modifyPasswordSuccess and through the begin and finish hooks that open and close a
 * progress dialog.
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
import com.vellarex.ibd.base.model.util.ToastUtil
import com.vellarex.user.R

class ModifyPassword2Fragment : BaseFragment(), ModifyPasswordPresenter.ModifyPasswordCallBack {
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
    ): View = inflater!!.inflate(R.layout.fragment_modify2_password, container, false)

    override fun initListener() {
        requireView().findViewById<Button>(R.id.btn_modify).setOnClickListener {
            modify()
        }
    }

    private fun modify() {
        val newPassword = requireView().findViewById<AppCompatEditText>(R.id.ed_new_password).text!!
            .trim().toString()
        val confirmPassword =
            requireView().findViewById<AppCompatEditText>(R.id.ed_confirm_password).text!!
                .trim().toString()

        // Both fields are trimmed first, so an entry made only of spaces counts as empty here.
        if (newPassword.isEmpty() || confirmPassword.isEmpty()) {
            ToastUtil.showLongToast(context, "密码不能为空")
            return
        }
        if (newPassword != confirmPassword) {
            ToastUtil.showLongToast(context, "两次输入的密码不一致")
            return
        }
        // The two strings are equal by this point, so this is a single length test: 6 and 16
        // characters pass, while 5 or 17 fail.
        if (newPassword.length !in 6..16 || confirmPassword.length !in 6..16) {
            ToastUtil.showLongToast(context, "密码最少6位,最多16位")
            return
        }
            // arguments!! throws if the fragment was created without an arguments bundle, and a
            // missing "Phone" key yields an empty string.
            val phoneNum = arguments!!.getString("Phone", "")
            // A fixed literal fills the first argument, the position where ModifyPasswordFragment
            // passes the old password.
            modifyPasswordPresenter.modifyPassword(ModifyPasswordBean("!@#$", newPassword,phoneNum))
    }

    override fun modifyPasswordSuccess(data: ResultBean<String>) {
        if(data.code == 0){
            // On success this screen only closes; the login cache is left as it is.
            finishThis()
        }else{
            ToastUtil.showLongToast(context, data.message)
        }
    }

    override fun onRequestBegin(source: Any?) = buildDialog()

    override fun onRequestFinish(source: Any?) {
        closedDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        modifyPasswordPresenter.unBindView()
    }

    override fun onFail(source: Any?, msg: String?) {}
}
