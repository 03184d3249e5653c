/*
 * Collects extra details for one selected passenger (contact phone, grade, class, address and an
 * ID photo), then either hands the unchanged passenger straight back or posts a modification
 * request over the event bus. Passenger data comes in from the "data" argument or from a router
 * result, and setPassengerInfo fills the form along with passager, fileName and filePath. A photo
 * picked from the gallery is uploaded through UploadPhotoPresenter, whose success sets fileName
 * and filePath. On a success status event, the saved values are copied onto passager before
 * AdditionalInfoEvent is posted and the fragment closes.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.customized.passenger

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.vellarex.customize.bus.http.bean.ModifyPassengerInfo
import com.vellarex.customize.bus.http.bean.PassengerInfoResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.UploadPhotoResponse
import com.vellarex.customize.bus.http.event.ModifyPassengerInfoEvent
import com.vellarex.customize.bus.http.presenter.user.UploadPhotoPresenter
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.event.ModifyPassengerStatus
import com.vellarex.ibd.base.model.event.ModifyPassengerStatusEvent
import com.vellarex.ibd.base.model.router.RouteData
import com.vellarex.ibd.base.model.router.RouterForwardUtils
import com.vellarex.ibd.base.model.util.PermissionXUtils
import com.vellarex.ibd.base.model.util.RealPathFromUriUtils
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.smart.model.custom.bus.R
import com.vellarex.ibd.smart.model.custom.bus.config.middleInfoClass
import com.vellarex.ibd.smart.model.custom.bus.config.middleInfoGrade
import com.vellarex.ibd.smart.model.custom.bus.event.AdditionalInfoEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kanyun.kace.AndroidExtensions

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MiddleMorePassengerInfoFragment : BaseFragment(), UploadPhotoPresenter.UploadPhotoCallback,
    AndroidExtensions {

    /**
     * Request built on the last submit whose values differ from passager; kept so a later success
     * status can copy the same values onto passager.
     */
    private var modifyInfoBean: ModifyPassengerInfo? = null
    /**
     * Currently selected passenger; null until setPassengerInfo runs, and the next button refuses
     * to continue while it is null.
     */
    private var passager: PassengerInfoResponse? = null
    private lateinit var uploadPhotoPresenter: UploadPhotoPresenter
    /**
     * Request code 1000 * 10 = 10000, compared in onActivityResult to recognise the picked-image
     * result.
     */
    internal val REQUEST_PICK_IMAGE = 1000 * 10
    /**
     * "4" hides grade and class; only "3" makes them mandatory when the next button is pressed.
     */
    private var lineClass = "4"
    /**
     * Server name of the current photo, taken from passengerPhotoNo or from an upload; while it is
     * empty the next step is blocked.
     */
    private var fileName = ""
    /**
     * Server path from the latest upload; cleared whenever a passenger is loaded, so an empty
     * value means no new photo since then.
     */
    private var filePath = ""
    /**
     * Device path of the picked image, shown in the preview once its upload succeeds.
     */
    private var localPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets both @Subscribe methods receive events; onDestroy unregisters and
        // unbinds the presenter in the same pairing.
        EventBus.getDefault().register(this)
        uploadPhotoPresenter = UploadPhotoPresenter()
        uploadPhotoPresenter.bindView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        uploadPhotoPresenter.unBindView()
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.custom_fragment_middle_info, container, false)
    }

    // Cached view lookup through the kace extensions
    private inline fun <reified T : View> findViewById(id: Int): T =
        findViewByIdCached(this, id, T::class.java)

    override fun initChildView() {
        // A missing argument falls back to "4", the same as the field default.
        lineClass = arguments?.getString("lineClass", "4") ?: "4"
        val list =
            Gson().fromJson<ArrayList<PassengerInfoResponse>>(
                arguments?.getString("data"),
                object : TypeToken<ArrayList<PassengerInfoResponse>>() {}.type
            )
        // Gson returns null for a null string, so absent "data" leaves list null; only the first
        // entry is used.
        if (!list.isNullOrEmpty()) {
            setPassengerInfo(list.first())
        }
        if (lineClass == "4") {
            findViewById<LinearLayout>(R.id.ll_grade).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_class).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_grade).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_class).visibility = View.VISIBLE
        }
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.custom_name_ll).setOnClickListener {
            // Uses the fragment's own arguments bundle when present, so these keys are written
            // into it too.
            val bundle = arguments ?: Bundle()
            bundle.putInt("status", 2)
            bundle.putInt("allowSingleMaxNum", 1)
            // The instance string acts as a tag: passenger() accepts a router result only when its
            // tag equals this value.
            bundle.putString("srcFlag", this.toString())
            // Router id 256 must match the check in passenger() for the selection to come back
            // here.
            RouterForwardUtils.startFragmentRouter(
                context!!,
                256,
                "添加购票人",
                bundle
            )
        }

        findViewById<TextView>(R.id.tv_middle_info_grade).setOnClickListener {
            // Index 0 is preselected and the dialog cannot be cancelled, so it closes only when an
            // item is chosen, whose label is written into the grade field.
            val dialog = AlertDialog.Builder(context!!)
                .setTitle("选择年级")
                .setSingleChoiceItems(middleInfoGrade, 0) { di, i ->
                    findViewById<TextView>(R.id.tv_middle_info_grade).text = middleInfoGrade[i]
                    di?.dismiss()
                }
                .create()
            dialog.setCancelable(false)
            dialog.show()
        }

        findViewById<TextView>(R.id.tv_middle_info_class).setOnClickListener {
            // Same pattern as the grade dialog, writing the chosen class label.
            val dialog = AlertDialog.Builder(context!!)
                .setTitle("选择班级")
                .setSingleChoiceItems(middleInfoClass, 0) { di, i ->
                    findViewById<TextView>(R.id.tv_middle_info_class).text = middleInfoClass[i]
                    di?.dismiss()
                }
                .create()
            dialog.setCancelable(false)
            dialog.show()
        }

        findViewById<ImageView>(R.id.iv_add_photo).setOnClickListener {
            PermissionXUtils.instance.requestStart(
                requireActivity(), PermissionXUtils.instance.imagesPermission,
                "为了给您带来更好的服务体验，应用需要使用需要媒体访问权限开开相册",
                PhotoPermissionCallback(this)
            )
        }

        findViewById<TextView>(R.id.next_btn).setOnClickListener {
            //人员
            if (passager == null) {
                showLongToast("请选择联系人")
                return@setOnClickListener
            }

            val telephone = findViewById<EditText>(R.id.telephone_tv).text.toString().trim()
            if (telephone.isEmpty()) {
                showLongToast("请输入您的联系电话")
                return@setOnClickListener
            }

            //年级 班级
            val grade = findViewById<TextView>(R.id.tv_middle_info_grade).text.toString().trim()
            val clazz = findViewById<TextView>(R.id.tv_middle_info_class).text.toString().trim()
            if (lineClass == "3") {
                if (grade.isEmpty()) {
                    showLongToast("请选择年级")
                    return@setOnClickListener
                }
                if (clazz.isEmpty()) {
                    showLongToast("请选择班级")
                    return@setOnClickListener
                }
            }
            if (fileName.isEmpty()) {
                showLongToast("请上传证件照")
                return@setOnClickListener
            }
            val address = findViewById<EditText>(R.id.tv_middle_info_address).text.toString().trim()


            // Every field must equal the stored passenger to skip saving; for example, typing only
            // a new address makes this false and sends a modification request instead.
            if (telephone == passager!!.phoneNumber &&
                grade == passager!!.gradeName &&
                clazz == passager!!.className &&
                address == passager!!.address &&
                fileName == passager!!.passengerPhotoNo
            ) {
                // Nothing changed, so the stored passenger is handed on without a save.
                EventBus.getDefault().post(AdditionalInfoEvent(passager!!))
                finishThis()
            } else {
                val passengerUuid = passager!!.passengerUuid
                val bean =
                    ModifyPassengerInfo(
                        "",
                        address,
                        clazz,
                        grade,
                        telephone,
                        fileName,
                        passengerUuid
                    )
                // Stored before posting so onModifyPassengerStatus can apply exactly these values
                // on success.
                modifyInfoBean = bean
                EventBus.getDefault().post(ModifyPassengerInfoEvent(bean))
            }
        }
    }

    //个人信息修改//保存
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifyPassengerStatus(event: ModifyPassengerStatusEvent) {
        when (event.status) {
            /**
             * 加载成功
             */
            ModifyPassengerStatus.OnSuccess -> {
                // event.content is parsed as a ResultBean<String>; code 0 means the save was
                // accepted, any other code shows its message and keeps the screen open.
                val bean =
                    Gson().fromJson<ResultBean<String>>(
                        event.content,
                        object : TypeToken<ResultBean<String>>() {}.type
                    )
                if (0 == bean.code) {
                    modifyInfoBean?.also {
                        // Copies the submitted values onto passager so the object posted below
                        // reflects what was saved.
                        passager!!.also { p ->
                            p.address = it.address
                            p.passengerPhotoNo = it.passengerPhotoNo
                            // Keeps the old photo path when filePath is empty, i.e. when no photo
                            // was uploaded after the passenger was loaded.
                            p.passengerPhoto = filePath.ifEmpty { p.passengerPhoto }
                            p.className = it.className
                            p.gradeName = it.gradeName
                            p.phoneNumber = it.passengerMobileNum
                        }
                    }
                    EventBus.getDefault().post(AdditionalInfoEvent(passager!!))
                    finishThis()
                } else {
                    showLongToast(bean.message)
                }
            }

            /**
             * 加载失败
             */
            ModifyPassengerStatus.OnError -> {
                // Goes through onFail, which ignores the tag and shows the content as a toast.
                onFail("!", event.content)
            }

            else -> {}
        }
    }

    //乘客信息选择
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun passenger(routeData: RouteData) {
        // Only results from router 256 carrying this instance's tag are taken, so selections made
        // for other screens are ignored.
        if (routeData.router == 256 && routeData.tag == this.toString()) {
            val list = BaseModelApplication.gson.fromJson<ArrayList<PassengerInfoResponse>>(
                routeData.content,
                object : TypeToken<ArrayList<PassengerInfoResponse>>() {}.type
            )

            // An empty selection leaves the current passenger and form untouched.
            if (list.size < 1) {
                return
            }
            setPassengerInfo(list.first())
        }
    }

    /**
     * Replaces the current passenger and refreshes every form field from it, discarding any
     * unsaved edits.
     */
    private fun setPassengerInfo(info: PassengerInfoResponse) {
        passager = info
        findViewById<TextView>(R.id.custom_name_tv).text = passager!!.passengerName
        findViewById<EditText>(R.id.telephone_tv).setText(passager!!.phoneNumber)
        findViewById<TextView>(R.id.tv_middle_info_grade).text = passager!!.gradeName
        findViewById<TextView>(R.id.tv_middle_info_class).text = passager!!.className
        findViewById<EditText>(R.id.tv_middle_info_address).setText(passager!!.address)

        val fullPath = getFullPath(passager!!.passengerPhoto)
        // Cleared so a path uploaded for a previous passenger is not applied to this one.
        filePath = ""
        // A non-empty photo number means a stored photo exists: it is loaded from its full path
        // and adopted as fileName. Otherwise the add icon is restored and fileName emptied, so a
        // photo must be uploaded.
        if (passager!!.passengerPhotoNo.isNotEmpty()) {
            val requestOptions = RequestOptions()
                .placeholder(R.mipmap.icon_custom_add)
                .centerCrop()
            Glide.with(context!!)
                .load(fullPath)
                .apply(requestOptions)
                .into(findViewById<ImageView>(R.id.iv_add_photo))

            fileName = passager!!.passengerPhotoNo
        } else {
            // Clearing first cancels any pending Glide load into this view, so it cannot later
            // replace the add icon.
            Glide.with(context!!).clear(findViewById<ImageView>(R.id.iv_add_photo))
            findViewById<ImageView>(R.id.iv_add_photo).setImageResource(R.mipmap.icon_custom_add)
            fileName = ""
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == REQUEST_PICK_IMAGE) {
            // A pick that returns no intent or no data leaves the current photo as it was.
            if (intent == null || null == intent.data) {
                return
            }
            // Only a resolvable, non-empty path is uploaded; it is kept in localPath for the
            // preview after success.
            val path = RealPathFromUriUtils.getRealPathFromUri(context, intent.data)
            if (!path.isNullOrEmpty()) {
                localPath = path
                uploadPhotoPresenter.uploadIcon(2, path)
            }
        }
    }

    /**
     * Only code 0 updates filePath, the preview and fileName; any other code shows the message and
     * keeps the previous photo values.
     */
    override fun uploadIconSuccess(data: ResultBean<UploadPhotoResponse>) {
        if (data.code == 0) {
            val requestOptions = RequestOptions()
                .placeholder(R.mipmap.icon_custom_add)
                .centerCrop()
            filePath = data.data.filePath
            Glide.with(context!!)
                .load(localPath)
                .apply(requestOptions)
                .into(findViewById<ImageView>(R.id.iv_add_photo))

            fileName = data.data.fileName!!
        } else {
            showLongToast(data.message)
        }
    }

    override fun onRequestBegin(tag: Any?) {
        // Progress dialog shown while the upload runs, closed again in onRequestFinish.
        buildDialog("提示", "正在上传...")
    }

    override fun onRequestFinish(tag: Any?) {
        closedDialog()
    }

    override fun onFail(tag: Any?, errMsg: String?) {
        showLongToast(errMsg)
    }
}
