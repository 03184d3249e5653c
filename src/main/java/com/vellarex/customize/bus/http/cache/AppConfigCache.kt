package com.vellarex.customize.bus.http.cache

import com.vellarex.customize.bus.http.bean.DictionaryInfo
import com.vellarex.customize.bus.http.http.getContentApiService
import com.vellarex.ibd.base.model.app.BaseModelApplication
import io.reactivex.schedulers.Schedulers

/** The backend's app config, fetched once in the background and kept; null until it has arrived. */
object AppConfigCache {
    @Volatile
    private var config: Map<String, String>? = null

    @Volatile
    private var loading = false

    /** Starts the fetch unless the config is already here or on its way. */
    @Synchronized
    fun load() {
        if (config != null || loading) return
        loading = true
        getContentApiService().appConfig().subscribeOn(Schedulers.io()).subscribe({
            if (it.code == 0) config = it.data
            loading = false
        }, { loading = false })
    }

    fun getAppConfigValue(key: String): String? {
        load()
        return config?.get(key)
    }

    /** The pay channels on offer, in order: key is the label, value the channel code. */
    fun getAppPayChannel(): List<DictionaryInfo> {
        val json = getAppConfigValue("appPayChannel") ?: return emptyList()
        return BaseModelApplication.getGson().fromJson(json, Array<DictionaryInfo>::class.java).toList()
    }
}
