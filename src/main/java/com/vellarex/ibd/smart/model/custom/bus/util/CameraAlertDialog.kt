/*
 * Shows a bottom sheet that lets the user choose an image from the gallery or take one with the
 * camera, then passes the resulting file path to the registered PicCallBackListener and closes.
 * The album button launches a pick intent. The camera button first requests camera permission,
 * then createImagePathUri reserves an output location: a MediaStore row on Android 10 and later,
 * or a FileProvider-shared file on earlier versions. onActivityResult matches the request code and
 * turns the returned or reserved Uri into a path, so takePictureUri and takePictureFile must still
 * hold the values set before the camera was launched.
 */
package com.vellarex.ibd.smart.model.custom.bus.util

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity

import com.vellarex.ibd.base.model.base.BaseBottomSheetDialog
import com.vellarex.ibd.base.model.picture.FileUtil
import com.vellarex.ibd.base.model.picture.ImageUtils
import com.vellarex.ibd.base.model.util.PermissionXUtils
import com.vellarex.ibd.base.model.util.ToastUtil
import com.vellarex.ibd.smart.model.custom.bus.R

import java.io.File

class CameraAlertDialog : BaseBottomSheetDialog() {
    interface PicCallBackListener {
        fun picCallBack(path: String)
    }

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, so the
     * two values must stay distinct.
     */
    val GET_BY_ALBUM = 0x11      //相册
    val GET_BY_CAMERA = 0x12    //相机
    /**
     * Output Uri handed to the camera app; createImagePathUri sets it and onActivityResult reads
     * it back or deletes it.
     */
    private var takePictureUri: Uri?=null
    private var cropPictureTempUri: Uri?=null
    /**
     * Set only below Android 10, where the photo is written to a plain file whose absolute path is
     * returned directly.
     */
    private var takePictureFile: File?=null
    private val AndroidQ=Build.VERSION_CODES.Q
    /**
     * If no listener is registered, a successful pick still dismisses the dialog but reports
     * nothing.
     */
    var mCallBack: PicCallBackListener?=null

    override fun getStyleTheme(): Int {
        return R.style.MyDialogStyle
    }

    override fun getViewlayoutId(): Int {
        return R.layout.cus_camera_layout
    }

    override fun getViewHight(): Int {
        return 0
    }

    fun registerPicCallBackListener(callBack: PicCallBackListener){
        this.mCallBack=callBack
    }

    /**
     * getByCamera runs only when the permission helper reports status 0; any other status shows a
     * toast instead of opening the camera.
     */
    fun requestPermission(){
        PermissionXUtils.getInstance().request(context as FragmentActivity,
                PermissionXUtils.getInstance().camera, object : PermissionXUtils.PermissionCallback {
            override fun onSuccess(status: Int) {
                if (status == 0) {  //授权成功

                    getByCamera()

                } else {

                    ToastUtil.showLongToast(context, "您拒绝了相机权限，可在设置中打开！")

                }
            }
        })
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.xiangce).setOnClickListener {
             this.getByAlbum()
        }
        view.findViewById<TextView>(R.id.paizao).setOnClickListener {
            this.requestPermission()
        }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            this.dismiss()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            var path: String? =null
            when (requestCode) {
                GET_BY_CAMERA -> { //读取相机的图片
                    val mCameraUri: Uri? =this.takePictureUri
                    // On Android 10 and later the photo sits behind a MediaStore content Uri, so
                    // ImageUtils resolves the path; on earlier versions the file path is already
                    // known.
                    if(Build.VERSION.SDK_INT>=AndroidQ){
                        path = ImageUtils.getImagePath(activity, mCameraUri)
                    } else{
                        if(this.takePictureFile!=null){
                            path = this.takePictureFile!!.absolutePath
                        }
                    }



                    // Below Android 10 the file is written outside MediaStore, so a media-scanner
                    // broadcast makes it visible to the gallery.
                    if (Build.VERSION.SDK_INT < AndroidQ) {
                        activity!!.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(this.takePictureFile)));
                    }
                }
                GET_BY_ALBUM -> {     //检查相册的图片
                    val mGalleryUri = data?.data
                    path = ImageUtils.getImagePath(activity, mGalleryUri)
                }
            }
            // A null or empty path, such as an album result with no data, skips the callback, but
            // the dialog is still dismissed below.
            if(!TextUtils.isEmpty(path)){
                if(this.mCallBack!=null){
                    this.mCallBack!!.picCallBack(path!!)
                }
            }

            this.dismiss()
        } else if (requestCode == GET_BY_CAMERA && Build.VERSION.SDK_INT >= AndroidQ) {
            this.takePictureUri?.let { context?.contentResolver?.delete(it, null, null) }
            this.takePictureUri = null
        }
    }

    fun getByAlbum() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, GET_BY_ALBUM)
    }

    /**
     * If createImagePathUri returns null, control falls through to the failure toast; the return
     * inside let skips that toast once the camera is launched.
     */
    fun getByCamera() {
        this.takePictureUri= createImagePathUri()

        takePictureUri?.let{
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, it)
            // Grants the camera app write access to the Uri so it can store the photo there.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(intent, GET_BY_CAMERA)
            return
        }

        Toast.makeText(activity, "打开相机失败", Toast.LENGTH_LONG).show()
    }

    /**
     * Both branches name the picture after System.currentTimeMillis(). On Android 10 and later
     * that value becomes the DISPLAY_NAME of a new JPEG row; earlier, it becomes <millis>.jpg in
     * the app's external pictures directory. The result is also stored in takePictureUri.
     */
    fun createImagePathUri(): Uri? {
        if (Build.VERSION.SDK_INT >= AndroidQ) { //Android 10 写法

            val status = Environment.getExternalStorageState()
            // 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
            val timestamp = System.currentTimeMillis().toString()
            val contentValues = ContentValues(2)
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, timestamp)
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // When external storage is mounted the row goes to external images; otherwise it goes
            // to internal content.
            if (status == Environment.MEDIA_MOUNTED) {
                this.takePictureUri= context!!.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            } else {
                this.takePictureUri= context!!.contentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues)
            }
        } else {
            //Android 9 写法

            val imagePath = StringBuffer().append(FileUtil.getExtPicturesPath(activity)) //图片路径
                .append(File.separator)
                .append(System.currentTimeMillis()) //时间戳,图片名称
                .append(".jpg")
                .toString()
            this.takePictureFile = File(imagePath)
            // The authority is the package name plus ".fileProvider"; getUriForFile throws unless
            // a provider with that authority is declared.
            this.takePictureUri= FileProvider.getUriForFile(context!!, context!!.packageName + ".fileProvider",this.takePictureFile!!)
        }
        return this.takePictureUri
    }
}
