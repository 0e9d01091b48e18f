package com.zallelor.android

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.zallelor.android.helpers.SessionManager
import com.zallelor.android.modules.activity.HomeActivity
import java.util.UUID

/**
 * The launcher: it keeps the device's unique id in the session, the id the server knows this
 * device by, and opens HomeActivity as the start.
 */
class MainActivity : AppCompatActivity() {

    @SuppressLint("HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sessionManager = SessionManager(this)
        // The id is set once and later starts keep it. When ANDROID_ID is unavailable, a random
        // UUID is stored instead.
        if (sessionManager.getUniqueID().isNullOrEmpty()) {
            val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            sessionManager.setUniqueID(if (deviceId.isNullOrEmpty()) UUID.randomUUID().toString() else deviceId)
        }
        startActivity(Intent(this, HomeActivity::class.java).putExtra("fromWhere", "splash"))
        // Finished so Back from HomeActivity leaves the app instead of returning here.
        finish()
    }
}
