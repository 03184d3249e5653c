package com.vellarex.customize.bus.http.http

import com.vellarex.customize.bus.http.bean.IntegralResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import io.reactivex.Observable
import retrofit2.create
import retrofit2.http.POST

/** The signed-in user's own data; the token goes in the Authorization header. */
interface UserApiService {
    @POST("api/user/integral")
    fun integral(): Observable<ResultBean<IntegralResponse>>
}

private val userApi: UserApiService by lazy { getRetrofit().create() }

fun getUserApiService(): UserApiService = userApi
