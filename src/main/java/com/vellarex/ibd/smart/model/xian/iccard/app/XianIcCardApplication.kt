/*
 * Application hook that, after the base onCreate runs, exposes the base mApplication as a publicly
 * readable context.
 */
package com.vellarex.ibd.smart.model.xian.iccard.app

import android.content.Context
import com.vellarex.ibd.base.model.base.BaseAppLogic
import com.google.gson.Gson

class XianIcCardApplication : BaseAppLogic() {
    private var gson: Gson? = null
    var context: Context? = null
        private set

    override fun onCreate() {
        super.onCreate()
        context = mApplication
    }
}
