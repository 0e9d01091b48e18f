package com.zallelor.android

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.zallelor.android.helpers.Logs

class AdjustifyApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        // Registered once per process, so every activity's lifecycle events are logged through the
        // one shared top-level callback object.
        registerActivityLifecycleCallbacks(listner)


    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed in attachBaseContext, before any class from a secondary dex
        // file is loaded, so it runs right after the base context is attached.
        MultiDex.install(this)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Logs.p("onLowMemory")
    }

    override fun onTerminate() {
        super.onTerminate()
        Logs.p("onTerminate")
    }

}
