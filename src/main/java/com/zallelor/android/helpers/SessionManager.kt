package com.zallelor.android.helpers

import android.content.Context
import android.content.SharedPreferences

/**
 * Every value lives in one preferences file, and each setter uses apply(), so the write to disk
 * happens in the background rather than blocking.
 */
class SessionManager(context: Context) {

    // Variables
    private var PRIVATE_MODE = 0

    // Sharedpref file name
    private val PREF_NAME = "ADJUSTIFY"

    /**
     * These key strings are what gets stored on disk; renaming one makes earlier saved values
     * unreachable.
     */
    private val isAcceptTermCondition = "TERMCONDITION"
    private val NOTIFICATION_TOKEN = "NOTIFICATION_TOKEN"
    private val UNIQUE_ID = "UNIQUE_ID"
    private val sessionModel = "SESSION_MODEL"
    private val INTERNET = "INTERNET"
    private val CAMERA_PERMISSION = "CAMERA_PERMISSION"
    private val MIC_PERMISSION = "MIC_PERMISSION"
    private val SIGNALING = "SIGNALING"

    /**
     * A mode of 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private var pref: SharedPreferences =
        context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)


    fun setSessionModel(model: String) {
        pref.edit().apply {
            putString(sessionModel, model).apply()
        }
    }

    /**
     * Returns "" rather than null when nothing has been stored yet.
     */
    fun getSessionModel(): String? {
        return pref.getString(sessionModel, "")
    }

    fun setNotificationToken(model: String) {
        pref.edit().apply {
            putString(NOTIFICATION_TOKEN, model).apply()
        }
    }

    fun getNotificationToken(): String? {
        return pref.getString(NOTIFICATION_TOKEN, "")
    }

    fun setUniqueID(model: String) {
        pref.edit().apply {
            putString(UNIQUE_ID, model).apply()
        }
    }

    fun getUniqueID(): String? {
        return pref.getString(UNIQUE_ID, "")
    }

    fun setTermsCondition(token: Boolean) {
        pref.edit().apply {
            putBoolean(isAcceptTermCondition, token).apply()
        }
    }

    /**
     * Stays false until setTermsCondition(true) has been stored.
     */
    fun isAcceptedTermCondition(): Boolean {
        return pref.getBoolean(isAcceptTermCondition, false)
    }



    fun purge() {
        pref.edit().clear().apply()
    }

    fun setCameraPermission(token: Boolean) {
        pref.edit().apply {
            putBoolean(CAMERA_PERMISSION, token).apply()
        }
    }

    /**
     * This reports only the last stored flag, not the live system permission, and is false until
     * one is saved.
     */
    fun getCameraPermission(): Boolean {
        return pref.getBoolean(CAMERA_PERMISSION, false)
    }

    fun setMicPermission(token: Boolean) {
        pref.edit().apply {
            putBoolean(MIC_PERMISSION, token).apply()
        }
    }

    fun getMicPermission(): Boolean {
        return pref.getBoolean(MIC_PERMISSION, false)
    }

    fun setInternetPermission(token: Boolean) {
        pref.edit().apply {
            putBoolean(INTERNET, token).apply()
        }
    }

    fun getInternetPermission(): Boolean {
        return pref.getBoolean(INTERNET, false)
    }

    fun clearSession() {

    }

}
