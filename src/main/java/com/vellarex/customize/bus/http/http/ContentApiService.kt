/*
 * Declares the Retrofit endpoints for content lists, app configuration, description pages, menus
 * and notices, each a POST answered with a ResultBean. informationList, appConfig and description
 * return Observables that send on subscription. menuList, noticeList and userNotice are suspend
 * functions that return the ResultBean directly. A single proxy is built lazily from getRetrofit()
 * and returned by getContentApiService().
 */
package com.vellarex.customize.bus.http.http

import com.vellarex.customize.bus.http.bean.InformationMenuRequest
import com.vellarex.customize.bus.http.bean.InformationRequest
import com.vellarex.customize.bus.http.bean.InformationResponse
import com.vellarex.customize.bus.http.bean.IntegralDescriptionResponse
import com.vellarex.customize.bus.http.bean.MenuChannelRequest
import com.vellarex.customize.bus.http.bean.MenuChannelResponse
import com.vellarex.customize.bus.http.bean.NoticeRequest
import com.vellarex.customize.bus.http.bean.NoticeResponse
import com.vellarex.customize.bus.http.bean.ResultBean
import com.vellarex.customize.bus.http.bean.UserNoticeResponse
import io.reactivex.Observable
import retrofit2.create
import retrofit2.http.Body
import retrofit2.http.POST

/** Menus, notices, news, app config and description pages. */
interface ContentApiService {
    @POST("api/content/informationList")
    fun informationList(@Body request: InformationRequest): Observable<ResultBean<ArrayList<InformationResponse>>>

    /**
     * Sends an empty body, and the reply data is a plain string-to-string map, so callers look
     * values up by key and must cope with a key that is absent.
     */
    @POST("api/content/appConfig")
    fun appConfig(): Observable<ResultBean<Map<String, String>>>

    @POST("api/content/description")
    fun description(@Body request: InformationMenuRequest): Observable<ResultBean<ArrayList<IntegralDescriptionResponse>>>

    @POST("api/content/menuList")
    suspend fun menuList(@Body request: MenuChannelRequest): ResultBean<ArrayList<MenuChannelResponse>>

    @POST("api/content/noticeList")
    suspend fun noticeList(@Body request: NoticeRequest): ResultBean<ArrayList<NoticeResponse>>

    @POST("api/content/userNotice")
    suspend fun userNotice(): ResultBean<ArrayList<UserNoticeResponse>>
}

private val contentApi: ContentApiService by lazy { getRetrofit().create() }

fun getContentApiService(): ContentApiService = contentApi
