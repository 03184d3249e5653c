package com.vellarex.ibd.base.model.cache

import com.google.gson.reflect.TypeToken
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.util.PreferencesUtils

/** A list kept as JSON under one preferences key. */
inline fun <reified T> readJsonList(key: String): List<T> {
    val json = PreferencesUtils.getString(BaseModelApplication.getContext(), key, "")
    if (json.isEmpty()) return emptyList()
    return BaseModelApplication.getGson().fromJson(json, object : TypeToken<List<T>>() {}.type)
}

fun writeJsonList(key: String, list: List<Any>) =
    PreferencesUtils.putString(BaseModelApplication.getContext(), key, BaseModelApplication.getGson().toJson(list))

/** Puts [item] first, drops an equal older entry and keeps at most [max]. */
inline fun <reified T : Any> addToJsonList(key: String, item: T, max: Int = 20) =
    writeJsonList(key, (listOf(item) + readJsonList<T>(key).filter { it != item }).take(max))

inline fun <reified T : Any> removeFromJsonList(key: String, item: T) = writeJsonList(key, readJsonList<T>(key) - item)
