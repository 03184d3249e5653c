/*
 * A loading screen that, when its base class asks to open the main screen, opens either the login
 * flow or MainActivity depending on ActiveCache, and always finishes itself.
 */
package com.vellarex.xian.intelligence.travel

import android.content.Intent
import android.os.Bundle
import com.vellarex.ibd.base.model.cache.ActiveCache
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.util.BtnClickUtils
import com.vellarex.ibd.model.widget.BaseLoadingActivity

class LaunchActivity : BaseLoadingActivity() {
    override fun openMainActivity() {
        val bundle = Bundle()
        // When isFastDoubleClick reports a repeat, nothing is opened, but the activity still
        // finishes.
        if (!BtnClickUtils.isFastDoubleClick()) {
            if (ActiveCache.needLogin(MainActivity::class.java.name)) {
                UserLoginCache.openLogin(this)
            } else {
                val intent = Intent(this, MainActivity::class.java)
                // The bundle is never filled, so the intent carries no extras.
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
        finish()
    }

    override fun getBackgroundResId(): Int {
        return R.mipmap.bg_loading
    }
}
