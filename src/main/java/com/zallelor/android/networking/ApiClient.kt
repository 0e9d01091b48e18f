package com.zallelor.android.networking

import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's server addresses and its Retrofit clients. The REST API, the chat's file upload and
 * download, and the signaling socket are served from one host.
 */
object ApiClient {

    /** Settings: the servers' host and port (this machine, where the server stand-in listens). */
    const val HOST = "127.0.0.1"
    /**
     * Changing HOST or PORT moves the API, uploads, downloads and socket together. BASE_URL must
     * keep its trailing slash for Retrofit.
     */
    const val PORT = 8765

    /** REST API; the chat's upload and download URLs are built on it too. */
    const val BASE_URL = "http://$HOST:$PORT/"

    /** The signaling WebSocket that HomeActivity opens for calls. */
    const val SOCKET_URL = "ws://$HOST:$PORT/socket"

    /**
     * Lenient, so replies that are not strict JSON still parse.
     */
    private val gson = GsonBuilder().setLenient().create()

    /**
     * Endpoints from this client return RxJava 2 types; it is built on first use.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * No Rx adapter here, for callers that use plain Retrofit calls.
     */
    private val retrofitNew: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    /**
     * A new interface proxy on each call; the Retrofit instance is shared.
     */
    fun getClient(): RequestInterface = retrofit.create(RequestInterface::class.java)

    fun getClientNew(): Retrofit = retrofitNew
}
