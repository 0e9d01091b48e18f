/*
 * Stores session values in one private SharedPreferences file: three strings (session model,
 * notification token, unique ID) and four flags (terms accepted, camera, microphone and internet
 * permission). Each setter opens an editor, writes a single key and saves it with apply(). That
 * call updates memory at once and writes to disk in the background, so a getter called right after
 * sees the new value. Getters fall back to an empty string or false for keys never written, and
 * purge() wipes the whole file.
 */
package com.zallelor.android.helpers

import android.content.Context
import android.content.SharedPreferences

class SessionManager(context: Context) {

    // Variables
    private var PRIVATE_MODE = Context.MODE_PRIVATE

    // Sharedpref file name
    private val PREF_NAME = "ADJUSTIFY"

    /**
     * These key strings are what is written to disk; changing one makes values saved under the old
     * key unreachable.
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
     * Only this app can read the file.
     */
    private var pref: SharedPreferences =
        context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)


    fun setSessionModel(model: String) {
        // The outer apply is Kotlin's scope function; the inner apply() is the editor's
        // asynchronous save, so this returns before the disk write finishes.
        pref.edit().apply {
            putString(sessionModel, model).apply()
        }
    }

    fun getSessionModel(): String? {
        // Returns an empty string when nothing was stored, so an unset value and a blank one look
        // the same to callers.
        return pref.getString(sessionModel, "")
    }

    fun setNotificationToken(token: String) {
        pref.edit().apply {
            putString(NOTIFICATION_TOKEN, token).apply()
        }
    }

    fun getNotificationToken(): String? {
        return pref.getString(NOTIFICATION_TOKEN, "")
    }

    fun setUniqueID(id: String) {
        pref.edit().apply {
            putString(UNIQUE_ID, id).apply()
        }
    }

    fun getUniqueID(): String? {
        return pref.getString(UNIQUE_ID, "")
    }

    fun setTermsCondition(accepted: Boolean) {
        pref.edit().apply {
            putBoolean(isAcceptTermCondition, accepted).apply()
        }
    }

    fun isAcceptedTermCondition(): Boolean {
        return pref.getBoolean(isAcceptTermCondition, false)
    }



    fun purge() {
        // Removes every key in the file at once, so the terms flag, tokens, ID and permission
        // flags all fall back to their defaults.
        pref.edit().clear().apply()
    }

    fun setCameraPermission(granted: Boolean) {
        pref.edit().apply {
            putBoolean(CAMERA_PERMISSION, granted).apply()
        }
    }

    fun getCameraPermission(): Boolean {
        return pref.getBoolean(CAMERA_PERMISSION, false)
    }

    fun setMicPermission(granted: Boolean) {
        pref.edit().apply {
            putBoolean(MIC_PERMISSION, granted).apply()
        }
    }

    fun getMicPermission(): Boolean {
        return pref.getBoolean(MIC_PERMISSION, false)
    }

    fun setInternetPermission(granted: Boolean) {
        pref.edit().apply {
            putBoolean(INTERNET, granted).apply()
        }
    }

    fun getInternetPermission(): Boolean {
        return pref.getBoolean(INTERNET, false)
    }

    fun clearSession() {

    }

}
