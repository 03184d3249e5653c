/*
 * Builds the OkHttp client and Retrofit instance used for HTTP calls, and turns failures into
 * user-facing messages. getDefaultRetrofit passes its base URL and extra headers to getClient. On
 * every request, getClient's interceptor adds device, location, login and channel headers, a stamp
 * header, and a per-request copy of the caller's headers plus headers from DigitExecute. The
 * logging interceptor runs after that one, so it logs the finished headers. getExceptionMsg maps a
 * throwable from those calls to a Chinese message.
 */
package com.vellarex.customize.bus.http.config

import com.vellarex.ibd.base.model.app.BaseModelApplication
import com.vellarex.ibd.base.model.cache.UserLocationCache
import com.vellarex.ibd.base.model.cache.UserLoginCache
import com.vellarex.ibd.base.model.config.ChannelConfig
import com.vellarex.ibd.base.model.util.getAppMetaDataValue
import com.vellarex.ibd.base.model.util.getAppMetaDataValueAny
import com.vellarex.ibd.base.model.util.getDeviceBrand
import com.vellarex.ibd.base.model.util.getSystemModel
import com.vellarex.ibd.base.model.util.getSystemVersion
import com.vellarex.ibd.base.model.util.getVersionCode
import com.vellarex.ibd.base.model.util.getVersionName
import com.vellarex.ibd.base.model.util.PreferencesUtils
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.apache.http.conn.ssl.SSLSocketFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.net.SocketException
import java.util.concurrent.TimeUnit

fun getClient(url: String = "", headerMap: HashMap<String, String> = HashMap()): OkHttpClient {
    val loggingInterceptor =
        HttpLoggingInterceptor()

    // BODY logs full request and response bodies; redacting Authorization keeps the login token
    // value out of those logs.
    loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
    loggingInterceptor.redactHeader("Authorization")

    val okHttpBuilder = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
        .addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {


                val requestStatus: Request.Builder? = chain.request()?.newBuilder() ?: null
                val location = UserLocationCache.getRealPosition()
                // addHeader appends rather than replaces, so a name that appears again later in
                // this chain is sent twice.
                requestStatus?.addHeader("osType", "1")?.addHeader("deviceType", "1")
                    ?.addHeader("versionName",
                        getVersionName(BaseModelApplication.getContext()))
                    ?.addHeader("versionCode",
                        getVersionCode(BaseModelApplication.getContext()).toString())
                    ?.addHeader("realLatitude", location[0].toString())
                    ?.addHeader("realLongitude", location[1].toString())
                    ?.addHeader("realCityCode", UserLocationCache.getRealCityCode())
                    ?.addHeader("deviceBrand", getDeviceBrand())?.addHeader("systemVersion",
                        getSystemVersion())
                    ?.addHeader("channel",
                        ChannelConfig.getChannelCode(BaseModelApplication.getContext()
                            .getAppMetaDataValue("UMENG_CHANNEL"))
                    )
                    ?.addHeader("systemModel", getSystemModel())
                    ?.addHeader("Authorization", UserLoginCache.getToken())
                    ?.addHeader("deviceId", BaseModelApplication.getDeviceId())
                    ?.addHeader("cityCode", UserLocationCache.getHeaderCityCode())
                    ?.addHeader("appCode", APP_CODE)
                    ?.addHeader("requestIds", UserLocationCache.getRequestIds())
                    ?.addHeader("adSource",
                        (BaseModelApplication.getContext()
                            .getAppMetaDataValueAny("com.vellarex.ibd.ad.app.source") ?: "1").toString())
                var timestamp = ""
                // The stamp stays empty unless StampExecute returns a non-empty map, and the same
                // value is passed to the DigitExecute header builders below.
                if (!StampExecute.getStampHeader().isNullOrEmpty()) {
                    timestamp = StampExecute.getStampHeader()["stamp"].toString()
                }
                requestStatus?.addHeader("stamp", timestamp)
                val pathAddress = chain.request()?.url?.toString()?.substringAfterLast(url)
                // Copying headerMap per request keeps the DigitExecute headers from building up in
                // the caller's map across calls.
                val requestHeaders = HashMap(headerMap)
                // Only the path equal to DigitExecute.getApiMsgAddress gets the message variant of
                // the headers; every other path gets the general variant.
                if (DigitExecute.getApiMsgAddress() == pathAddress) {
                    requestHeaders.putAll(DigitExecute.getMsgDigitHeader(timestamp))
                } else {
                    requestHeaders.putAll(DigitExecute.getDigitHeader(timestamp))
                }

                requestHeaders.run {
                    this.forEach {
                        requestStatus?.addHeader(it.key, it.value)
                    }
                }
                // proceed sends the rebuilt request, not the original, down the chain.
                return chain.proceed(requestStatus?.build()!!)
            }

        })

        .addInterceptor(loggingInterceptor)


    // The Apache strict verifier is set on every client, whether or not custom certificates are
    // loaded below.
    okHttpBuilder.hostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER)

    // The custom socket factory and trust manager are used only when the stored "ssl_on_off"
    // preference is "1"; a missing preference defaults to "0" and keeps the platform defaults.
    if (PreferencesUtils.getString(BaseModelApplication.getContext(), "ssl_on_off", "0")
        == "1"
    ) {
        val sslParams = SSLUtils.getOkHttpClientBuilderWithCerts(BaseModelApplication.getContext())
        okHttpBuilder.sslSocketFactory(
            sslParams.sslFactory!!,
            sslParams.trustManager!!
        )
    }
    return okHttpBuilder.build()
}

