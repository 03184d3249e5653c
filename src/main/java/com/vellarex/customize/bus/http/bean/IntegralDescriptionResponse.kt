package com.vellarex.customize.bus.http.bean

/** A description or agreement page: its title and web address. */
data class IntegralDescriptionResponse(val title: String = "", val url: String = "")
