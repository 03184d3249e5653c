package com.vellarex.ibd.base.model.bean

/** An organisation the user belongs to (UserInfo.org); a chartered order may be booked for it. */
data class Org(val orgId: String = "", val orgName: String? = "")
