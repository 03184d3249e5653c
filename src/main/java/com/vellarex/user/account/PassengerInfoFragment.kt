/*
 * Shows a passenger's stored identity details and collects a ride report (line, bus number,
 * boarding and alighting stops, temperature, note), which is submitted through a presenter.
 * Identity data is parsed from a JSON argument in initChildView. The line and vehicle can be
 * typed, picked from keyword lists, or filled by scanning a QR code: onActivityResult parses its
 * query parameters and resolves them through a second presenter. Both presenters are bound in
 * onCreate and unbound in onDestroy. On a successful submit, the request, stamped with the
 * returned time, is passed as JSON to a result screen and this screen closes.
 */
package com.vellarex.user.account

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.vellarex.customize.bus.http.bean.CollectionUserInfoResponse
import com.vellarex.customize.bus.http.bean.PassengerInfoRequest
import com.vellarex.customize.bus.http.bean.QRCodeLineInfoRequest
import com.vellarex.customize.bus.http.bean.QRCodeLineInfoResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.presenter.user.PassengerInfoPresengter
import com.vellarex.customize.bus.http.presenter.user.QRCodeLineInfoPresenter
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.domain.ProxyHelper
import com.vellarex.ibd.base.model.scanning.android.CaptureActivity
import com.vellarex.ibd.base.model.scanning.bean.ZxingConfig
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.PermissionXUtils
import com.vellarex.ibd.base.model.util.ToastUtil
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.user.R
import kotlinx.android.synthetic.main.user_fragment_passenger_info.*
import java.net.URLDecoder

/**
 * Acts as the callback for both presenters, so the shared onFail, onRequestBegin and
 * onRequestFinish handlers serve requests from either one.
 */
