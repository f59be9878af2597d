/*
 * Lazily builds one Retrofit client with Gson conversion, using the cartera.api.url system
 * property as base URL when set, and exposes the ApiService it creates.
 */
package com.prirevik.data.remote

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Retrofit requires a base URL that ends in a slash, which this default has.
     */
    private const val BASE_URL = "https://wallet-api.example/api/cartera/"

    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("cartera.api.url") ?: BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val apiService: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }
}
