package com.vellarex.ibd.base.model.router

/** A picker's answer to the page that opened it: [router] names the kind (256 passengers, 262 invoice company), [content] is JSON. */
data class RouteData(val router: Int, val content: String, val tag: String = "")
