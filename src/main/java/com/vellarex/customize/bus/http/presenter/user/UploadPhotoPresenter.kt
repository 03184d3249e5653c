/*
 * Uploads an image by reading the file, encoding it in Base64 and posting it with its type and
 * name to the user service. The reply goes to the bound view through netRequest, which also
 * reports begin, finish and failure.
 */
package com.vellarex.customize.bus.http.presenter.user

import android.util.Base64
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.UploadPhotoResponse
import com.vellarex.customize.bus.http.http.getUserApiService
import com.vellarex.ibd.base.model.base.BaseCallback
import com.vellarex.ibd.base.model.base.BasePresenter
import io.reactivex.Observable
import java.io.File

/** Uploads an image file (type 0 avatar, 1 letter, 2 passenger photo); the backend answers its stored name and path. */
class UploadPhotoPresenter : BasePresenter<UploadPhotoPresenter.UploadPhotoCallback>() {

    interface UploadPhotoCallback : BaseCallback {
        fun uploadIconSuccess(data: ResultBean<UploadPhotoResponse>)
    }

    /**
     * Observable.fromCallable defers reading the file until the stream is subscribed. A missing or
     * unreadable file therefore becomes an error of the stream instead of an exception thrown at
     * this call.
     */
    fun uploadIcon(type: Int, path: String) = netRequest(Observable.fromCallable {
        // The whole file is read into memory at once, and its Base64 text is about a third larger.
        val file = File(path)
        // NO_WRAP keeps the Base64 text free of line breaks, and type is sent as text, so 2
        // becomes "2". fileName is the last path segment, so "/a/b.jpg" gives "b.jpg".
        mapOf("type" to type.toString(), "fileName" to file.name,
            "content" to Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))
    }.flatMap { getUserApiService().uploadPhoto(it) }) { instance?.uploadIconSuccess(it) }
}
