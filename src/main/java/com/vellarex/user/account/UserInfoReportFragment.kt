/*
 * Collects a passenger's name, document number, gender and document type, fills them in from a
 * JSON argument when one is given, and sends them through UserInfoReportPresenter. The presenter
 * is bound in onCreate and unbound in onDestroy. Between those, its callbacks open a dialog when a
 * request starts, close it when the request ends, and show failure messages as toasts. Gender and
 * document type are stored as strings of 1-based radio-button positions. The submit handler stores
 * them in fields so that userInfoReportSuccess can send the same values, as JSON, to
 * PassengerInfoFragment.
 */
package com.vellarex.user.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import com.vellarex.customize.bus.http.bean.CollectionUserInfoResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.UserInfoCollection
import com.vellarex.customize.bus.http.presenter.user.UserInfoReportPresenter
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.ibd.base.model.weidget.CanClearEditTextView
import com.vellarex.user.R
import kotlinx.android.synthetic.main.user_fragment_u_info_report.*

class UserInfoReportFragment : BaseFragment(), UserInfoReportPresenter.UserInfoReportCallback {

    // Created in onCreate, before any view or listener can use it.
    private lateinit var userInfoReportPresenter: UserInfoReportPresenter

    // Gender code: the 1-based index of the checked button in radioGroup. Each submit overwrites
    // it, and userInfoReportSuccess reads it again.
    private var gender = "1"

    // Document type code, built the same way from radio_roup1.
    private var certificate = "1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userInfoReportPresenter = UserInfoReportPresenter().apply { bindView(this@UserInfoReportFragment) }
    }

    override fun initRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.user_fragment_u_info_report, container, false)

    override fun initChildView() {
        // Only this city code hides the two layouts; every other code leaves them as the layout
        // defines.
        if (UserLocationCache.CITY_CODE == "355") {
            linearLayout1.visibility = View.GONE
            linearLayout2.visibility = View.GONE
        }

    }

    override fun initListener() {
        // Prefilling happens only when the argument exists and is not empty. Without it, the form
        // keeps its layout defaults.
        arguments?.getString("collectionUserInfoResponse", "")?.let { str ->
            if (!str.isNullOrEmpty()) {
                val response = BaseModelApplication.getGson().fromJson(
                    str, CollectionUserInfoResponse::class.java
                )
                cdt_user_name.setContentText(response.userName)
                cdt_boarding_pass_num.setContentText(response.documentNumber)
                // Only the codes "1" and "2" are applied, so toInt() cannot fail here. Any other
                // value leaves the buttons as they were.
                when (response.gender) {
                    "1", "2" -> {
                        // Checks the button at position code-1 and unchecks the rest. For example,
                        // "2" checks child 1 and clears child 0.
                        for (index in 0 until radioGroup.childCount) {
                            (radioGroup.getChildAt(index) as RadioButton).isChecked =
                                index == (response.gender.toInt() - 1)
                        }
                    }
                }
                // Same mapping for document types "1" to "3". For example, "3" checks child 2 of
                // radio_roup1.
                when (response.documentType) {
                    "1", "2", "3" -> {
                        for (index in 0 until radio_roup1.childCount) {
                            (radio_roup1.getChildAt(index) as RadioButton).isChecked =
                                index == (response.documentType.toInt() - 1)
                        }
                    }
                }
            }
        }

        tv_protocol.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(
                "url",
                getFullPath("file/agreement/antiepidemicProtocol.html")
            )
            val context = context!!
            // Fast repeated taps return before opening anything; the bundle built above is then
            // discarded.
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            openFragment(context, WebViewFragment::class.java.name, "用户协议", bundle)
        }
        btn_submit.setOnClickListener {
            // Name is checked before document number, so only the first empty field gets a toast.
            if (!cdt_user_name.contentText.isNullOrEmpty()) {
                if (!cdt_boarding_pass_num.contentText.isNullOrEmpty()) {
                    // If no button is checked, gender keeps its previous value. If several are
                    // checked, the last one wins.
                    for (index in 0 until radioGroup.childCount) {
                        if ((radioGroup.getChildAt(index) as RadioButton).isChecked) {
                            gender = (index + 1).toString()
                        }
                    }
                    for (index in 0 until radio_roup1.childCount) {
                        if ((radio_roup1.getChildAt(index) as RadioButton).isChecked) {
                            certificate = (index + 1).toString()
                        }
                    }
                    // The agreement checkbox is enforced only for this city code; elsewhere an
                    // unchecked box does not block submission.
                    if (!checkbox.isChecked) {
                        if (UserLocationCache.CITY_CODE == "029") {
                            showLongToast("请阅读协议并同意")
                            return@setOnClickListener
                        }
                    }
                    // The phone comes from the login cache with !!, so a missing phone throws
                    // before the request is sent.
                    userInfoReportPresenter.userInfoReport(
                        UserInfoCollection(
                            cdt_boarding_pass_num.contentText,
                            certificate,
                            gender,
                            cdt_user_name.contentText,
                            UserLoginCache.getUserInfo().phone!!
                        )
                    )
                } else {
                    showLongToast("请填写证件号")
                }
            } else {
                showLongToast("请填写姓名")
            }
        }
        iv_back.setOnClickListener {
            finishThis()
        }

    }

    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

    override fun onRequestBegin(presenter: Any?) {
        // Paired with closedDialog in onRequestFinish.
        buildDialog()
    }

    override fun onRequestFinish(presenter: Any?) {
        closedDialog()
    }

    override fun userInfoReportSuccess(data: ResultBean<String>) {
        // Only code 0 counts as success. Any other code shows the message and keeps this screen
        // open.
        if (data.code == 0) {
            showLongToast(data.message)
            // The phone here comes from the login cache, as in the submitted request.
            val passengerInfoRequest = CollectionUserInfoResponse(
                cdt_boarding_pass_num.contentText,
                certificate,
                gender,
                cdt_user_name.contentText,
                UserLoginCache.getUserInfo().phone!!
            )
            val bundle = Bundle()
            // Uses the same argument key that initListener reads when prefilling.
            bundle.putString("collectionUserInfoResponse",BaseModelApplication.getGson().toJson(passengerInfoRequest))
            bundle.putBoolean("showTitle",false)
            val context = context!!
            // When a fast double click is detected, the next screen is not opened, but this one
            // still closes below.
            if (!BtnClickUtils.isFastDoubleClick()) {
                openFragment(context, PassengerInfoFragment::class.java.name, "乘客信息认证", bundle)
            }
            finishThis()
        } else {
            showLongToast(data.message)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unbinding stops presenter callbacks from reaching this fragment after it is destroyed.
        userInfoReportPresenter.unBindView()
    }
}
