package com.zallelor.android

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import com.google.firebase.provider.FirebaseInitProvider
import com.zallelor.android.notification.MyFirebaseMessagingService
import com.zallelor.android.server.AppServer
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The start: the app under Robolectric as a phone would run it. The server stand-in listens at the
 * settings' address with one conference and its invitation (code 123456); the host plays the
 * system's part (the device id, ringtone, sounds and network, Firebase's init provider, the push service's new token, an AR-capable GPU), then
 * the launcher activity starts and the activity it opens is followed. What shows is written to
 * target/start.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private val server = AppServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun start() {
        server.start()
        server.addInvitation(server.addConference("Ana", "Pérez", "Taller Central", "2027-01-15 15:00:00", "2027-01-15 15:30:00").id, "123456")
        showScreen(startApp(), File("target/start.png"))
    }

    companion object {
        /** Starts the launcher as the system would and returns the activity it opened. */
        fun startApp(): android.app.Activity {
            val context = RuntimeEnvironment.getApplication()
            // A fixed device id. Tests that mark a conference activated by this device use this
            // same value.
            Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
            // Every media source reports 60 s length and no preparation delay.
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
            Settings.System.putString(context.contentResolver, Settings.System.RINGTONE, "android.resource://${context.packageName}/raw/ringtone_custom")
            // Robolectric creates no content providers, so Firebase's init provider is set up
            // here, before the messaging service below is used.
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${context.packageName}.firebaseinitprovider")
            Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
            Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("local-push-token")
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val online = ShadowNetworkCapabilities.newInstance()
            shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // The device reports OpenGL ES 3.0.
            shadowOf(activityManager).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30000 })
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            val launcher = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<android.app.Activity>, launch).setup().get()
            // The launcher only starts the real screen, so the activity it asks for is built next;
            // this must not be null.
            val next: Intent = shadowOf(launcher).nextStartedActivity
            controller = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup()
            idle(2000)
            return controller.get()
        }

        /** Drives the activity that startApp opened, as the system does (recreate on a rotation). */
        lateinit var controller: org.robolectric.android.controller.ActivityController<android.app.Activity>

        fun idle(ms: Long) {
            // Each round advances the main looper by 100 ms after 20 ms of real sleep, which gives
            // background threads time to post their results. idle(2000) is 20 rounds; anything
            // under 100 ms does nothing.
            repeat((ms / 100).toInt()) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            }
        }

        fun showScreen(activity: android.app.Activity, file: File) {
            val view = activity.window.decorView
            // The decor view must already be laid out; a zero width or height makes createBitmap
            // throw.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
