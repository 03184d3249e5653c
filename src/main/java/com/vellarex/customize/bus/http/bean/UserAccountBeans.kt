package com.vellarex.customize.bus.http.bean

/** The account's own data as the user edits it; passwords and phones travel AES-encrypted (AESUtils). */
data class UserBasicInfoBean(val sex: String, val nickName: String)

data class ModifyAvatarRequest(val fileName: String)

data class UploadPhotoResponse(val fileName: String?, val filePath: String)

data class ModifyPasswordBean(val oldPassword: String, val newPassword: String, val phone: String)

data class ThreeAuthRequest(val thirdChannelType: String, val thirdOpenId: String)

data class UserVerified(val name: String, val idNo: String)
