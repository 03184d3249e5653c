package com.vellarex.ibd.base.model.util

import android.util.Base64
import com.vellarex.ibd.base.model.app.BaseModelApplication
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** AES/ECB/PKCS5Padding, Base64 without line breaks; the key is the manifest meta-data "AES_KEY" (UTF-8, 16/24/32 bytes). */
object AESUtils {
    fun encrypt(text: String): String {
        val key = BaseModelApplication.getContext().getAppMetaDataValue("AES_KEY").orEmpty()
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}
