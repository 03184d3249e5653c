/*
 * Holds app-wide settings in a companion object: a few plain mutable values assigned at runtime,
 * plus flags stored through PreferencesUtils using the application context. The protocol flag's
 * key carries the app version code, so each installed version reads its own stored value and falls
 * back to "0" until it is set; getIsShowProtocol reads the same key with a caller-supplied
 * context.
 */
package com.vellarex.ibd.base.model.cache

import android.content.Context

import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.util.getVersionCode
import com.vellarex.ibd.base.model.util.PreferencesUtils

class AppConfig {


    companion object {
        var appLogo: Int = 0//app logo
        var databaseName = "rcBus.db"//数据库名称
        var appUpdateFolderName = "xingtai"

        /**
         * The key is "isShowProtocol" plus the version code, e.g. version 12 gives
         * "isShowProtocol12"; after an update to 13 the new key is unset, so the getter returns
         * "0" again.
         */
        var isShowProtocol: String
            get() = PreferencesUtils.getString(
                BaseModelApplication.getContext(),
                "isShowProtocol" + getVersionCode(BaseModelApplication.getContext()), "0"
            )
            set(type) {
                PreferencesUtils.putString(
                    BaseModelApplication.getContext(),
                    "isShowProtocol" + getVersionCode(BaseModelApplication.getContext()),
                    type
                )
            }

        fun getIsShowProtocol(context: Context): String {
            return PreferencesUtils.getString(
                context,
                "isShowProtocol" + getVersionCode(context), "0"
            )
        }

        /**
         * Defaults to true until first written; its key has no version suffix, so the value
         * survives app updates.
         */
        var isFirstInstall: Boolean
            get() = PreferencesUtils.getBoolean(BaseModelApplication.getContext(), "isFirstInstall", true)
            set(type) {
                PreferencesUtils.putBoolean(BaseModelApplication.getContext(), "isFirstInstall", type)
            }
    }
}
