package com.vellarex.ibd.base.model.base

import android.app.Application

/** A module's part of the app start: the Application sets mApplication and calls onCreate. */
abstract class BaseAppLogic {
    lateinit var mApplication: Application

    open fun onCreate() {}
}
