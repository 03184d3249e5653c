/*
 * Reads and writes string and boolean values in one private SharedPreferences file named
 * app_preferences. Writes use apply, so they reach memory at once and disk later. putString with
 * null removes the key, as SharedPreferences does, and getString also returns the default for a
 * null result.
 */
package com.vellarex.ibd.base.model.util

import android.content.Context
import android.content.SharedPreferences

object PreferencesUtils {
    private fun sp(context: Context): SharedPreferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    @JvmStatic
    fun getString(context: Context, key: String, default: String = ""): String = sp(context).getString(key, default) ?: default

    @JvmStatic
    fun putString(context: Context, key: String, value: String?) = sp(context).edit().putString(key, value).apply()

    @JvmStatic
    fun getBoolean(context: Context, key: String, default: Boolean = false): Boolean = sp(context).getBoolean(key, default)

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) = sp(context).edit().putBoolean(key, value).apply()

    @JvmStatic
    fun remove(context: Context, key: String) = sp(context).edit().remove(key).apply()
}
