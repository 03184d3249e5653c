package com.vellarex.ibd.base.model.config

import com.vellarex.ibd.base.model.R

/** Backgrounds the user pages show. */
object BackgroundConfig {
    fun getUserHomeResId(): Int = R.drawable.bg_user_home

    fun getUserLoginResId(): Int = R.drawable.bg_user_login

    /** The reminder sound of the real-time bus pages. */
    fun getUpNoticeMp3(): Int = R.raw.up_notice

    /** The picture above the bus hotlines. */
    fun getUserBusHotLine(): Int = R.drawable.bg_user_bus_hot_line
}