class PassengerInfoFragment : BaseFragment(), PassengerInfoPresengter.PassengerInfoCallback, QRCodeLineInfoPresenter.QRCodeLineCallback {
    private lateinit var passengerInfoPresengter: PassengerInfoPresengter
    private lateinit var qRCodeLineInfoPresenter: QRCodeLineInfoPresenter
    /**
     * Assigned only when submit passes validation, and reused by passengerInfo to attach the
     * returned time.
     */
    private lateinit var passengerInfoRequest: PassengerInfoRequest
    /**
     * Set in initChildView and read by the submit handler; reading it before initChildView runs
     * throws because the property is lateinit.
     */
    private lateinit var info: CollectionUserInfoResponse
    override fun initRootView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.user_fragment_passenger_info, container, false)

        return view

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        passengerInfoPresengter = PassengerInfoPresengter()
        passengerInfoPresengter.bindView(this)
        qRCodeLineInfoPresenter = QRCodeLineInfoPresenter()
        qRCodeLineInfoPresenter.bindView(this)
    }

    override fun initChildView() {
        val gson = BaseModelApplication.getGson()
        // The fragment must be opened with arguments holding the collectionUserInfoResponse JSON;
        // with no arguments the !! throws.
        info = gson.fromJson(arguments!!.getString("collectionUserInfoResponse"), CollectionUserInfoResponse::class.java)
        tv_name.text = info.userName
        tv_certificate_type.text = getType(info.documentType)
        tv_certificate_num.text = info.documentNumber
        // The displayed phone comes from the login cache, while submit sends info.userPhone, so
        // the two may differ.
        tv_phone_num.text = UserLoginCache.getUserInfo().phone!!
        tv_gender.text = getGender(info.gender)
    }

    override fun initListener() {
        tv_recording.setOnClickListener {
            val bundle = Bundle()
            if (BtnClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            openFragment(context!!, RidingRecordFragment::class.java.name, "乘车记录", bundle)
        }
        iv_back.setOnClickListener {
            finishThis()
        }
        val keywordService = ProxyHelper.getKeywordService()
        // The "0" keyword list only makes et_content open the picker dialog when it is non-empty;
        // with an empty list, tapping the field does nothing.
        keywordService.searchLineKeyWord("0") { _, lineKeyWordList ->
            if (!lineKeyWordList.isNullOrEmpty()) {
                et_content.setOnClickListener {
                    initLineDialog(lineKeyWordList)
                }
            }
        }
        keywordService.searchLineKeyWord("1") { _, lineKeyWordList ->
            if (!lineKeyWordList.isNullOrEmpty()) {
                // A single adapter is shared by the boarding and alighting fields, so both suggest
                // the same "1" keyword list.
                var arrayAdapter = ArrayAdapter<String>(context!!, android.R.layout.simple_dropdown_item_1line, lineKeyWordList)
                et_up_content.setAdapter(arrayAdapter)
                et_down_content.setAdapter(arrayAdapter)
            }
        }


        btn_modify_info.setOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("showTitle", false)
            bundle.putString("collectionUserInfoResponse", arguments!!.getString("collectionUserInfoResponse"))
            if (!BtnClickUtils.isFastDoubleClick()) {
                openFragment(context!!, UserInfoReportFragment::class.java.name, "乘客信息认证", bundle)
            }
            // finishThis runs even when a fast double click skipped opening the edit screen, so
            // the screen closes either way.
            finishThis()
        }
        floatingActionButton.setOnClickListener {
            // The permission callback gets a reference to this fragment and opens the scanner only
            // when the status is 0.
            PermissionXUtils.getInstance().request(requireActivity(), PermissionXUtils.getInstance().camera, CameraPermissionCallback(this))
        }

        btn_submit.setOnClickListener {
            val content = et_content.text
            // Only the line and the bus number are required, checked in that order; the other
            // inputs can be empty and are sent as read.
            if (content == null || content.isEmpty()) {
                showLongToast("请输入线路")
                return@setOnClickListener
            }
            val busNumContent = cdt_bus_num.getContentText()
            if (busNumContent == null || busNumContent.isEmpty()) {
                showLongToast("请输入车辆编号")
                return@setOnClickListener
            }
            val certificateType = info.documentType
            val certificateNumber = info.documentNumber
            val gender = info.gender
            val temperature = cdt_body_temperature.getContentText()
            val startStation = et_up_content.text.toString()
            val phone = info.userPhone
            val note = cdt_note.getContentText()
            val name = info.userName
            val site = et_down_content.text.toString()

            // The arguments are positional and must follow PassengerInfoRequest's constructor
            // order; the literal values are sent unchanged.
            passengerInfoRequest = PassengerInfoRequest(busNumContent, certificateNumber, certificateType, site, gender, "0", content.toString(), note, "", "0", "1", temperature, startStation, name, phone, "")
            passengerInfoPresengter.passengerInfo(passengerInfoRequest)
        }


    }

    private fun initLineDialog(stringList: List<String>) {
        // The dialog is shown before its content is set; the content is then sized to the full
        // display width and height.
        var dialog = Dialog(context!!)
        dialog.show()
        var view = LayoutInflater.from(context).inflate(R.layout.user_view_select_line, null)
        var auto = view.findViewById<AppCompatAutoCompleteTextView>(R.id.tv_select)
        var back = view.findViewById<ImageView>(R.id.imageView4)
        auto.setAdapter(ArrayAdapter(context!!, android.R.layout.simple_dropdown_item_1line, stringList))
        // Picking a suggestion copies that row's text into et_content and closes the dialog.
        auto.setOnItemClickListener { parent, view, position, id ->
            et_content.text = (view as TextView).text
            dialog.dismiss()
        }
        back.setOnClickListener {
            dialog.dismiss()
        }
        val wm = activity!!.windowManager
        val width = wm.defaultDisplay.width
        val height = wm.defaultDisplay.height
        dialog.setContentView(view, ViewGroup.LayoutParams(width, height))


    }

    override fun passengerInfo(data: String, requestFail: ResultBean<String>) {
        // A code of 0 counts as success; the returned data string becomes the request's time
        // before the request is serialized for the result screen.
        if (requestFail.code == 0) {
            val bundle = Bundle()
            passengerInfoRequest.time = data
            val gson = BaseModelApplication.getGson()
            bundle.putString("passengerInfoRequest", gson.toJson(passengerInfoRequest))
            if (!BtnClickUtils.isFastDoubleClick()) {
                openFragment(context!!, UserInfoReportResultFragment::class.java.name, "乘客信息生成", bundle)
            }
            finishThis()
        } else {
            showLongToast(requestFail.message)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        val codedContent = data.getStringExtra("codedContent")
        if (codedContent.isNullOrEmpty()) {
            return
        }
        // Everything after the last "?" is split on "&". For example,
        // "a?lineName=L%201&carNumber=B7&regionCode=R1&qrCodeNumber=Q9" gives four pairs, and
        // lineName decodes to "L 1". If there is no "?", the whole string is split.
        val split = codedContent.substringAfterLast("?").split("&")
        if (split.isNotEmpty()) {
            var regionCode = ""
            var qrCodeNumber = ""
            try {
            // The key is the text before the first "=" and the value is the text after the last
            // "="; carNumber is used without URL decoding, and unknown keys are ignored.
            split.forEach {
                if ("lineName" == it.substringBefore("=")) {
                    et_content.text = URLDecoder.decode(it.substringAfterLast("="), "UTF-8")
                } else if ("carNumber" == it.substringBefore("=")) {
                    cdt_bus_num.setContentText(it.substringAfterLast("="))
                } else if ("regionCode" == it.substringBefore("=")) {
                    regionCode = URLDecoder.decode(it.substringAfterLast("="), "UTF-8")
                } else if ("qrCodeNumber" == it.substringBefore("=")) {
                    qrCodeNumber = URLDecoder.decode(it.substringAfterLast("="), "UTF-8")
                }
            }
            } catch (e: IllegalArgumentException) {
                // URLDecoder throws IllegalArgumentException on a malformed escape such as "%G1";
                // fields set by earlier pairs stay filled.
                showLongToast("无效二维码")
                return
            }
            // The lookup needs both regionCode and qrCodeNumber; a code carrying only lineName and
            // carNumber fills those fields and then shows the invalid-code toast.
            if (regionCode.isNullOrEmpty() || qrCodeNumber.isNullOrEmpty()) {
                showLongToast("无效二维码")
                return
            }
            qRCodeLineInfoPresenter.getQRCodeLineInfo(QRCodeLineInfoRequest(qrCodeNumber, regionCode))


        }


    }

    override fun qrCodeLineInfo(data: ResultBean<QRCodeLineInfoResponse>) {
        if (data.code == 0) {
            // A successful lookup overwrites the line and bus number that may already have been
            // filled from the QR parameters.
            et_content.text = data.data.lineName
            cdt_bus_num.setContentText(data.data.carNumber)
        } else {
            showLongToast(data.message)
        }
    }

    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

    override fun onRequestBegin(presenter: Any?) {
        // Both presenters report their start and finish through these two methods, which show and
        // close the loading dialog.
        buildDialog()
    }

    override fun onRequestFinish(presenter: Any?) {
        closedDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        passengerInfoPresengter.unBindView()
        qRCodeLineInfoPresenter.unBindView()
    }

    /**
     * Public so that CameraPermissionCallback can call it; the scan result returns to
     * onActivityResult under request code 1000.
     */
    fun openCamera() {
        val intent = Intent(context, CaptureActivity::class.java)
        val config = ZxingConfig()
        config.decodeBarCode = false//是否识别条码
        config.showbottomLayout = false
        config.playBeep = true//是否播放提示音
        config.shake = true//震动
        config.reactColor = R.color.colorAccent
        config.frameLineColor = R.color.colorAccent
        config.scanLineColor = R.color.colorAccent

        intent.putExtra("zxingConfig", config)
        startActivityForResult(intent, 1000)
    }

    /**
     * Maps document codes "1", "2" and "3" to labels for ID card, driver's license and passport;
     * any other code shows the ID card label.
     */
    private fun getType(type: String): String {

        when (type) {
            "1" -> return "身份证"
            "2" -> return "驾驶证"
            "3" -> return "护照"
            else -> return "身份证"
        }
    }

    /**
     * Code "1" shows male and "2" female; any other value also shows male.
     */
    private fun getGender(type: String): String {

        when (type) {
            "1" -> return "男"
            "2" -> return "女"
            else -> return "男"
        }
    }

    /**
     * Nested class holding the fragment instance so the permission result can open the camera or
     * show a toast in the fragment's context.
     */
    private class CameraPermissionCallback(val passengerInfoFragment: PassengerInfoFragment) : PermissionXUtils.PermissionCallback {
        override fun onSuccess(status: Int) {
            if (status == 0) {
                passengerInfoFragment.openCamera()
            } else {
                ToastUtil.showLongToast(passengerInfoFragment.requireContext(), "您拒绝了相机权限，可在设置中打开！")

            }
        }


    }

}
