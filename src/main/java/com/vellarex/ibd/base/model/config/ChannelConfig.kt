package com.vellarex.ibd.base.model.config

/** The channel header: the build's channel name from the manifest, or "default". */
object ChannelConfig {
    fun getChannelCode(channel: String?): String = if (channel.isNullOrEmpty()) "default" else channel
}
