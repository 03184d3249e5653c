/*
 * Sets the avatar to an already uploaded image through the user service. The reply goes back to
 * the bound view together with a local path.
 */
package com.vellarex.customize.bus.http.presenter.user

import com.vellarex.customize.bus.http.bean.ModifyAvatarRequest
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.http.getUserApiService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter

/** Makes an uploaded image the user's avatar; [path] is handed back with the answer. */
class UploadIconPresenter : BasePresenter<UploadIconPresenter.UploadIconCallback>() {

    interface UploadIconCallback : BaseCallback {
        fun uploadSuccess(data: ResultBean<String>, path: String)
    }

    /**
     * The path is never sent to the backend. The lambda captures it and passes it back with the
     * reply, so the view knows which file the answer belongs to.
     */
    fun uploadIcon(request: ModifyAvatarRequest, path: String) =
        netRequest(getUserApiService().modifyAvatar(request)) { instance?.uploadSuccess(it, path) }
}
