/*
 * Builds the About screen: it shows the app's version name, the app name and a company name taken
 * from the "companyName" argument. It also links to the user agreement page and the privacy
 * dialog. A long press on the app name toggles a panel of cached location details. Tapping the
 * version row asks DataDictionaryPresenter for the "YDDV" dictionary. onDataDictionarySuccess then
 * compares the returned versionCode with the installed one and shows a toast when the server's is
 * higher. The presenter is created and bound in onCreate and unbound in onDestroy.
 */
package com.vellarex.user.about

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.vellarex.customize.bus.http.bean.DataDictionaryRequest
import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.card.DataDictionaryPresenter
import com.vellarex.customize.bus.http.presenter.card.DataDictionaryPresenter.DataDictionaryCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.getAppName
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.getTimeToString
import com.vellarex.ibd.base.model.util.getVersionCode
import com.vellarex.ibd.base.model.util.getVersionName
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.webview.UserAgreementFragmentDialog
import com.vellarex.ibd.base.model.webview.WebViewFragment
import com.vellarex.ibd.base.model.weidget.IconButton
import com.vellarex.user.R
import com.google.gson.Gson

class AboutFragment : BaseFragment() , DataDictionaryCallback {


    /**
     * Set in onCreate, before the view callbacks that use it on a tap.
     */
    private lateinit var dataDictionaryPresenter: DataDictionaryPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataDictionaryPresenter = DataDictionaryPresenter()
        // Passes this fragment, which implements DataDictionaryCallback, to receive the request
        // callbacks below.
        dataDictionaryPresenter.bindView(this)
    }

    override fun initRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false for attachToRoot leaves attaching the returned view to the fragment
        // framework.
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    /**
     * requireView throws if it runs before the root view exists.
     */
    override fun initChildView() {
        requireView().findViewById<TextView>(R.id.tv_version_name).text =
            "v${getVersionName(requireContext())}"
        requireView().findViewById<RelativeLayout>(R.id.version_btn).setOnClickListener {
            // Each tap sends a new request; the reply comes back through onDataDictionarySuccess
            // or onFail.
            dataDictionaryPresenter.getDictionaryInfo(DataDictionaryRequest("YDDV"))
        }
        requireView().findViewById<TextView>(R.id.about_fg_test_btn).text =
            getAppName(requireContext())

        // The text is null when there are no arguments or no such key, and a TextView shows null
        // text as empty.
        requireView().findViewById<TextView>(R.id.tv_company_name).text = arguments?.getString("companyName")
    }

    override fun initListener() {
        requireView().findViewById<IconButton>(R.id.user_book_btn).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("url", getFullPath("/file/agreement/userPrivacyAgreement.html"))
            // This only returns from the listener lambda, so a fast second tap opens no page.
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            openFragment(requireContext(), WebViewFragment::class.java.name, "用户协议", bundle)
        }
        requireView().findViewById<IconButton>(R.id.user_private_btn).setOnClickListener {
            UserAgreementFragmentDialog().show(requireActivity().supportFragmentManager, "myAlert")
        }
        // Long press toggles the location debug info panel
        requireView().findViewById<TextView>(R.id.about_fg_test_btn).setOnLongClickListener {
            // The text is rebuilt on every show, so the panel reflects the cache at that moment.
            if (requireView().findViewById<TextView>(R.id.test_info).visibility == View.VISIBLE) {
                requireView().findViewById<TextView>(R.id.test_info).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.test_info).visibility = View.VISIBLE

                // The lines are joined with <br> for Html.fromHtml. cityCenter must hold at least
                // two entries, or the indexing throws. A null location prints "null" through the
                // safe calls, and its time falls back to 0.
                val cityInfo = StringBuilder()
                    .append("设置城市名称 = ${UserLocationCache.cityName}").append("<br>")
                    .append("设置城市code = ${UserLocationCache.cityCode}").append("<br>")
                    .append("设置城市默认中心 = ${UserLocationCache.cityCenter[0]},${UserLocationCache.cityCenter[1]}")
                    .append("<br>")
                    .append("定位当前城市code = ${UserLocationCache.location?.cityCode}").append("<br>")
                    .append("定位当前城市名称 = ${UserLocationCache.location?.city}").append("<br>")
                    .append("定位当前城市位置= ${UserLocationCache.location?.latitude},${UserLocationCache.location?.longitude}")
                    .append("<br>")
                    .append("当前的Poi点信息=${Gson().toJson(UserLocationCache.locationPoiInfo)}")
                    .append("<br>")
                    .append("定位当前城市地址= ${UserLocationCache.location?.address} ").append("<br>")
                    .append("详细信息 = ${UserLocationCache.location?.errorInfo}").append("<br>")
                    .append("当前定位时间 = ${getTimeToString(UserLocationCache.location?.time ?: 0L)}")
                requireView().findViewById<TextView>(R.id.test_info).text =
                    Html.fromHtml(cityInfo.toString())
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
    }

    override fun onRequestBegin(presenter: Any?) {

    }

    override fun onRequestFinish(presenter: Any?) {

    }

    override fun onDataDictionarySuccess(data: ResultBean<ArrayList<DictionaryInfo>>) {
        // Replies with any other code are ignored.
        if (data.code == 0) {
            var downloadUrl = ""
            var versionName = ""
            // The default "0" is never above a positive installed version code, so a reply without
            // a "versionCode" entry shows no toast.
            var versionCode = "0"
            var explanation = ""
            // Each entry is matched on value, with its remark as the payload; unknown values are
            // skipped, and a repeated value keeps the last remark.
            for (dt in data.data) {
                when (dt.value) {
                    "versionName" -> {
                        versionName = dt.remark
                    }
                    "versionCode" -> {
                        // Kept as text until the comparison, where toIntSafely converts it.
                        versionCode = dt.remark
                    }
                    "downloadUrl" -> {
                        downloadUrl = dt.remark
                    }
                    "explanation" -> {
                        explanation = dt.remark
                    }
                }
            }
            // For example, server 13 and installed 12 shows the toast; server 12 and installed 12
            // does not.
            if (versionCode.toIntSafely() > getVersionCode(requireContext())) {
                showLongToast("请前往应用商店检查更新")
            }
        }
    }

    /**
     * Left empty, so a failed version request gives no message.
     */
    override fun onFail(presenter: Any?, msg: String?) {

    }


    override fun onDestroy() {
        super.onDestroy()

        // Releases the binding made in onCreate.
        dataDictionaryPresenter.unBindView()
    }
}
