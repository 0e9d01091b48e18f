/*
 * Checks the active network once. The result is reported through the callback synchronously,
 * before haveNetwork returns.
 */
package com.zallelor.android.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * Tells whether the device has a network connection.
 */
object ConnectionUtil {

    interface CheckConnection {
        fun isConnected(isConnected: Boolean)
    }

    @Suppress("DEPRECATION")
    fun haveNetwork(context: Context, callback: CheckConnection) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // API 23+ requires the internet capability; a missing active network or missing
        // capabilities counts as offline. Older versions use NetworkInfo.isConnected.
        val connected = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.getNetworkCapabilities(manager.activeNetwork)
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        } else {
            manager.activeNetworkInfo?.isConnected == true
        }
        callback.isConnected(connected)
    }
}
