/*
 * Enables multidex while the application context is attached, then registers one shared lifecycle
 * callback object in onCreate. For each activity lifecycle event, that object passes a fixed event
 * name to Logs.p, and the low-memory and terminate overrides do the same.
 */
package com.zallelor.android

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.multidex.MultiDex
import com.zallelor.android.helpers.Logs

class AdjustifyApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        // Registering here, once per process, means the single shared object receives callbacks
        // for every activity created afterwards.
        registerActivityLifecycleCallbacks(activityLifecycleLogger)


    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // This must follow super.attachBaseContext and run before onCreate, so that classes in
        // secondary dex files can load.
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

/**
 * Only fixed names are passed, never the activity, so the messages do not identify which activity
 * changed state.
 */
val activityLifecycleLogger = object: Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity) {
        Logs.p("onActivityPaused")
    }

    override fun onActivityStarted(activity: Activity) {
        Logs.p("onActivityStarted")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logs.p("onActivityDestroyed")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Logs.p("onActivitySaveInstanceState")
    }

    override fun onActivityStopped(activity: Activity) {
        Logs.p("onActivityStopped")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logs.p("onActivityCreated")
    }

    override fun onActivityResumed(activity: Activity) {
        Logs.p("onActivityResumed")
    }

}
