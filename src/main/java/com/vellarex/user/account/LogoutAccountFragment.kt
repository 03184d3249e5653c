/*
 * Lets a logged-in user close their account. The account-closing agreement is shown in an embedded
 * web page, and a button that works only once the agreement checkbox is ticked asks for the
 * password in a dialog and hands it to DeleteUserPresenter. The result comes back through the
 * observer registered in onCreate: a zero code ends the local session, broadcasts ExitLogin and
 * closes the screen, while other codes and onFail show a toast.
 */
package com.vellarex.user.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.vellarex.customize.bus.http.presenter.user.DeleteUserPresenter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.user.R
import com.vellarex.user.event.ExitLogin

import org.greenrobot.eventbus.EventBus

class LogoutAccountFragment:BaseFragment(), BaseCallback {
    private lateinit var deleteUserPresenter: DeleteUserPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deleteUserPresenter = DeleteUserPresenter()
        deleteUserPresenter.bindView(this)
        deleteUserPresenter.observe(this){
            // A zero code means the deletion succeeded. The login cache is cleared before
            // ExitLogin is posted, so anything reacting to the event runs after the local session
            // is gone.
            if(it.code == 0) {
                UserLoginCache.exitLogin()
                EventBus.getDefault().post(ExitLogin(true))
                finishThis()
            }else{
                showLongToast(it.message)
            }
        }
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater!!.inflate(R.layout.fragment_logout_account, container, false)


    override fun initChildView() {
        val fragment = WebViewFragment()
        val bundle = Bundle()
        // The agreement URL is built from a server-relative path and passed with a title under the
        // argument keys "url" and "title".
        bundle.putString("url", getFullPath("/file/agreement/unsubscribeAgreement.html"))
        bundle.putString("title", "注销账号")
        fragment.arguments = bundle
        childFragmentManager.beginTransaction().run {
            replace(R.id.frameLayout, fragment)
            commit()
        }
    }

    override fun initListener() {
        requireView().findViewById<Button>(R.id.button).setOnClickListener {
            if(requireView().findViewById<CheckBox>(R.id.checkBox).isChecked){
                AlertDialog.Builder(context!!)
                    .setTitle("密码验证")
                    .setView(R.layout.view_dialog_edit_text)
                    .setPositiveButton("确定") { dialog, _ ->
                        val textView = (dialog as AlertDialog).findViewById<TextView>(R.id.textView)!!
                        // The raw text is checked without trimming, so spaces count toward the 6
                        // to 16 range. For example, five letters plus a space (6) is sent, while
                        // 17 characters shows the error toast and sends nothing.
                        if (textView.text.isNullOrEmpty() || textView.text.toString().count() !in 6..16)
                            showLongToast("密码错误")
                        else
                            deleteUserPresenter.deleteUser(textView.text.toString())
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }else{
                showLongToast("请阅读并同意注销协议")
            }
        }
    }

    override fun onFail(source: Any?, msg: String?) {
        // onRequestBegin and onRequestFinish are empty, so no progress dialog appears during
        // deletion.
        showLongToast(msg)
    }

    override fun onRequestBegin(source: Any?) {}

    override fun onRequestFinish(source: Any?) {}
}
