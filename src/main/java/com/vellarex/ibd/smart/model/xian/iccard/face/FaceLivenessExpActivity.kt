/*
 * Runs the SDK liveness check and turns its result into a face-account opening. On success, the
 * best-scoring source image is decoded to a bitmap and uploaded with UploadFacePresenter. A code 0
 * reply with non-empty data passes that data to OpenFacePresenter, and its code 0 reply posts
 * ClosePageEvent(1). Both presenters report to this activity, which shows a shared wait dialog
 * when the upload begins; every failure path dismisses the dialog, toasts and finishes. A
 * detection timeout instead offers a retry that restarts the camera preview.
 */
package com.vellarex.ibd.smart.model.xian.iccard.face

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.baidu.idl.face.platform.FaceStatusNewEnum
import com.baidu.idl.face.platform.model.ImageInfo
import com.baidu.idl.face.platform.ui.FaceLivenessActivity
import com.vellarex.customize.bus.http.presenter.card.OpenFacePresenter
import com.vellarex.customize.bus.http.presenter.card.UploadFacePresenter
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.smart.model.xian.iccard.R
import com.vellarex.ibd.smart.model.xian.iccard.event.ClosePageEvent
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsBase
import com.kanyun.kace.AndroidExtensionsImpl

import java.util.Collections

import org.greenrobot.eventbus.EventBus

class FaceLivenessExpActivity : FaceLivenessActivity(),AndroidExtensions,BaseCallback {
    private val androidExtensionsImpl = AndroidExtensionsImpl()

    override fun onRequestBegin(presenter: Any?) {
        // Only the upload request shows the wait dialog. The dialog is built once, stored in the
        // field and shown again on later uploads.
        if(presenter is UploadFacePresenter){
            dialog?.apply {
                show()
            }?: AlertDialog.Builder(this).setCancelable(true).setMessage("正在识别,请稍等...").show().also {
                dialog = it
            }
        }
    }

    override fun onRequestFinish(presenter: Any?) {
    }

    /**
     * Any presenter failure ends the flow: the wait dialog is closed and the activity finishes.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        dialog?.dismiss()
        showLongToast("识别失败")
        finish()
    }

    private lateinit var uploadFacePresenter: UploadFacePresenter
    private lateinit var openFacePresenter: OpenFacePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uploadFacePresenter = UploadFacePresenter().apply {
            bindView(this@FaceLivenessExpActivity)
            observe(this@FaceLivenessExpActivity,{
              if (it.code == 0){
                  if(!it.data.isNullOrEmpty()){
                      openFacePresenter.get(it.data)
                  }else{
                      dialog?.dismiss()
                      showLongToast("图片上传失败")
                      finish()
                  }
              }else{
                  dialog?.dismiss()
                  showLongToast(it.message)
                 finish()
              }
            })
        }
        openFacePresenter = OpenFacePresenter()
        openFacePresenter.bindView(this)
        // Runs after the upload reply. The dialog is closed and the activity finishes whatever the
        // code, and only code 0 notifies other pages.
        openFacePresenter.observe(this,{
            dialog?.dismiss()
            if (it.code == 0){
                EventBus.getDefault().post(ClosePageEvent(1))
            }
            finish()
            showLongToast(it.message)
        })
    }

    /**
     * 活体检测处理结果
     *
     * @param status     活体检测状态
     * @param message    活体检测状态描述
     * @param base64ImageCropMap 截取的活体图片集合
     * @param base64ImageSrcMap 原始图片集合
     * @param currentLivenessCount 当前活体个数
     */
    override fun onLivenessCompletion(
        status: FaceStatusNewEnum?,
        message: String?,
        base64ImageCropMap: HashMap<String, ImageInfo>?,
        base64ImageSrcMap: HashMap<String, ImageInfo>?,
        currentLivenessCount: Int
    ) {
        super.onLivenessCompletion(
            status,
            message,
            base64ImageCropMap,
            base64ImageSrcMap,
            currentLivenessCount
        )
        // 取得分最高的一张原图上传
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            try {
                var base64:String? = null
                if (base64ImageSrcMap != null && base64ImageSrcMap.size > 0) {
                    val entryList: List<Map.Entry<String, ImageInfo>> =
                        ArrayList(base64ImageSrcMap.entries)
                    // Sorts in descending order by the float in the third underscore-separated
                    // part of each key, so entryList[0] holds the highest value; keys x_y_0.71 and
                    // x_y_0.93 end up ordered as 0.93, then 0.71. A key with fewer than three
                    // parts or a non-numeric third part throws, and the catch below reports an
                    // upload failure.
                    Collections.sort(entryList, object : Comparator<Map.Entry<String, ImageInfo>> {
                        override fun compare(o1: Map.Entry<String, ImageInfo>, o2: Map.Entry<String, ImageInfo>): Int {
                            var v = (o1.key.split("_").toTypedArray())[2].toFloat()
                            return java.lang.Float.compare(
                                java.lang.Float.valueOf(o2.key.split("_").toTypedArray()[2]), v)
                        }
                    })
                    base64 = entryList[0].value.base64
                }
                // With no source images, base64 stays null and the decode throws into the catch.
                // An image that cannot be decoded makes decodeByteArray return null, and then no
                // upload starts.
                val imgBytes = Base64.decode(base64,Base64.NO_WRAP)
                val bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.size)
                bitmap?.apply {
                    uploadFacePresenter.upload(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showLongToast("图片上传失败")
                finish()
            }
        }else if(status == FaceStatusNewEnum.DetectRemindCodeTimeout){
            Log.d("FaceDebug","人脸识别采集失败")
            dialog("采集失败,请重试")

        }
    }
    private var dialog:AlertDialog?= null
      /**
       * Shows a retry prompt; confirming restarts the preview and resets the top tip text so
       * detection can begin again.
       */
      private fun dialog(msg:String){
          AlertDialog.Builder(this).setCancelable(true).setMessage(msg).setPositiveButton("确定"){_,_->
              stopPreview()
              // 如果活体提示View不为空
              if (mTipsTopView != null) {
                  mTipsTopView!!.text = resources.getString(R.string.detect_face_in)
              }
              startPreview()
          }.show()
      }

    override fun <T : View> findViewByIdCached(owner: AndroidExtensionsBase, id: Int, viewClass: Class<T>): T {
        return androidExtensionsImpl.findViewByIdCached(owner, id, viewClass)
    }
}
