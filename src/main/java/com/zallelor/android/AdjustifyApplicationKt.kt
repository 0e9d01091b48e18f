package com.zallelor.android

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.zallelor.android.helpers.Logs

/**
 * A single top-level object that holds no activity references, so it can outlive any activity
 * without keeping one alive; each callback only logs its event name.
 */
val listner = object: Application.ActivityLifecycleCallbacks {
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
