package com.vellarex.ibd.base.model.config

import com.vellarex.ibd.base.model.R

/** Backgrounds the user pages show. */
object BackgroundConfig {
    fun getUserHomeResId(): Int = R.drawable.bg_user_home
}
