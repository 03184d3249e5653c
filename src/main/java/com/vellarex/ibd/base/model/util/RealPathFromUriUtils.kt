package com.vellarex.ibd.base.model.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object RealPathFromUriUtils {
    /** The file path behind a file: or MediaStore content: Uri; "" when there is none. */
    fun getRealPathFromUri(context: Context?, uri: Uri?): String {
        if (context == null || uri == null) return ""
        if (uri.scheme == "file") return uri.path.orEmpty()
        return runCatching {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        }.getOrNull().orEmpty()
    }
}
