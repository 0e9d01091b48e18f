/*
 * Drives the app end to end under Robolectric against a local AppServer, with a second WebSocket
 * client playing the office side of a video call. Each test launches the app with two fake cameras
 * and registers the office on the signaling socket. The office then rings the device by using the
 * user's notification token as the target. Messages the app sends to the office collect in the
 * shared received queue, which next() drains in order while idling the app. waitFor() idles until
 * a view or server condition holds and leaves the assertion to the test.
 */
package com.zallelor.android.modules.activity

import android.Manifest
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.View
import com.zallelor.android.R
import com.zallelor.android.StartApp
import com.zallelor.android.helpers.SessionManager
import com.zallelor.android.measurement.MeasurementFragment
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
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
class VideoCallTest {

    private val server = AppServer()
    /**
     * Filled on the office socket's listener thread and read by next() on the test thread, so it
     * needs a blocking queue that both sides can use at once.
     */
    private val received = LinkedBlockingQueue<JSONObject>()

    @Before
    fun start() = server.start()

    @After
    fun stop() = server.shutdown()

    /** The office side of the call: another client of the signaling socket. */
    private fun office(): WebSocket = OkHttpClient().newWebSocket(Request.Builder().url(ApiClient.SOCKET_URL).build(),
        object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                received.add(JSONObject(text))
            }
        })

    /**
     * Waits up to 10 s of wall time for the next message of this type, idling the app 100 ms per
     * round so it can run and send. Messages of any other type are taken off the queue and
     * dropped, so callers must ask for types in the order the app sends them. A later next() for a
     * type that was already skipped times out with AssertionError.
     */
    private fun next(type: String): JSONObject {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            StartApp.idle(100)
            val message = received.poll(50, TimeUnit.MILLISECONDS) ?: continue
            if (message.getString("type") == type) return message
        }
        throw AssertionError("no $type")
    }

    /**
     * Idles the app in 100 ms steps until done() holds or 10 s pass. It does not fail on timeout,
     * so every caller asserts the condition again afterwards.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) StartApp.idle(100)
    }

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the token is read on first use in ring(), which in both tests comes after
     * startWithOffice() has launched the app.
     */
    private val user by lazy { SessionManager(context).getNotificationToken() }

    /** The app started on a phone with both cameras, and the office's client on the socket. */
    private fun startWithOffice(): Pair<HomeActivity, WebSocket> {
        // Grants the camera, audio, calendar and notification permissions before launch, so the
        // app finds them already held.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.POST_NOTIFICATIONS)
        val cameras = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Registers camera "0" as back-facing and camera "1" as front-facing, both with a flash
        // unit, so the app finds both lenses on the fake CameraManager.
        for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT)) {
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
            shadowOf(cameras).addCamera(id, characteristics)
        }
        // Terms are marked accepted before launch. startApp() is then expected to land on
        // HomeActivity, and the cast throws if it does not.
        SessionManager(context).setTermsCondition(true)
        val activity = StartApp.startApp() as HomeActivity
        val office = office()
        // Registers the office's name with the signaling server, then idles 500 ms so the
        // registration is handled before any call request arrives.
        office.send("""{"type":"username","name":"office"}""")
        StartApp.idle(500)
        return activity to office
    }

    private fun ring(office: WebSocket, activity: HomeActivity) {
        // customdata's callerName is what the incoming screen shows in tvCalleeName, as the first
        // test checks.
        office.send("""{"type":"admin-call-request","name":"office","target":"$user","customdata":{"callerName":"Ana","companyName":"Taller"}}""")
        waitFor { activity.findViewById<View>(R.id.layoutCallMain).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutCallIncoming).visibility)
    }

    @Test
    fun aRingingCallIsRejectedOrTimesOut() {
        val (activity, office) = startWithOffice()
        ring(office, activity)
        assertEquals("Ana", activity.findViewById<android.widget.TextView>(R.id.tvCalleeName).text.toString())
        // Rejecting on the incoming screen must send ack-call-rejected to the office and hide the
        // call container.
        activity.findViewById<View>(R.id.imgInComingHangUp).performClick()
        next("ack-call-rejected")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutCallMain).visibility)

        ring(office, activity)
        // idleFor moves the main looper's clock 40 s ahead without any real wait, so an unanswered
        // ringing call must have ended within that span.
        shadowOf(Looper.getMainLooper()).idleFor(40, TimeUnit.SECONDS)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutCallMain).visibility)
        office.close(1000, null)
    }

    @Test
    fun anOfficeCallIsAnsweredConnectedCommandedMeasuredAndHungUp() {
        val (activity, office) = startWithOffice()
        ring(office, activity)
        // Answering must send ack-call-accepted. Only after that does the office send its offer.
        activity.findViewById<View>(R.id.imgInComingReceive).performClick()
        next("ack-call-accepted")

        // A minimal SDP offer with one audio section (mid 0) and one video section (mid 1), enough
        // for the app to build an answer.
        val sdp = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\n"
        office.send(JSONObject().put("type", "video-offer").put("name", "office").put("target", user)
            .put("sdp", JSONObject().put("type", "offer").put("sdp", sdp)).toString())
        // The app must reply with an SDP of type answer and send at least one ICE candidate of its
        // own back to the office.
        val answer = next("video-answer")
        assertEquals("answer", answer.getJSONObject("sdp").getString("type"))
        assertNotNull(next("new-ice-candidate"))
        // A single host candidate for mid 0, line index 0, which matches the audio section of the
        // offer above.
        office.send(JSONObject().put("type", "new-ice-candidate").put("target", user)
            .put("candidate", JSONObject().put("candidate", "candidate:1 1 udp 1 127.0.0.1 5000 typ host").put("sdpMid", "0").put("sdpMLineIndex", 0)).toString())
        waitFor { activity.findViewById<View>(R.id.layoutCallReceived).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutCallReceived).visibility)

        office.send("""{"type":"flash-on","name":"office","target":"$user"}""")
        next("ack-flash-on")

        // This message must come before capture-photo: its conferenceInstanceId "70" is what the
        // uploaded photo carries as its conferenceinstanceid field.
        office.send(JSONObject().put("type", "conference-instance").put("target", user).put("conferenceinstanceObject", JSONObject()
            .put("conferenceId", "7").put("conferenceInstanceId", "70").put("claimNumber", "S-1").put("userId", "3")
            .put("storageTypeId", "1").put("odooCustomerId", "11").put("odooTicketId", "12")).toString())
        office.send("""{"type":"capture-photo","name":"office","target":"$user"}""")
        waitFor { server.photos.isNotEmpty() }
        assertEquals("70", server.photos.single().fields["conferenceinstanceid"])

        office.send("""{"type":"measurement-start","name":"office","target":"$user"}""")
        // Waits until the fragment's view exists, not merely the fragment, before checking its
        // type and the frame's visibility.
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.layoutMeasurementFrame)?.view != null }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.layoutMeasurementFrame) is MeasurementFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutMeasurementFrame).visibility)
        // The sink is called on WebRTC's thread while the test reads the list, so a copy-on-write
        // list handles both.
        val sent = java.util.concurrent.CopyOnWriteArrayList<org.webrtc.VideoFrame>()
        (HomeActivity::class.java.getDeclaredField("localVideoTrack").apply { isAccessible = true }.get(activity) as org.webrtc.VideoTrack)
            .addSink { sent.add(it) }
        office.send("""{"type":"capture-photo","name":"office","target":"$user"}""")
        // A photo taken during measurement must still upload (2 photos in all) while frames keep
        // reaching the track (more than 3).
        waitFor { server.photos.size == 2 && sent.size > 3 }
        assertEquals(2, server.photos.size)
        // The set is as large as the list only if no frame object reached the sink twice.
        assertEquals(sent.size, sent.toSet().size)
        office.send("""{"type":"measurement-end","name":"office","target":"$user"}""")
        waitFor { activity.findViewById<View>(R.id.layoutMeasurementFrame).visibility == View.GONE }
        // measurement-end must remove the fragment as well as hide its frame.
        assertEquals(null, activity.supportFragmentManager.findFragmentById(R.id.layoutMeasurementFrame))

        office.send("""{"type":"hang-up","name":"office","target":"$user"}""")
        waitFor { activity.findViewById<View>(R.id.layoutCallMain).visibility == View.GONE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutCallMain).visibility)
        // 1000 is the WebSocket normal-closure code.
        office.close(1000, null)
    }
}
