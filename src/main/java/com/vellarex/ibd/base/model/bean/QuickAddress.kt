package com.vellarex.ibd.base.model.bean

/** A saved shortcut place (home, company). */
data class QuickAddress(var id: String? = "", var name: String? = "", var lat: Double = 0.0, var lng: Double = 0.0)
