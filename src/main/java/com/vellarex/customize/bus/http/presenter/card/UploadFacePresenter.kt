/*
 * Encodes a bitmap as a Base64 JPEG string and chains it into the upload request, so encoding and
 * upload run as one Observable.
 */
package com.vellarex.customize.bus.http.presenter.card

import android.graphics.Bitmap
import android.util.Base64
import com.vellarex.customize.bus.http.bean.UploadFaceRequest
import com.vellarex.customize.bus.http.http.getBusCardService
import com.vellarex.customize.bus.http.presenter.ObservablePresenter
import io.reactivex.Observable
import java.io.ByteArrayOutputStream

/** Uploads a face photo (JPEG); the answer is the stored image's name. */
class UploadFacePresenter : ObservablePresenter<String>() {
    /**
     * fromCallable defers the compression until subscription, not until upload is called.
     */
    fun upload(bitmap: Bitmap) = request(Observable.fromCallable {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }.flatMap { getBusCardService().uploadFace(UploadFaceRequest(it)) })
}
