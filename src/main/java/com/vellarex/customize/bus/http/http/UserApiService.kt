package com.vellarex.customize.bus.http.http

import com.vellarex.customize.bus.http.bean.IntegralResponse
import com.vellarex.customize.bus.http.bean.ModifyAvatarRequest
import com.vellarex.customize.bus.http.bean.ModifyPasswordBean
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.ThreeAuthRequest
import com.vellarex.customize.bus.http.bean.UploadPhotoResponse
import com.vellarex.customize.bus.http.bean.UserBasicInfoBean
import com.vellarex.customize.bus.http.bean.UserVerified
import com.vellarex.ibd.base.model.bean.UserInfo
import io.reactivex.Observable
import retrofit2.create
import retrofit2.http.Body
import retrofit2.http.POST

/** The signed-in user's own data; the token goes in the Authorization header. */
interface UserApiService {
    @POST("api/user/integral")
    fun integral(): Observable<ResultBean<IntegralResponse>>

    @POST("api/user/userInfo")
    fun userInfo(): Observable<ResultBean<UserInfo>>

    @POST("api/user/basicInfo")
    fun basicInfo(@Body bean: UserBasicInfoBean): Observable<ResultBean<String>>

    /** Body: type, fileName, content (Base64 of the file). */
    @POST("api/user/uploadPhoto")
    fun uploadPhoto(@Body body: Map<String, String>): Observable<ResultBean<UploadPhotoResponse>>

    @POST("api/user/modifyAvatar")
    fun modifyAvatar(@Body bean: ModifyAvatarRequest): Observable<ResultBean<String>>

    @POST("api/user/modifyPassword")
    fun modifyPassword(@Body bean: ModifyPasswordBean): Observable<ResultBean<String>>

    @POST("api/user/deleteUser")
    fun deleteUser(@Body body: Map<String, String>): Observable<ResultBean<String>>

    @POST("api/user/verified")
    fun verified(@Body bean: UserVerified): Observable<ResultBean<UserInfo>>

    @POST("api/user/bindAuth")
    fun bindAuth(@Body bean: ThreeAuthRequest): Observable<ResultBean<String>>

    @POST("api/user/aliAuthInfo")
    fun aliAuthInfo(): Observable<ResultBean<String>>
}

private val userApi: UserApiService by lazy { getRetrofit().create() }

fun getUserApiService(): UserApiService = userApi
