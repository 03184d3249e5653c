/*
 * Settings screen for the face-payment account, with two buttons. One opens the face record list;
 * the other asks for a password and sends it to FaceAccountFrozenPresenter. The fragment is that
 * presenter's callback, so each request shows a loading dialog when it begins and closes it when
 * it finishes, while failures are ignored. A result with code 0 posts ClosePageEvent(100) to
 * EventBus and closes this page, and the server message is toasted in every case.
 */
package com.vellarex.ibd.smart.model.xian.iccard.face

import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.vellarex.customize.bus.http.presenter.card.FaceAccountFrozenPresenter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.weidget.LeftIconButton
import com.vellarex.ibd.smart.model.xian.iccard.R
import com.vellarex.ibd.smart.model.xian.iccard.event.ClosePageEvent
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsBase
import com.kanyun.kace.AndroidExtensionsImpl

import org.greenrobot.eventbus.EventBus

class FaceFragment : BaseFragment(),AndroidExtensions, BaseCallback {
    private val androidExtensionsImpl = AndroidExtensionsImpl()

    override fun onRequestBegin(presenter: Any?) {
        buildDialog()
    }

    override fun onRequestFinish(presenter: Any?) {
        closedDialog()
    }

    override fun onFail(presenter: Any?, msg: String?) {
    }

    override fun initRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.xa_card_fragment_face, container, false)
    }
    override fun initChildView() {
        // 跳转刷脸记录
        findViewByIdCached(this, R.id.lb_btn_face_notes, LeftIconButton::class.java).setOnClickListener {
            val ctx = context!!
            val bundle = Bundle()
            // Returns before opening anything when a second tap comes too quickly, so a double tap
            // opens a single page.
            if (BtnClickUtils.isFastDoubleClick())return@setOnClickListener
            val name = FaceNotesFragment::class.java.name
            ctx.openFragment(name, "刷脸记录", bundle)
        }
        // 关闭刷脸账户
        findViewByIdCached(this, R.id.lb_btn_close_face, LeftIconButton::class.java).setOnClickListener {

            val inputServer = EditText(context!!)
            //把密码隐藏
            inputServer.transformationMethod = PasswordTransformationMethod.getInstance()
            inputServer.hint = "请输入密码"
            AlertDialog.Builder(context!!).setTitle("密码验证").setView(inputServer)
                .setPositiveButton(resources.getString(com.vellarex.user.R.string.confirm)) { _, _ ->
                    val password = inputServer.text.trim()
                    // The password is trimmed first, so input made only of spaces counts as empty
                    // and never reaches the presenter.
                    if (password.isNotEmpty()) {
                        faceAccountFrozenPresenter.faceAccountFrozen(password.toString())
                    } else {

                        showLongToast("密码不能为空")
                    }
                }.setNegativeButton("取消",null).show()
        }
    }
    private lateinit var faceAccountFrozenPresenter: FaceAccountFrozenPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        faceAccountFrozenPresenter = FaceAccountFrozenPresenter().apply {
            bindView(this@FaceFragment)
            observe(this@FaceFragment,{
                // Only code 0 closes the page; the message toast below runs for failures too.
                if (it.code == 0){
                    EventBus.getDefault().post(ClosePageEvent(100))
                    finishThis()
                }
                showLongToast(it.message)
            })
        }

    }

    /**
     * View lookups are delegated to the single AndroidExtensionsImpl instance, which serves cached
     * lookups.
     */
    override fun <T : View> findViewByIdCached(owner: AndroidExtensionsBase, id: Int, viewClass: Class<T>): T {
        return androidExtensionsImpl.findViewByIdCached(owner, id, viewClass)
    }

}
