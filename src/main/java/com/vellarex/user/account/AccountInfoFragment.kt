/*
 * Shows and edits the logged-in user's profile (nickname, gender and avatar), read from
 * UserLoginCache when the child views are set up. A nickname or gender edit sends the current
 * genderWhich and nickName together through basicInfoPresenter. The cached user is updated only
 * after a success code, and onFail puts the screen back to the cached values. An avatar change
 * runs image picking, a file upload and then registering the uploaded file, each step started from
 * the previous step's result. The presenters and the EventBus registration live from onCreate to
 * onDestroy, and either an ExitLogin event or a confirmed logout closes the screen.
 */
package com.vellarex.user.account

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.vellarex.customize.bus.http.bean.ModifyAvatarRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.UploadPhotoResponse
import com.vellarex.customize.bus.http.bean.UserBasicInfoBean
import com.vellarex.customize.bus.http.presenter.user.BasicInfoPresenter
import com.vellarex.customize.bus.http.presenter.user.BasicInfoPresenter.BasicInfoCallBack
import com.vellarex.customize.bus.http.presenter.user.UploadIconPresenter
import com.vellarex.customize.bus.http.presenter.user.UploadIconPresenter.UploadIconCallback
import com.vellarex.customize.bus.http.presenter.user.UploadPhotoPresenter
import com.vellarex.customize.bus.http.presenter.user.UploadPhotoPresenter.UploadPhotoCallback
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.bean.UserInfo
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.base.model.util.LogUtil
import com.vellarex.ibd.base.model.util.PermissionXUtils
import com.vellarex.ibd.base.model.util.RealPathFromUriUtils
import com.vellarex.ibd.base.model.util.getFullPath
import com.vellarex.ibd.base.model.util.getGenderString
import com.vellarex.ibd.base.model.util.openFragment
import com.vellarex.ibd.base.model.util.toIntSafely
import com.vellarex.ibd.base.model.weidget.EditTextView
import com.vellarex.user.R
import com.vellarex.user.event.ExitLogin
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 用户信息
 */
