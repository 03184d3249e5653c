/*
 * Sets up the app's modules in a fixed order when the process starts: the shared base is
 * initialised first, the cached app configuration is loaded next, then the IC-card module gets
 * this Application assigned before its own onCreate, and the user module starts last.
 */
package com.vellarex.xian.intelligence.travel

import android.app.Application
import com.vellarex.customize.bus.http.cache.AppConfigCache
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.smart.model.xian.iccard.app.XianIcCardApplication
import com.vellarex.user.app.UserApplication

/** The app's Application: sets up the shared base before any screen starts. */
class TravelApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        BaseModelApplication.init(this)
        AppConfigCache.load()
        XianIcCardApplication().also { it.mApplication = this }.onCreate()
        UserApplication.onCreate()
    }
}
