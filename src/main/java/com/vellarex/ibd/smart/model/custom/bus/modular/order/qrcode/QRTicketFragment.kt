/*
 * Shows a line ticket parsed from the JSON "object" argument, with a QR code built from the
 * "QRCode" argument. It also lets the user save a picture of the ticket layout to the gallery, or
 * ask for a new QR code after entering a password. The presenter is created and bound in onCreate
 * and unbound in onDestroy. Its callbacks show and close the loading dialog, report failures, and
 * redraw the QR image in oRCode. ticketId is filled only when the ticket parses, and the refresh
 * button does nothing while it is empty.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.order.qrcode

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.vellarex.customize.bus.http.bean.RefreshRidingQRCOdeRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.UserTicketsResponse
import com.vellarex.customize.bus.http.presenter.custom.ticket.RefreshRidingQRCodePresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.dp2px
import com.vellarex.ibd.base.model.util.fenToYuan
import com.vellarex.ibd.base.model.weidget.EncodingHandler
import com.vellarex.ibd.smart.model.custom.bus.R
import com.google.gson.Gson

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class QRTicketFragment : BaseFragment(), RefreshRidingQRCodePresenter.RefreshRidingQRCallback {

    /**
     * Set in onCreate, before any view setup or click can use it.
     */
    private lateinit var refreshRidingQRCodePresenter: RefreshRidingQRCodePresenter


    //----------------------data数据----------------------------------------
    private var ticketBean: UserTicketsResponse? = null
    /**
     * Stays empty if the "object" argument is missing. The download click checks it before opening
     * the dialog.
     */
    private var ticketId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refreshRidingQRCodePresenter = RefreshRidingQRCodePresenter()
        // Binding routes oRCode, onRequestBegin, onRequestFinish and onFail to this fragment.
        refreshRidingQRCodePresenter.bindView(this)
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater!!.inflate(R.layout.custom_qr_ticket_cut, container, false)
    }

    override fun initChildView() {
        val gson = Gson()
        // When the "object" argument is absent, Gson returns null, the let block below is skipped
        // and the views keep their layout defaults.
        ticketBean = gson.fromJson(
            arguments?.getString("object"),
            UserTicketsResponse::class.java
        )
        ticketBean?.let {
            ticketId = it.ticketId
            requireView().findViewById<TextView>(R.id.tv_line_name).text =
                it.lineTicketInfo!!.upStationName + " \u21CC " + it.lineTicketInfo!!.downStationName
            // Splitting on the space keeps only the part before the first space of the start and
            // end times.
            val start = it.effectiveStartTime.split(" ").get(0)
            val end = it.effectiveEndTime.split(" ").get(0)
            requireView().findViewById<TextView>(R.id.tv_line_validity).text = "$start 至 $end"
            requireView().findViewById<TextView>(R.id.tv_buy_date).text =
                it.createTime
            requireView().findViewById<TextView>(R.id.tv_buy_price).text =
                it.price.fenToYuan() + "元"
            requireView().findViewById<ImageView>(R.id.iv_qr_code)
                .setImageBitmap(
                    EncodingHandler.createQRCode(
                        arguments?.getString("QRCode") ?: "Error",
                        dp2px(requireContext(), 360f).toInt()
                    )
                )
        }
    }

    override fun initListener() {

        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {
            // The drawing cache of rootView is switched on only for this capture, then switched
            // off and destroyed after saving.
            requireView().findViewById<LinearLayout>(R.id.rootView).isDrawingCacheEnabled = true
            val bmp = Bitmap.createBitmap(
                requireView().findViewById<LinearLayout>(R.id.rootView).getDrawingCache()
            )
            // The current time in milliseconds is used as the file name, so each save writes a new
            // file.
            saveBmp2Gallery(bmp, System.currentTimeMillis().toString())
            requireView().findViewById<LinearLayout>(R.id.rootView).isDrawingCacheEnabled = false
            requireView().findViewById<LinearLayout>(R.id.rootView).destroyDrawingCache()
        }

        requireView().findViewById<Button>(R.id.btn_download).setOnClickListener {
            if (TextUtils.isEmpty(ticketId)) {
                return@setOnClickListener
            }
            AlertDialog.Builder(requireContext())
                .setTitle("密码验证")
                .setView(R.layout.custom_view_dialog_edit_text)
                .setPositiveButton("确定") { dialog, which ->
                    val textView = ((dialog as AlertDialog).findViewById<TextView>(R.id.textView))!!
                    // The 6–16 length check runs on the trimmed text, and the trimmed text is
                    // sent.
                    if (textView.text.isNullOrEmpty() || textView.text.trim().length < 6 || textView.text.trim().length > 16) {
                        showLongToast("密码错误")
                        return@setPositiveButton
                    }
                    // The trimmed password goes to the presenter, and its reply arrives in oRCode.
                    refreshRidingQRCodePresenter.refreshQRCode(
                        RefreshRidingQRCOdeRequest(
                            ticketId,
                            textView.text.trim().toString()
                        )
                    )

                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 under DCIM/Camera on external storage. It then
     * adds the bitmap to MediaStore and broadcasts a media scan. Write errors are only printed, so
     * the insert, the broadcast and the success toast still run afterwards.
     */
    private fun saveBmp2Gallery(bmp: Bitmap, picName: String) {
        //系统相册目录
        val sdCardDir = Environment.getExternalStorageDirectory().path +
                File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator
        // 声明文件对象
        var fileName: String? = null
        var file: File? = null
        //声明输出流
        var out: FileOutputStream? = null

        try {
            // 文件名称 可自定义
            file = File(sdCardDir, "$picName.jpg")
            // Creates the Camera folder if it does not exist yet, so the output stream can open.
            file.parentFile?.mkdirs()
            fileName = file.path
            //创建输出流对象
            out = FileOutputStream(fileName)
            //写入Bitmap数据
            bmp.compress(
                Bitmap.CompressFormat.JPEG,
                90,
                out
            )
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // Runs whether or not compress succeeded, so the stream is closed on every path.
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // 插入系统图库
        MediaStore.Images.Media.insertImage(requireContext().contentResolver, bmp, fileName, null)
        // 通知图库更新
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        // The scan broadcast uses the file URI of the written JPEG.
        val uri = Uri.fromFile(file)
        intent.data = uri
        requireContext().sendBroadcast(intent)
        showLongToast("图片保存成功,请再系统相册中查看")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinding stops presenter callbacks from reaching a destroyed fragment.
        refreshRidingQRCodePresenter.unBindView()
    }

    /**
     * A code of 0 redraws the QR image from the returned string. The server message is shown in
     * every case. The view is null-checked, so nothing is drawn if the view is already gone.
     */
    override fun oRCode(data: ResultBean<String>) {
        if (data.code == 0) {
            view?.findViewById<ImageView>(R.id.iv_qr_code)
                ?.setImageBitmap(
                    EncodingHandler.createQRCode(
                        data.data,
                        dp2px(requireContext(), 360f).toInt()
                    )
                )
        }
        showLongToast(data.message)
    }

    override fun onRequestBegin(presenter: Any?) {
        // Shows the loading dialog for the duration of the refresh request.
        buildDialog()
    }

    override fun onRequestFinish(presenter: Any?) {
        // Closes the dialog opened in onRequestBegin.
        closedDialog()
    }

    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
    }

}