class AccountInfoFragment : BaseFragment(), BasicInfoCallBack,
    UploadPhotoCallback,UploadIconCallback {

    //个人信息
    private lateinit var uploadIconPresenter: UploadIconPresenter
    private lateinit var basicInfoPresenter: BasicInfoPresenter
    private lateinit var uploadPhotoPresenter: UploadPhotoPresenter

    //登入的用户数据
    private var loginUserInfo: UserInfo? = null

    //性别索引
    private val gender = arrayOf("女", "男", "未知")
    /**
     * Index into gender, so 0 is female, 1 male and 2 unknown; its string form is what gets sent
     * and stored as the sex field.
     */
    private var genderWhich = 0

    /**
     * Nickname last accepted in the dialog or loaded from the cached user; it stays empty when the
     * cached nickname is empty, while the screen shows the phone number instead.
     */
    private var nickName = ""

    override fun getTabName(): String =
        resources.getString(R.string.account_info)

    override fun initRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_user_info, container, false);
    }

    /**
     * Registers for EventBus and binds each presenter to this fragment as its callback; onDestroy
     * undoes all four, so requests and events only reach this fragment between the two.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        uploadIconPresenter = UploadIconPresenter()
        uploadIconPresenter.bindView(this)
        basicInfoPresenter = BasicInfoPresenter()
        basicInfoPresenter.bindView(this)
        uploadPhotoPresenter = UploadPhotoPresenter()
        uploadPhotoPresenter.bindView(this)
    }

    /**
     * When no user is cached nothing is filled in and genderWhich keeps its starting value 0.
     */
    override fun initChildView() {
        loginUserInfo = UserLoginCache.userInfo
        if (loginUserInfo != null) {
            //sex字段为空或为字符串"null"时按未知处理
            if(loginUserInfo!!.sex.isNullOrEmpty() || loginUserInfo!!.sex == "null"){
                // After this an empty or "null" sex parses as index 2, unknown.
                loginUserInfo!!.sex = "2"
            }
            genderWhich = if (loginUserInfo!!.sex != null) {
                val toIntSafely = toIntSafely(loginUserInfo!!.sex!!, 0)
                toIntSafely
            } else {
                0
            }
            // Any index outside 0..2 falls back to 2, e.g. a stored sex of "7" shows as unknown.
            if (genderWhich < 0 || genderWhich >= 3) {
                genderWhich = 2
            }
            requireView().findViewById<TextView>(R.id.tv_gender).text = getGenderString(genderWhich)

            if (!loginUserInfo!!.nickName.isNullOrEmpty()) {
                nickName = loginUserInfo!!.nickName!!
                requireView().findViewById<TextView>(R.id.tv_nick_name).text = nickName
            } else {
                // Falls back to the phone number; nickName keeps its previous value.
                requireView().findViewById<TextView>(R.id.tv_nick_name).text = loginUserInfo!!.phone
            }
            //头像加载
            val options = RequestOptions()
                .placeholder(R.mipmap.mine_icon_head)
                .centerCrop()//将图片的短的边缩放到ImageView的大小后，居中裁剪长的边
                .apply(bitmapTransform(CircleCrop()))
            // The stored img is passed through getFullPath; the placeholder shows until the image
            // arrives, and the result is cropped to a circle.
            Glide.with(requireContext())
                .load( getFullPath( loginUserInfo!!.img))
                .apply(options)
                .into(requireView().findViewById<ImageView>(R.id.iv_head))
        }
    }

    override fun initListener() {
        //安全中心
        requireView().findViewById<RelativeLayout>(R.id.rl_item_logout).setOnClickListener(View.OnClickListener {
            val bundle = Bundle()
            // A rapid repeat click is dropped, so the security center is not opened twice.
            if (BtnClickUtils.isFastDoubleClick()) {
                return@OnClickListener
            }
            openFragment(
                requireContext(),
                SecurityCenterFragment::class.java.name,
                "安全中心",
                bundle
            )
        })

        //头像
        requireView().findViewById<RelativeLayout>(R.id.rl_item_head_portrait).setOnClickListener(View.OnClickListener {
            LogUtil.i("Permission", "点击方法调用")
            // Image picking starts only when the permission callback reports status 0; other
            // statuses do nothing.
            PermissionXUtils.instance.requestStart(requireActivity(), PermissionXUtils.instance.imagesPermission,
                "为了给您带来更好的服务体验，应用需要使用需要媒体访问权限开开相册",
                object : PermissionXUtils.PermissionCallback {
                    override fun onSuccess(status: Int) {
                        if (status == 0) {
                            getImage()
                        }
                    }
                }
            )
        })

        //昵称
        requireView().findViewById<RelativeLayout>(R.id.rl_item_nick).setOnClickListener(View.OnClickListener {
            // Builds a one-line nickname editor limited to 1 to 12 characters, then pre-fills it
            // from the cached user.
            val editTextView = EditTextView(requireContext())
            editTextView.minLength = 1
            editTextView.maxLength = 12
            editTextView.showTextError()
            editTextView.setLines(1)
            editTextView.setDrowables(
                ResourcesCompat.getDrawable(resources, R.drawable.icon_nick, null)!!,
                null,
                null,
                null
            )
            // Re-reads the cache on every click so the editor starts from the last saved nickname.
            loginUserInfo = UserLoginCache.userInfo
            if (loginUserInfo != null) {
                editTextView.textString = loginUserInfo!!.nickName
            }
            // The positive button gets an empty handler here, and its real listener is set after
            // show(). getButton needs the shown dialog, and replacing the listener stops the
            // button from closing the dialog on invalid input.
            val alertDialog = AlertDialog.Builder(requireContext()).setTitle("请输入昵称")
                .setView(editTextView)
                .setPositiveButton(
                    resources.getString(R.string.confirm)
                ) { dialog: DialogInterface?, which: Int -> }
                .setNegativeButton(
                    resources.getString(R.string.cancel)
                ) { dialog: DialogInterface?, which: Int -> dialog?.dismiss() }.show()
            val positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.setOnClickListener(View.OnClickListener {
                // Invalid input leaves the dialog open; valid input changes the label at once,
                // before the request returns.
                if(editTextView.isThroughVerification){
                    nickName = editTextView.textString
                    requireView().findViewById<TextView>(R.id.tv_nick_name).text = nickName
                    if (loginUserInfo != null) {
                        // Sends the current gender along with the new nickname, since each request
                        // carries both fields; nothing is sent when no user was loaded.
                        basicInfoPresenter.basicInfo(UserBasicInfoBean(genderWhich.toString(),nickName))
                    }
                    alertDialog.dismiss()
                }

            })
        })

        //性别
        requireView().findViewById<RelativeLayout>(R.id.rl_item_gender).setOnClickListener(View.OnClickListener {
            // Picking an item only marks it. Confirm then stores it in genderWhich, shows it and
            // sends it with the current nickName.
            var checkedGender = genderWhich
            AlertDialog.Builder(requireContext())
                .setTitle("请选择性别")
                .setSingleChoiceItems(gender, genderWhich) { dialog, which ->
                    checkedGender = which
                }
                .setPositiveButton(
                    resources.getString(R.string.confirm)
                ) { dialog: DialogInterface?, which: Int ->
                    genderWhich = checkedGender
                    requireView().findViewById<TextView>(R.id.tv_gender).text =
                        getGenderString(genderWhich);
                    if (loginUserInfo != null) {
                        // As with the nickname, the label has already changed and the request is
                        // skipped when no user was loaded.
                        basicInfoPresenter.basicInfo(UserBasicInfoBean(genderWhich.toString(),nickName))
                    }
                }
                .setNegativeButton(resources.getString(R.string.cancel), null)
                .show()
        })

        //退出登录
        requireView().findViewById<Button>(R.id.btn_exit_login).setOnClickListener(View.OnClickListener {
            AlertDialog.Builder(requireContext())
                .setMessage("确认退出登录?")
                .setPositiveButton(
                    resources.getString(R.string.confirm)
                ) { dialog: DialogInterface?, which: Int ->
                    UserLoginCache.exitLogin()
                    // The login cache is cleared before the screen closes.
                    finishThis()
                }
                .setNegativeButton(
                    resources.getString(R.string.cancel)
                ) { dialog: DialogInterface?, which: Int -> dialog?.dismiss() }
                .show()

        })
    }

    /**
     * Request failures show the message and put the nickname and gender back to the saved values.
     * onRequestFinish closes the loading dialog.
     */
    override fun onFail(presenter: Any?, msg: String?) {
        showLongToast(msg)
        val saved = UserLoginCache.userInfo ?: return
        nickName = saved.nickName ?: ""
        // A missing sex reads as 2, and the same 0..2 range rule as in initChildView then applies.
        genderWhich = toIntSafely(saved.sex ?: "2", 0)
        if (genderWhich < 0 || genderWhich >= 3) {
            genderWhich = 2
        }
        view?.findViewById<TextView>(R.id.tv_gender)?.text = getGenderString(genderWhich)
        // Mirrors initChildView: the phone number stands in for an empty nickname.
        view?.findViewById<TextView>(R.id.tv_nick_name)?.text =
            if (nickName.isEmpty()) saved.phone else nickName
    }
    /**
     * Final step of the avatar change. On code 0 the registered path is stored as the user's img
     * and saved, and the header image is reloaded from it; other codes change nothing.
     */
    override fun uploadSuccess(data: ResultBean<String>,path:String) {
        if (data.code == 0) {
            var userInfo = UserLoginCache.userInfo!!
            userInfo.img = path
            UserLoginCache.setUserInfo(UserLoginCache.userInfo)
            // 调用Glide显示图片
            val options = RequestOptions()
                .placeholder(R.mipmap.mine_icon_head)// 设置默认的占位图片
                .centerCrop()//将图片的短的边缩放到ImageView的大小后，居中裁剪长的边
                .apply(bitmapTransform(CircleCrop()))
            Glide.with(requireContext())
                .load( getFullPath( path))
                .apply(options)
                .into(requireView().findViewById<ImageView>(R.id.iv_head))
        }
    }

    /**
     * Request code that ties the picker result back to onActivityResult.
     */
    private val REQUEST_PICK_IMAGE = 10000
    fun getImage() {
        // Opens the system picker over external images; setDataAndType keeps the same URI and
        // limits it to image types.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, REQUEST_PICK_IMAGE)
    }


    //修改昵称,性别 这两个操作的回调

    override fun basicInfoSuccess(data: ResultBean<String>?) {
        // On code 0 both nickName and genderWhich are written to the user and saved, matching what
        // the request sent; the message is shown for any result.
        if (data != null) {
            if (data.code == 0) {
                loginUserInfo?.nickName = nickName
                loginUserInfo?.sex = genderWhich.toString()
                UserLoginCache.setUserInfo(loginUserInfo)
            }
        }
        showLongToast(data?.message);
    }

    /**
     * Each presenter request is wrapped by this and onRequestFinish, so the loading dialog shows
     * from start to end whether the request succeeds or fails.
     */
    override fun onRequestBegin(presenter: Any?) {
        buildDialog()
    }

    override fun onRequestFinish(presenter: Any?) {
        closedDialog()
    }

    override fun uploadIconSuccess(data: ResultBean<UploadPhotoResponse>) {
        if (data.code == 0) {
            // First step of the avatar change: the file is uploaded. Its returned path is cached
            // in uploadSuccess once the avatar is registered.
            // Second step: registers the uploaded fileName as the avatar. filePath is passed along
            // with it.
            val request = ModifyAvatarRequest(data.data.fileName!!)
            uploadIconPresenter.uploadIcon(request,data.data.filePath)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        uploadIconPresenter.unBindView()
        basicInfoPresenter.unBindView()
        uploadPhotoPresenter.unBindView()
    }


    /**
     * Only results for REQUEST_PICK_IMAGE that carry a URI go on. The URI is turned into a file
     * path, and a null or empty path stops the avatar change here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_PICK_IMAGE && data != null) {
            if(data.data!=null) {
                // 可以使用data.getData()获取图片的Uri
                val imageUri = data.data

                val filePath = RealPathFromUriUtils.getRealPathFromUri(context, imageUri)
                // 这里可以处理图片的显示或者上传等操作
                if (filePath !== null && !filePath.isNullOrEmpty()) {
                    //展示一个文件上传的
                    uploadPhotoPresenter.uploadIcon(0, filePath)
                }
            }
        }
    }

    /**
     * ExitLogin events are delivered on the main thread, so finishThis runs there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun exitActivity(exitLogin: ExitLogin){
        finishThis()
    }
}
