/*
 * Holds logging entry points whose bodies are empty, so calls to t or p produce no output.
 */
package com.zallelor.android.helpers

import android.app.Activity

import kotlin.jvm.JvmStatic

object Logs {
    private const val TAG = "----**"
    private const val isDebug: Boolean =true

    fun t(acti: Activity, msg:String) {
       acti.runOnUiThread {
       }
    }

    @JvmStatic
    fun p(s: String) {
    }
}
