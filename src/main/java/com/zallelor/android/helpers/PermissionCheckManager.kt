/*
 * Wraps runtime permission checks and requests around a Context. hasPermissions compares each
 * given permission against its granted state. makeRequest asks for the storage and camera
 * permissions in one prompt. The rationale helpers exist on both the companion and instances and
 * report whether the system advises explaining a permission before asking again. makeRequest needs
 * the held context to be an Activity, and the outcome arrives in that activity's permission-result
 * callback under request code 12.
 */
package com.zallelor.android.helpers

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

class PermissionCheckManager(val context: Context) {
    companion object {

        const val REQUEST_CAMERA = android.Manifest.permission.CAMERA
        const val REQUEST_WRITE_STORAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        const val REQUEST_READ_STORAGE = android.Manifest.permission.READ_EXTERNAL_STORAGE
        /**
         * Request code sent with makeRequest; the activity's result callback compares against it
         * to recognise this request.
         */
        const val REQUEST_PERMISSION_CODE = 12
        val permissionList: Array<String> = arrayOf(
            REQUEST_READ_STORAGE,
            REQUEST_WRITE_STORAGE,
            REQUEST_CAMERA
        )

        /**
         * True when the user has denied the permission before but the system still allows asking,
         * so an explanation should come before a new request.
         */
        fun rationalCamera(activity: Activity):Boolean{
            return ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                REQUEST_CAMERA
            )
        }

        fun rationalMic(activity: Activity):Boolean{
            return ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                android.Manifest.permission.RECORD_AUDIO
            )
        }

        fun rationalNotification(activity: Activity):Boolean{
            // POST_NOTIFICATIONS is a runtime permission only from Android 13 on.
            return ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                android.Manifest.permission.POST_NOTIFICATIONS
            )
        }

        fun readExternalStorage(activity: Activity):Boolean{
            return ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                REQUEST_READ_STORAGE
            )
        }

        fun writeExternalStorage(activity: Activity):Boolean{
            return ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                REQUEST_WRITE_STORAGE
            )
        }
    }

    fun rationalCamera(activity: Activity):Boolean{
        return ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            REQUEST_CAMERA
        )
    }

    fun rationalMic(activity: Activity):Boolean{
        return ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            android.Manifest.permission.RECORD_AUDIO
        )
    }
    /**
     * Casts the context to Activity, so a manager built from an application context throws
     * ClassCastException here.
     */
    fun makeRequest() {
       ActivityCompat.requestPermissions(
            context as Activity,
            permissionList,
           REQUEST_PERMISSION_CODE)
    }

    /**
     * all returns true for an empty argument list. Otherwise every permission must be granted, so
     * camera granted with storage denied gives false.
     */
    fun hasPermissions(vararg permissions: String): Boolean = permissions.all {
        ActivityCompat.checkSelfPermission(context, it) ==
                PackageManager.PERMISSION_GRANTED
    }
}
