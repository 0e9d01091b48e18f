/*
 * Exercises MyFirebaseMessagingService against a local AppServer after the app has launched,
 * calling onMessageReceived directly. push() creates the service through Robolectric and hands it
 * a data-only RemoteMessage. notification() then reads what was posted under a NotiManager id from
 * the shadow NotificationManager. The tests follow the posted notification's intent into an
 * activity and check the screen it opens or what the office socket receives.
 */
package com.zallelor.android.notification

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.widget.FrameLayout
import com.google.firebase.messaging.RemoteMessage
import com.zallelor.android.R
import com.zallelor.android.StartApp
import com.zallelor.android.helpers.SessionManager
import com.zallelor.android.modules.activity.HomeActivity
import com.zallelor.android.modules.fragments.ConversationFragment
import com.zallelor.android.networking.ApiClient
import com.zallelor.android.server.AppServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val server = AppServer()
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server.start()
        // Permissions and accepted terms are set before startApp(). By the time a test begins, the
        // app has launched and, as the first test checks, has sent its push token to the server.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.POST_NOTIFICATIONS)
        SessionManager(context).setTermsCondition(true)
        StartApp.startApp()
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Each call creates a new service instance. The data pairs become the message's data map, the
     * shape in which a data-only push arrives.
     */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("office@push").setData(mapOf(*data)).build())

    /**
     * The shadow returns null when nothing was posted under that id, so callers then fail with a
     * null-pointer error rather than an assertion.
     */
    private fun notification(id: Int) = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(id)

    @Test
    fun aChatPushOpensTheConversationAndTheTokenReachedTheServer() {
        // The server must already hold the token "local-push-token" under this key, sent by the
        // app during startup.
        assertEquals("local-push-token", server.pushTokens["a1b2c3d4e5f60718"])
        val conference = server.addConference("Ana", "Pérez", "Taller Central", "2027-01-15 15:00:00", "2027-01-15 15:30:00")
        // Links the conference to the same key the token was stored under before the chat push
        // names its id.
        conference.activatedBy = "a1b2c3d4e5f60718"
        push("notificationType" to "chat", "title" to "Taller Central", "body" to "Hola", "conferenceId" to conference.id.toString(),
            "first_name" to "Ana", "last_name" to "Pérez", "companyName" to "Taller Central")
        // savedIntent is the Intent inside the notification's PendingIntent. Launching
        // HomeActivity with it stands for tapping the notification.
        val intent = shadowOf(notification(NotiManager.CHAT_NOTIFICATION_ID).contentIntent).savedIntent
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        StartApp.idle(300)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.flFragmentContainer) is ConversationFragment)

        // A reschedule push must build its notification for MainActivity, not HomeActivity.
        push("notificationType" to "reschedule", "title" to "Taller Central", "body" to "Nueva hora")
        assertEquals("com.zallelor.android.MainActivity",
            shadowOf(notification(NotiManager.RESCHEDULE_NOTIFICAION_ID).contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun aCallAcceptedFromItsNotificationIsAnsweredOnceTheSocketIsUp() {
        val received = LinkedBlockingQueue<JSONObject>()
        val office = OkHttpClient().newWebSocket(Request.Builder().url(ApiClient.SOCKET_URL).build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                received.add(JSONObject(text))
            }
        })
        office.send("""{"type":"username","name":"office"}""")
        // Only customdata is set, with no notificationType, and the test expects the service to
        // post the call notification for it.
        push("customdata" to """{"accountId":"office","callerName":"Ana","companyName":"Taller Central"}""")
        val call = notification(NotiManager.CALL_NOTIFICAION_ID)
        // The call notification uses custom RemoteViews. Applying them to a throwaway FrameLayout
        // gives real views whose click handlers can be fired.
        val view = call.contentView.apply(context, FrameLayout(context))
        view.findViewById<android.view.View>(R.id.layout_green).performClick()
        val intent = shadowOf(context).nextStartedActivity
        assertEquals("accept", intent.getStringExtra("type"))

        // Launching HomeActivity with the accept intent must lead to ack-call-accepted at the
        // office, which the loop below waits up to 10 s for.
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        val end = System.currentTimeMillis() + 10_000
        var accepted = false
        while (!accepted && System.currentTimeMillis() < end) {
            StartApp.idle(100)
            // Each round drains the queue until a 10 ms poll comes back empty. any() stops at the
            // first ack-call-accepted, and every other message taken is dropped.
            accepted = generateSequence { received.poll(10, TimeUnit.MILLISECONDS) }.any { it.getString("type") == "ack-call-accepted" }
        }
        assertTrue(accepted)
        office.close(1000, null)
    }
}
