package com.vellarex.ibd.smart.model.custom.bus.modular.customized.passenger

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import com.vellarex.customize.bus.http.bean.PassengerInfoResponse
import com.vellarex.customize.bus.http.http.customBusApiService
import com.vellarex.ibd.base.model.util.PermissionXUtils
import com.vellarex.ibd.smart.model.custom.bus.event.RemovePassengerEvent
import com.vellarex.ibd.smart.model.custom.bus.util.CameraAlertDialog
import org.greenrobot.eventbus.EventBus
import java.io.File

/** The backend path that prices a fixed-line order before it is placed. */
internal const val fixedCalculatePriceUrl = "api/custom/fixedCalculatePrice"

/** Posts a request body to a backend path: Http.get(path).body(bean).execute(). */
internal object Http {
    fun get(url: String) = Request(url)

    class Request(private val url: String) {
        private var body: Any = Any()

        fun body(body: Any) = apply { this.body = body }

        suspend fun execute() = customBusApiService.calculatePrice(url, body)
    }
}

/** A chosen passenger (name and phone) with a button that removes it (RemovePassengerEvent with its index). */
class ItemPassengerView(context: Context) : LinearLayout(context) {
    lateinit var bean: PassengerInfoResponse
        private set
    private val name = TextView(context)

    init {
        setPadding(16, 16, 16, 16)
        addView(name, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setInfo(index: Int, info: PassengerInfoResponse) {
        bean = info
        name.text = "${info.passengerName}  ${info.phoneNumber}"
        addView(TextView(context).apply { text = "删除"; setOnClickListener { EventBus.getDefault().post(RemovePassengerEvent(index)) } })
    }
}

/** With the album permission, offers the album or the camera; the photo goes back to the page as a picked image. */
class PhotoPermissionCallback(private val page: MiddleMorePassengerInfoFragment) : PermissionXUtils.PermissionCallback {
    override fun onSuccess(status: Int) {
        if (status != 0) return page.showLongToast("您拒绝了相册权限，可在设置中打开！")
        val dialog = CameraAlertDialog()
        dialog.registerPicCallBackListener(object : CameraAlertDialog.PicCallBackListener {
            override fun picCallBack(path: String) =
                page.onActivityResult(page.REQUEST_PICK_IMAGE, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(path))))
        })
        dialog.show(page.childFragmentManager, "CameraAlertDialog")
    }
}
