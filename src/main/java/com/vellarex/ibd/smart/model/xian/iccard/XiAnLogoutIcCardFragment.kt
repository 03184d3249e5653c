/*
 * Screen for cancelling a Xi'an bus IC card. Setup embeds a web view showing the cancellation
 * agreement, then loads the card info and switches the page between loading, empty, error and
 * content states. The button works only once the agreement checkbox is ticked. It then fetches the
 * BCMD dictionary and shows the remark of its "XianCancellationMessage" entry in a confirmation
 * dialog. Confirming asks for a password when a payment account is bound, or else offers to open
 * the account page. The password, with the card number and uuid from the loaded card info, is sent
 * as the logout request, and on success the message is toasted and the screen closes.
 */
package com.vellarex.ibd.smart.model.xian.iccard

import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope

import com.vellarex.customize.bus.http.bean.BusCardInfoResponse
import com.vellarex.customize.bus.http.bean.CardLogoutRequest
import com.vellarex.customize.bus.http.bean.DataDictionaryRequest
import com.vellarex.customize.bus.http.config.safeRequest
import com.vellarex.customize.bus.http.http.busCardService
import com.vellarex.customize.bus.http.http.customBusApiService
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.base.UiStatusListener
import com.vellarex.ibd.base.model.cache.ActiveCache
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.ibd.smart.model.xian.iccard.databinding.XaFragmentLogoutIcCardBinding
import com.vellarex.user.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class XiAnLogoutIcCardFragment : BaseFragment(), UiStatusListener{

    /**
     * Assigned in initRootView, which runs before initChildView and initListener read it.
     */
    private lateinit var binding: XaFragmentLogoutIcCardBinding

    /**
     * Assigned only in the content branch of requestCardInfo; requestLogoutIcCard reads its
     * cardNum and cardUuid.
     */
    private lateinit var cardInfo: BusCardInfoResponse

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = XaFragmentLogoutIcCardBinding.inflate(inflater!!, container, false)
        return binding.root
    }

    override fun initChildView() {
        super.initChildView()

        // The child web view takes its page address and title from the "url" and "title" arguments
        // built below.
        val fragment = WebViewFragment()
        val bundle = Bundle().apply {
            val source = getFullPath("/file/agreement/cancelCardAgreement.html")
            putString("url", source)
            putString("title", "注销公交卡")
        }
        fragment.arguments = bundle

        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Using replace rather than add means a second setup run swaps out the previous agreement
        // view instead of stacking another.
        fragmentTransaction.replace(R.id.frameLayout, fragment)
        fragmentTransaction.commit()

        // Registering first lets onUiStatusListener receive status changes, such as a retry,
        // raised by the page states that requestCardInfo sets.
        setUiStatusListener(this)
        requestCardInfo()
    }

    override fun initListener() {
        super.initListener()

        binding.button.setOnClickListener {
            // The dictionary request, and so the whole cancel flow, starts only when the agreement
            // box is checked.
            if (binding.checkBox.isChecked)
                requestDataDictionary()
            else
                showLongToast("请阅读并同意注销协议")
        }
    }

    private fun requestCardInfo()
    {
        lifecycleScope.launch(Dispatchers.Main) {
            // The callbacks map the request result onto page states, and only a non-empty success
            // stores the card info.
            safeRequest(
                request = { busCardService.xiAnbusIcCardInfo() },
                showLoading = {
                    showPageLoadingStatus()
                },
                doOnEmpty = {
                    showPageEmptyStatus()
                },
                doOnError = {
                    showPageErrorStatus()
                },
                doResponse = {response,msg->
                    showPageContentStatus()
                    cardInfo = response
                }
            )
        }
    }

    /**
     * 获取数据字典 BCMD
     */
    private fun requestDataDictionary()
    {
        // Runs behind a blocking dialog, and any error text from the request is shown as a toast.
        lifecycleScope.launch(Dispatchers.Main) {
            safeRequest(
                request = {
                    customBusApiService.getDictionary2(
                        DataDictionaryRequest(dictionaryType = "BCMD")
                    )
                },
                showLoading = {
                    buildDialog()
                },
                closeLoading = {
                    closedDialog()
                },
                doOnError = {
                    showLongToast(it)
                },
                doResponse = {response,_->
                    val info = response.firstOrNull{ it.value == "XianCancellationMessage" }
                    if (info != null)
                    {
                        // If no dictionary entry matches, no dialog appears and the flow stops
                        // silently.
                        destroyCardInformationConfirm(info.remark)
                    }
                }
            )
        }
    }

    private fun requestLogoutIcCard(password: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            // The request is built before the call, so it carries the card info as it stood when
            // the password was confirmed.
            val request = CardLogoutRequest(cardInfo.cardNum,password,cardInfo.cardUuid)
            safeRequest(
                request = { busCardService.cardLogout(request) },
                showLoading = {
                    buildDialog()
                },
                closeLoading = {
                    closedDialog()
                },
                doOnError = {
                    showLongToast(it)
                },
                doResponse = {_,msg->
                    showLongToast(msg)
                    finishThis()
                }
            )
        }
    }


    /**
     * Neither branch of the positive button cancels the card directly; both only lead to the next
     * dialog.
     */
    fun destroyCardInformationConfirm(message: String)
    {
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton("注销") { dialog, which ->
                if (UserLoginCache.bindPayAccount())
                    // A bound payment account is required before the password step, since refunds
                    // go to that account.
                    checkPassword()
                else
                    checkBindPayAccount()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun checkPassword() {
        val editText = EditText(requireContext())
        // Masks the typed characters; the field is created fresh for each dialog, so no earlier
        // entry is kept.
        editText.transformationMethod = PasswordTransformationMethod.getInstance()
        editText.hint = "请输入密码"
        AlertDialog.Builder(requireContext())
            .setTitle("密码验证")
            .setView(editText)
            .setPositiveButton(resources.getString(R.string.confirm)) { _, _ ->
                val password = editText.text.trim()
                // The text is trimmed first, so an input of only spaces, such as "   ", counts as
                // empty and gets the toast instead of a request.
                if (password.isNotEmpty())
                    requestLogoutIcCard(password.toString())
                else
                    showLongToast("密码不能为空")
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun checkBindPayAccount() {

        // Only navigates to the account page; after binding, the user must start the cancel flow
        // again.
        AlertDialog.Builder(requireContext())
            .setMessage("您当前还未授权微信/支付宝绑定，退卡时可能无法退款到您的支付平台账户，请先进行授权绑定后再试！")
            .setPositiveButton("前往授权") { dialog, which ->
                openFragment(requireContext(), ActiveCache.getRouterPath("AccountInfo"), "用户信息")
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Any status other than 3 is ignored.
     */
    override fun onUiStatusListener(uiStatus: Int) {
        // status 3 reloads the card info
        if (uiStatus == 3)
            requestCardInfo()
    }
}
