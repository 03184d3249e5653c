/*
 * A request body holding a single code string, nothing else.
 */
package com.vellarex.customize.bus.http.bean

data class InformationMenuRequest(val code: String)
