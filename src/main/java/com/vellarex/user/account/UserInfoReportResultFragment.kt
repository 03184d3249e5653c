/*
 * Shows a read-only summary of a passenger report taken from the "passengerInfoRequest" JSON
 * argument, one labelled line per field. The phone number comes from the login cache, not from the
 * argument. Two helpers turn the gender and document-type codes into labels, and both fall back to
 * the label for code "1" when the code is unknown.
 */
package com.vellarex.user.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vellarex.customize.bus.http.bean.PassengerInfoRequest
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.user.R
import kotlinx.android.synthetic.main.user_userinfo_report_result1.*

class UserInfoReportResultFragment : BaseFragment() {

    override fun initRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.user_userinfo_report_result1, container, false)

    override fun initChildView() {
        val gson = BaseModelApplication.getGson()
        val passengerInfoRequest =
            gson.fromJson(arguments!!.getString("passengerInfoRequest"), PassengerInfoRequest::class.java)
        tv_name.text = "姓\u3000\u3000名：\u3000" + passengerInfoRequest.userName
        tv_gender.text = "性\u3000\u3000别：\u3000" + getGender(passengerInfoRequest.gender)
        tv_certificate_type.text = "证件类型：\u3000" + getType(passengerInfoRequest.documentType)
        tv_certificate_number.text = "证件号码：\u3000" + passengerInfoRequest.documentNumber
        tv_phone.text = "联系电话：\u3000" + UserLoginCache.getUserInfo().phone!!
        tv_line_name.text = "乘车线路：\u3000" + passengerInfoRequest.lineName
        tv_up_bus_station.text = "上车站点：\u3000" + passengerInfoRequest.upStationName
        tv_down_bus_station.text = "下车站点：\u3000" + passengerInfoRequest.downStationName
        tv_bus_num.text = "车辆编号：\u3000" + passengerInfoRequest.carNumber
        // A degree sign is appended after the temperature value.
        tv_temperature.text = "测量体温：\u3000" + passengerInfoRequest.temperature + "°"
        tv_note.text = "备\u3000\u3000注：\u3000" + passengerInfoRequest.remark
        tv_time.text = "乘车时间" + passengerInfoRequest.time
    }

    // Maps "1", "2" and "3" to their labels. Any other value, including an empty string, gets the
    // same label as "1".
    private fun getType(content: String): String {
        return when (content) {
            "1" -> "身份证"
            "2" -> "驾驶证"
            "3" -> "护照"
            else -> "身份证"
        }
    }

    // Maps "1" and "2". Anything else is shown as the label for "1".
    private fun getGender(content: String): String {
        return when (content) {
            "1" -> "男"
            "2" -> "女"
            else -> "男"
        }
    }
}