/**
 * Each call builds a new OkHttpClient through getClient, and responses are parsed with Gson and
 * returned through RxJava2 call adapters.
 */
fun getDefaultRetrofit(url: String, headerMap: HashMap<String, String> = HashMap()): Retrofit {
    return Retrofit.Builder()
        .baseUrl(url)
        .client(getClient(url, headerMap))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
}

/**
 * Tests run in order and the first match wins. ConnectException, BindException,
 * NoRouteToHostException and PortUnreachableException extend SocketException, so they are checked
 * before the SocketException branch. JsonSyntaxException and JsonIOException are also
 * JsonParseException subclasses. Null or any unlisted type gives the unknown-error message.
 */
fun getExceptionMsg(e: Throwable?): String {

    val msg: String = if (e == null) {
        "未知错误"
    } else {
        // The stack trace is printed for every non-null throwable, before it is classified.
        e.printStackTrace()
        if (e is JsonSyntaxException)
            "查询数据错误"
        else if (e is JsonIOException)
            "查询数据错误"
        else if (e is JsonParseException)
            "查询数据错误"
        else if (e is java.net.BindException)
        //端口没有准备好
            "网络访问端口被占用"
        else if (e is java.net.HttpRetryException)
            "网络访问失败"
        else if (e is java.net.ConnectException)
        //服务器没有链接到服务器
            "无法连接服务器，请检查您的网络"
        else if (e is java.net.UnknownHostException)
        //域名无法解析
            "无法解析的域名，请检查网络配置"
        else if (e is java.net.MalformedURLException)
        //地址错误
            "网络访问地址错误，请检查网络配置"
        else if (e is java.net.NoRouteToHostException)
            "网络访问被拦截，请检查路由器配置"
        else if (e is java.net.PortUnreachableException)
        //端口异常
            "端口异常错误"
        else if (e is java.net.ProtocolException)
        //协议异常
            "网络访问失败"
        else if (e is java.net.UnknownServiceException)
        //未知服务错误
            "网络访问失败"
        else if (e is java.net.URISyntaxException)
            "网络访问失败"
        else if (e is java.net.SocketTimeoutException)
            "网络链接超时，请检查您的网络"
        else if (e is SocketException)
            "网络访问失败"
        else if (e is IllegalArgumentException)
            "配置文件参数错误，请检查网络配置"
        else
            "未知错误"

    }

    return msg
}

const val APP_CODE: String = "YOUR_APP_CODE"
const val APP_ID: String = "YOUR_APP_ID"
