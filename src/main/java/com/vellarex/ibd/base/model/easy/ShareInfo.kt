package com.vellarex.ibd.base.model.easy

import com.umeng.socialize.bean.SHARE_MEDIA

/** One target of the share sheet. */
data class ShareInfo(val name: String, val icon: Int, val media: SHARE_MEDIA)
