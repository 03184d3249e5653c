package com.vellarex.xian.intelligence.travel

import android.app.Application
import com.vellarex.customize.bus.http.cache.AppConfigCache
import com.vellarex.ibd.base.model.app.BaseModelApplication

/** The app's Application: sets up the shared base before any screen starts. */
class TravelApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        BaseModelApplication.init(this)
        AppConfigCache.load()
    }
}
