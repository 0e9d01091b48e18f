/*
 * Hides the soft keyboard of an activity's window.
 */
package com.zallelor.android.helpers

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object ScreenUtil {

    fun hideKeyBoard(activity: Activity) {
        // With nothing focused, an unattached View is used, whose window token is null.
        val view = activity.currentFocus ?: View(activity)
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
