/*
 * Provides two OkHttp clients that share the constructor's logging level. One is for API calls,
 * with 30-second timeouts and a single concurrent request. The other is for storage transfers,
 * with 300-second timeouts and the default dispatcher.
 */
package ru.evdedor.dating.di.modules

import java.util.concurrent.TimeUnit

import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

@Suppress("unused")
open class OkHttpClientModule(
    private val loggingLevel: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.NONE
) {

    fun provideApiOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(30_000L, TimeUnit.MILLISECONDS)
            .readTimeout(30_000L, TimeUnit.MILLISECONDS)
            .writeTimeout(30_000L, TimeUnit.MILLISECONDS)
            .dispatcher(Dispatcher().apply {
                // With the dispatcher limited to one request overall and one per host, queued
                // async calls on this client run one at a time.
                maxRequests = 1
                maxRequestsPerHost = 1
            })

        // At level NONE, the default, no interceptor is added; any other level logs at the network
        // layer.
        if (loggingLevel != HttpLoggingInterceptor.Level.NONE) {
            val loggingInterceptor: Interceptor = HttpLoggingInterceptor().apply {
                level = loggingLevel
            }
            builder.addNetworkInterceptor(loggingInterceptor)
        }

        return builder.build()
    }

    fun provideStorageOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(300_000L, TimeUnit.MILLISECONDS)
            .readTimeout(300_000L, TimeUnit.MILLISECONDS)
            .writeTimeout(300_000L, TimeUnit.MILLISECONDS)

        if (loggingLevel != HttpLoggingInterceptor.Level.NONE) {
            val loggingInterceptor: Interceptor = HttpLoggingInterceptor().apply {
                level = loggingLevel
            }
            builder.addNetworkInterceptor(loggingInterceptor)
        }

        return builder.build()
    }

    companion object
}
