/*
 * Collects a lost-item report from a form and submits it through SubLostPresenter. The presenter
 * is created and bound in onCreate and unbound in onDestroy, so each submit runs between those two
 * calls. Each of the three UploadPhotoView slots opens the image picker with its own request code,
 * and onActivityResult uses that code to send the picked file back to the matching slot. The
 * submit button checks the text fields in order, gathers the filled photo slots and sends one
 * SubLostRequest. Presenter callbacks then drive the loading dialog, the toasts and closing the
 * page.
 */
package com.vellarex.user.customerservice

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.SubLostRequest
import com.vellarex.customize.bus.http.presenter.user.SubLostPresenter
import com.vellarex.ibd.base.model.base.BaseFragment
import com.vellarex.ibd.base.model.util.PermissionXUtils
import com.vellarex.ibd.base.model.util.RealPathFromUriUtils
import com.vellarex.ibd.base.model.util.TimePickerHelper
import com.vellarex.user.R
import com.vellarex.user.widget.UploadPhotoView
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl

class AddLostThingFragment : BaseFragment(), SubLostPresenter.SubLostCallback,
    AndroidExtensions by AndroidExtensionsImpl() {

    /**
     * These request codes tie each picker result in onActivityResult to its photo slot, so they
     * must stay distinct from one another.
     */
    private val REQUEST_PICK_IMAGE1 = 1
    private val REQUEST_PICK_IMAGE2 = 2
    private val REQUEST_PICK_IMAGE3 = 3

    /**
     * Assigned in onCreate, so any use before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var subLostPresenter: SubLostPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        subLostPresenter = SubLostPresenter()
        subLostPresenter.bindView(this)

    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases each photo slot while the view hierarchy is being torn down.
        requireView().findViewById<UploadPhotoView>(R.id.iv_upload_image1)?.destroy()
        requireView().findViewById<UploadPhotoView>(R.id.iv_upload_image2)?.destroy()
        requireView().findViewById<UploadPhotoView>(R.id.iv_upload_image3)?.destroy()

    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the bindView call in onCreate.
        subLostPresenter.unBindView()
    }

    override fun initRootView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.fragment_add_lost_thing, null)
    }

    override fun initListener() {

        requireView().findViewById<UploadPhotoView>(R.id.iv_upload_image1)
            .setOnClickListener {
                PermissionXUtils.instance.openLocalImage(this, REQUEST_PICK_IMAGE1)
            }

        requireView().findViewById<UploadPhotoView>(R.id.iv_upload_image2)
            .setOnClickListener {
                PermissionXUtils.instance.openLocalImage(this, REQUEST_PICK_IMAGE2)
            }

        requireView().findViewById<UploadPhotoView>(R.id.iv_upload_image3)
            .setOnClickListener {
                PermissionXUtils.instance.openLocalImage(this, REQUEST_PICK_IMAGE3)
            }

        requireView().findViewById<EditText>(R.id.publish_info_time).setOnClickListener {
            // Chains a date picker into a time picker. The field only changes once both have been
            // chosen, and ':00' is appended after the picked time as seconds.
            TimePickerHelper.showDatePicker(requireContext()) { _, _, _, date ->
                TimePickerHelper.showTimePicker(requireContext()) { _, _, time ->
                    requireView().findViewById<EditText>(R.id.publish_info_time)
                        .setText("$date ${time}:00")
                }
            }
        }

        requireView().findViewById<Button>(R.id.publish_info_ok_btn)
            .setOnClickListener { v ->
                val userName =
                    requireView().findViewById<EditText>(R.id.publish_info_user_edt).text.toString()
                val tel =
                    requireView().findViewById<EditText>(R.id.publish_info_tel_edt).text.toString()
                val desc =
                    requireView().findViewById<EditText>(R.id.publish_info_content_edt).text.toString()
                val address =
                    requireView().findViewById<EditText>(R.id.publish_info_address).text.toString()
                val time =
                    requireView().findViewById<EditText>(R.id.publish_info_time).text.toString()

                // Fields are checked in this order: name, phone, description, address, time. The
                // first empty one shows its own toast and nothing is sent. TextUtils.isEmpty
                // treats only a zero-length string as empty, so input that is only whitespace
                // passes.
                if (!TextUtils.isEmpty(userName)) {
                    if (!TextUtils.isEmpty(tel)) {
                        if (!TextUtils.isEmpty(desc)) {
                            if (!TextUtils.isEmpty(address)) {
                                if (!TextUtils.isEmpty(time)) {
                                    // Only slots with a non-empty fileName are added, in slot
                                    // order. For example, photos in slots 1 and 3 give a two-entry
                                    // list, and no photos give an empty list that is still sent.
                                    val list = ArrayList<String>()
                                    if (!requireView().findViewById<UploadPhotoView>(R.id.iv_upload_image1).fileName.isNullOrEmpty()) {
                                        list.add(requireView().findViewById<UploadPhotoView>(R.id.iv_upload_image1).fileName)
                                    }
                                    if (!requireView().findViewById<UploadPhotoView>(R.id.iv_upload_image2).fileName.isNullOrEmpty()) {
                                        list.add(requireView().findViewById<UploadPhotoView>(R.id.iv_upload_image2).fileName)
                                    }
                                    if (!requireView().findViewById<UploadPhotoView>(R.id.iv_upload_image3).fileName.isNullOrEmpty()) {
                                        list.add(requireView().findViewById<UploadPhotoView>(R.id.iv_upload_image3).fileName)
                                    }

                                    // enclosure is always sent as an empty string, and userType
                                    // comes from the radio buttons.
                                    subLostPresenter.subLost(
                                        SubLostRequest(
                                            userName = userName,
                                            userTel = tel,
                                            describe = desc,
                                            enclosure = "",
                                            photos = list,
                                            lostAddr = address,
                                            lostTime = time,
                                            userType = getRadioGroupType()
                                        )
                                    )
                                } else {
                                    showLongToast("请填写时间")
                                }
                            } else {
                                showLongToast("请填写地点")
                            }
                        } else {
                            showLongToast("请输入内容描述后再试")
                        }
                    } else {
                        showLongToast("请输入联系人电话后再试")
                    }
                } else {
                    showLongToast("请输入联系人名字后再试")
                }
            }

    }

    /**
     * Returns "2" when left_rb1 is checked. In every other state, including when neither button is
     * checked, it returns "1".
     */
    private fun getRadioGroupType(): String {
        return if (requireView().findViewById<RadioButton>(R.id.left_rb1).isChecked) "2" else if (requireView().findViewById<RadioButton>(
                R.id.left_rb2
            ).isChecked
        ) "1" else "1"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returns early when there is no result intent or when the intent carries no uri.
        val uri = data?.data ?: return

        // Resolves the uri to a file path. A null or empty path leaves all slots unchanged, and so
        // does a request code that matches none of the three.
        val filePath = RealPathFromUriUtils.getRealPathFromUri(context, uri)
        if (!filePath.isNullOrEmpty()) {

            when (requestCode) {
                REQUEST_PICK_IMAGE1 -> {
                    requireView().findViewById<UploadPhotoView>(R.id.iv_upload_image1)
                        .setImageView(3, filePath)
                }
                REQUEST_PICK_IMAGE2 -> {
                    requireView().findViewById<UploadPhotoView>(R.id.iv_upload_image2)
                        .setImageView(3, filePath)
                }
                REQUEST_PICK_IMAGE3 -> {
                    requireView().findViewById<UploadPhotoView>(R.id.iv_upload_image3)
                        .setImageView(3, filePath)
                }
            }
        }
    }

    /**
     * Shows the loading dialog only for requests from SubLostPresenter; onRequestFinish closes it
     * under the same check.
     */
    override fun onRequestBegin(p: Any) {
        if (p is SubLostPresenter)
            buildDialog()
    }

    override fun onRequestFinish(p: Any) {
        if (p is SubLostPresenter)
            closedDialog()
    }

    /**
     * Only code 0 shows the server message and closes the page; any other code leaves the form
     * open.
     */
    override fun subLost(data: ResultBean<String>) {
        if (data.code == 0) {
            showLongToast(data.message)
            finishThis()
        }
    }

    /**
     * Shows the failure message as given, and the form stays filled so the user can submit again.
     */
    override fun onFail(p: Any, msg: String) {
        showLongToast(msg)
    }

}
