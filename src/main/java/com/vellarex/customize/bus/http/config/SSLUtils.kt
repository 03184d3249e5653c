/*
 * Builds the socket factory and trust manager that OkHttp needs for TLS. They trust the
 * certificates in the platform's default store.
 */
package com.vellarex.customize.bus.http.config

import android.content.Context
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/** TLS settings for OkHttp when the "ssl_on_off" preference asks for them: the platform's trusted certificates. */
object SSLUtils {
    class SSLParams(val sslFactory: SSLSocketFactory?, val trustManager: X509TrustManager?)

    fun getOkHttpClientBuilderWithCerts(context: Context): SSLParams {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        /**
         * A null KeyStore makes the factory load the system's default trusted certificates.
         */
        factory.init(null as KeyStore?)
        /**
         * first() throws NoSuchElementException if the platform offers no X509TrustManager.
         */
        val trustManager = factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(trustManager), null)
        return SSLParams(sslContext.socketFactory, trustManager)
    }
}
