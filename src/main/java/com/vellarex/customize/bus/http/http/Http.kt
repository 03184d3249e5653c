/*
 * Creates, on first use, the one Retrofit instance that the service proxies here are built from.
 */
package com.vellarex.customize.bus.http.http

import com.vellarex.customize.bus.http.config.getDefaultRetrofit
import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.util.getAppMetaDataValue
import retrofit2.Retrofit

/** The backend's address is the manifest setting BACKEND_URL. */
private val backendRetrofit: Retrofit by lazy {
    // The lazy delegate reads this only once, so the chosen address holds for the rest of the
    // process.
    val url = BaseModelApplication.getContext().getAppMetaDataValue("BACKEND_URL") ?: ""
    getDefaultRetrofit(url)
}

fun getRetrofit(): Retrofit = backendRetrofit
