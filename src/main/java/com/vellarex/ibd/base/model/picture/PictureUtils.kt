package com.vellarex.ibd.base.model.picture

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.vellarex.ibd.base.model.util.RealPathFromUriUtils

/** Where photos taken for the app are kept. */
object FileUtil {
    @JvmStatic
    fun getExtPicturesPath(context: Context?): String =
        (context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context?.filesDir)!!.also { it.mkdirs() }.absolutePath
}

/** The file path of a picked or taken image. */
object ImageUtils {
    @JvmStatic
    fun getImagePath(context: Context?, uri: Uri?): String = RealPathFromUriUtils.getRealPathFromUri(context, uri)
}
