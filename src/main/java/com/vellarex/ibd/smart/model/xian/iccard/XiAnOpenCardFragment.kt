/*
 * Shows an agreement page in an embedded web view and, once the checkbox is ticked, either opens a
 * bus card (type 1) or asks for the camera and registers a face account (type 2). Both presenters
 * are created and observed in onCreate, and their results drive navigation. Card success opens the
 * recharge screen and closes this page. Face success launches the liveness activity. The button is
 * disabled in onRequestBegin and re-enabled on any failure. EventBus is registered in onCreate and
 * unregistered in onDestroy, and a ClosePageEvent with code 1 closes the page.
 */
package com.vellarex.ibd.smart.model.xian.iccard

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer

import com.vellarex.customize.bus.http.bean.OpenCard
import com.vellarex.customize.bus.http.presenter.card.FaceAccountRegisterPresenter
import com.vellarex.customize.bus.http.presenter.card.OpenCardPresenter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.ActiveCache
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.ibd.smart.model.xian.iccard.event.ClosePageEvent
import com.vellarex.ibd.smart.model.xian.iccard.face.faceConfig
import com.vellarex.ibd.smart.model.xian.iccard.face.FaceLivenessExpActivity
import com.vellarex.user.account.VerifiedFragment
import kotlinx.android.synthetic.main.xa_card_fragment_open_card.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//西安公交开卡界面
class XiAnOpenCardFragment : BaseFragment(), BaseCallback {
    private lateinit var openCardPresenter: OpenCardPresenter<OpenCard>
    private lateinit var faceAccountRegisterPresenter: FaceAccountRegisterPresenter
    /**
     * Holds 1 or 2, read from the "type" argument in initChildView.
     */
    private var type = 1


    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater!!.inflate(R.layout.xa_card_fragment_open_card, container, false)

    }

    override fun initChildView() {

        //1开卡 2刷脸
        val arguments = arguments!!

        // A missing argument gives 0, which matches no branch here or in the click handler, so no
        // page is loaded and a tap does nothing.
        type =
                arguments.getInt("type", 0)

        val webViewFragment = WebViewFragment()

        val bundle = Bundle()
        when (type) {
            1 -> {
                bundle.putString("url", "/file/agreement/cardManual.html".getFullPath())
                bundle.putString("title", "开卡")
                button.text = "开卡"
            }
            // Unlike type 1, no title is put into the bundle here.
            2 -> {
                bundle.putString("url", "/file/agreement/faceCardManual.html".getFullPath())
                button.text = "开通刷脸乘车"
            }
        }

        // The arguments must be set before the transaction is committed so the web view fragment
        // can read its url.
        webViewFragment.arguments = bundle

        val manager = childFragmentManager.beginTransaction()

        manager.replace(R.id.frameLayout, webViewFragment)

        manager.commit()

    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Registering here is required for choseEvent to receive events. It is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this)


        openCardPresenter = OpenCardPresenter()

        // Code 0 means success, and any other code shows the server message.
        openCardPresenter.observe(this, Observer {

            if (it.code == 0) {
                val context = context!!
                val bundle = Bundle()

                // The double-click guard skips only the navigation, while the page still closes
                // and the toast still shows.
                if (!BtnClickUtils.isFastDoubleClick()) {

                    val name = XiAnIcCardRechargeFragment::class.java.name

                    openFragment(context, name, "充值", bundle)
                }

                finishThis()

                showLongToast(it.message)

            } else {

                // Re-enabling lets the user retry after onRequestBegin disabled the button.
                button.isEnabled = true
                showLongToast(it.message)
            }
        })

        faceAccountRegisterPresenter = FaceAccountRegisterPresenter()

        faceAccountRegisterPresenter.observe(this, Observer {

            if (it.code == 0) {
                // This runs before the double-click and login checks, so it happens even when the
                // activity is not started.
                faceConfig(context!!)

                val context = context!!
                val bundle = Bundle()


                if (BtnClickUtils.isFastDoubleClick()) {
                    return@Observer
                }

                // If the liveness activity needs a login, the login screen opens instead.
                if (ActiveCache.needLogin(FaceLivenessExpActivity::class.java.name)) {

                    UserLoginCache.openLogin(context)

                    return@Observer
                }

                val intent = Intent(context, FaceLivenessExpActivity::class.java)

                intent.putExtras(bundle)

                context.startActivity(intent)

            } else {


                // The button is re-enabled so the user can retry the registration.
                button.isEnabled = true
                showLongToast(it.message)

            }

        })

    }

    /**
     * MAIN delivery keeps finishThis on the UI thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun choseEvent(closePageEvent: ClosePageEvent) {

        // Events with any other code are ignored.
        if (closePageEvent.code == 1)
            finishThis()
    }

    override fun initListener() {

        button.setOnClickListener {

            if (checkBox.isChecked) {

                // An unticked checkbox shows a toast, and a logged-out user is sent to login.
                if(!UserLoginCache.isLogin()) {
                    val context = context!!
                    UserLoginCache.openLogin(context)
                    return@setOnClickListener
                }

                when (type) {
                    1 -> openCard()
                    2 -> {
                        // Request code 1 is matched in onRequestPermissionsResult, which starts
                        // the face registration.
                        requestPermissions(arrayOf(Manifest.permission.CAMERA), 1)
                    }
                }

            } else {
                showLongToast("请阅读并同意协议")
            }

        }
    }

    //开卡
    private fun openCard() {

        val loginInfo = UserLoginCache.getUserInfo()

        // Status "0" prompts for real-name verification and "1" goes straight to the request. Any
        // other value does nothing.
        if (loginInfo.identityStatus == "0") {

            val context = context!!
            AlertDialog.Builder(context)
                    .setTitle("提醒")
                    .setMessage(
                        "为了保障您在使用西安公交乘车码的合法权益和资金安" +
                                    "全，请在首次使用时先进行实名认证"
                    )
                    .setPositiveButton(
                        "去实名认证"
                    ) { dialog, which ->

                        val context = this@XiAnOpenCardFragment.context!!
                        val bundle = Bundle()

                        // A fast second tap still dismisses the dialog but opens nothing.
                        if (BtnClickUtils.isFastDoubleClick()) {
                            return@setPositiveButton
                        }

                        val name = VerifiedFragment::class.java.name

                        openFragment(context, name, "实名认证", bundle)

                    }
                    .setNegativeButton("取消", null)
                    .show()

        } else if (loginInfo.identityStatus == "1") {
            //去开卡
            openCardPresenter.get()

        }
    }


    /**
     * Disabling blocks repeated taps while a request is running.
     */
    override fun onRequestBegin(presenter: Any?) {
        button.isEnabled = false
    }

    override fun onRequestFinish(presenter: Any?) {


    }

    override fun onFail(presenter: Any?, msg: String?) {

        showLongToast(msg)

        button.isEnabled = true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only a granted first result continues. A denial or an empty result does nothing, and the
        // button stays enabled.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            faceAccountRegisterPresenter.register()

        }


    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

}
