/*
 * A request body naming the channel whose menu entries are wanted.
 */
package com.vellarex.customize.bus.http.bean

data class MenuChannelRequest(val channelCode: String)
