/*
 * A request body naming the channel whose banner notices are wanted.
 */
package com.vellarex.customize.bus.http.bean

data class NoticeRequest(val channelCode: String)
