// Stand-in for the maker's service factory: Retrofit with Gson; the system property SERVICE_URL, when set, sends every request to that scheme, host and port.
package com.microblink.core.internal.services

import android.content.Context
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ServiceGenerator private constructor() {
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request()
        val base = System.getProperty(SERVICE_URL)?.let { HttpUrl.get(it) }
        chain.proceed(
            if (base == null) request else request.newBuilder().url(
                request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build()
            ).build()
        )
    }.build()

    private val retrofit = Retrofit.Builder().baseUrl("https://localhost/").client(client)
        .addConverterFactory(GsonConverterFactory.create()).build()

    fun <T> createService(type: Class<T>): T = retrofit.create(type)

    companion object {
        const val SERVICE_URL = "microblink.service.url"

        private val instance = ServiceGenerator()

        fun getInstance(context: Context) = instance
    }
}
