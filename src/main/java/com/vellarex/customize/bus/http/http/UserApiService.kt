/*
 * Declares the account and passenger endpoints, each a POST answered with a ResultBean. userInfo,
 * login, codeLogin, register, retrievePassword and verified return a UserInfo, while most edits
 * return only a String. Only aliAuth, thirdLogin and rideRecords are suspend functions, and the
 * rest return Observables that send on subscription. The proxy is built lazily from getRetrofit()
 * and returned by getUserApiService().
 */
package com.vellarex.customize.bus.http.http

import com.vellarex.customize.bus.http.bean.IntegralResponse
import com.vellarex.customize.bus.http.bean.MessageMsm
import com.vellarex.customize.bus.http.bean.MessageMsmBean
import com.vellarex.customize.bus.http.bean.ModifyPassengerInfo
import com.vellarex.customize.bus.http.bean.NewPassengerInfo
import com.vellarex.customize.bus.http.bean.PassengerInfoRequest
import com.vellarex.customize.bus.http.bean.PassengerInfoResponse
import com.vellarex.customize.bus.http.bean.QRCodeLineInfoRequest
import com.vellarex.customize.bus.http.bean.QRCodeLineInfoResponse
import com.vellarex.customize.bus.http.bean.RegisterAccountBean
import com.vellarex.customize.bus.http.bean.RetrievePasswordBean
import com.vellarex.customize.bus.http.bean.ThirdLoginRequest
import com.vellarex.customize.bus.http.bean.ThirdLoginResponse
import com.vellarex.customize.bus.http.bean.UserCodeLoginBean
import com.vellarex.customize.bus.http.bean.UserInfoCollection
import com.vellarex.customize.bus.http.bean.UserPhoneLoginBean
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
    /**
     * Same path as ServiceApiService.integralTotal, which is the suspend form of this call.
     */
    @POST("api/user/integral")
    fun integral(): Observable<ResultBean<IntegralResponse>>

    @POST("api/user/userInfo")
    fun userInfo(): Observable<ResultBean<UserInfo>>

    /**
     * Returns only a String rather than the updated UserInfo, so a fresh profile has to come from
     * userInfo.
     */
    @POST("api/user/basicInfo")
    fun basicInfo(@Body bean: UserBasicInfoBean): Observable<ResultBean<String>>

    /** Body: type, fileName, content (Base64 of the file). */
    @POST("api/user/uploadPhoto")
    fun uploadPhoto(@Body body: Map<String, String>): Observable<ResultBean<UploadPhotoResponse>>

    @POST("api/user/modifyAvatar")
    fun modifyAvatar(@Body bean: ModifyAvatarRequest): Observable<ResultBean<String>>

    @POST("api/user/modifyPassword")
    fun modifyPassword(@Body bean: ModifyPasswordBean): Observable<ResultBean<String>>

    /**
     * The body is a string map, so its keys must match the field names the endpoint reads.
     */
    @POST("api/user/deleteUser")
    fun deleteUser(@Body body: Map<String, String>): Observable<ResultBean<String>>

    @POST("api/user/verified")
    fun verified(@Body bean: UserVerified): Observable<ResultBean<UserInfo>>

    @POST("api/user/bindAuth")
    fun bindAuth(@Body bean: ThreeAuthRequest): Observable<ResultBean<String>>

    @POST("api/user/aliAuthInfo")
    fun aliAuthInfo(): Observable<ResultBean<String>>

    /**
     * Same path as aliAuthInfo with the same String data; this is the suspend form for coroutine
     * callers.
     */
    @POST("api/user/aliAuthInfo")
    suspend fun aliAuth(): ResultBean<String>

    /**
     * Takes a MessageMsmBean and returns a MessageMsm, so no user data comes back from this call.
     */
    @POST("api/user/smsCode")
    fun smsCode(@Body bean: MessageMsmBean): Observable<ResultBean<MessageMsm>>

    /**
     * login, codeLogin, register and retrievePassword each return a UserInfo, so each of them
     * yields the same kind of user object on success.
     */
    @POST("api/user/login")
    fun login(@Body bean: UserPhoneLoginBean): Observable<ResultBean<UserInfo>>

    @POST("api/user/codeLogin")
    fun codeLogin(@Body bean: UserCodeLoginBean): Observable<ResultBean<UserInfo>>

    @POST("api/user/register")
    fun register(@Body bean: RegisterAccountBean): Observable<ResultBean<UserInfo>>

    @POST("api/user/retrievePassword")
    fun retrievePassword(@Body bean: RetrievePasswordBean): Observable<ResultBean<UserInfo>>

    /**
     * Unlike the other sign-in calls, this suspend call returns a ThirdLoginResponse rather than a
     * UserInfo.
     */
    @POST("api/user/thirdLogin")
    suspend fun thirdLogin(@Body bean: ThirdLoginRequest): ResultBean<ThirdLoginResponse>

    @POST("api/passenger/list")
    fun passengerList(): Observable<ResultBean<ArrayList<PassengerInfoResponse>>>

    @POST("api/passenger/add")
    fun addPassenger(@Body bean: NewPassengerInfo): Observable<ResultBean<String>>

    @POST("api/passenger/update")
    fun updatePassenger(@Body bean: ModifyPassengerInfo): Observable<ResultBean<String>>

    /**
     * Takes a PassengerInfoResponse, the same type passengerList returns, so an item from that
     * list can be sent back as it is.
     */
    @POST("api/passenger/delete")
    fun deletePassenger(@Body bean: PassengerInfoResponse): Observable<ResultBean<String>>

    @POST("api/passenger/infoReport")
    fun infoReport(@Body bean: UserInfoCollection): Observable<ResultBean<String>>

    /**
     * rideReport sends a PassengerInfoRequest, and rideRecords returns a list of that same type.
     */
    @POST("api/passenger/rideReport")
    fun rideReport(@Body bean: PassengerInfoRequest): Observable<ResultBean<String>>

    @POST("api/passenger/qrCodeLine")
    fun qrCodeLine(@Body bean: QRCodeLineInfoRequest): Observable<ResultBean<QRCodeLineInfoResponse>>

    @POST("api/passenger/rideRecords")
    suspend fun rideRecords(): ResultBean<ArrayList<PassengerInfoRequest>>
}

/**
 * The lazy delegate creates the proxy on first access only, and create() infers the interface from
 * the declared type.
 */
private val userApi: UserApiService by lazy { getRetrofit().create() }

fun getUserApiService(): UserApiService = userApi
