package com.zallelor.android.modules.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zallelor.android.R
import com.zallelor.android.call_feature.AppWebSocketListener
import com.zallelor.android.databinding.ActivityHomeBinding
import com.zallelor.android.helpers.JsonHelper
import com.zallelor.android.helpers.Logs
import com.zallelor.android.helpers.PermissionCheckManager
import com.zallelor.android.helpers.SessionManager
import com.zallelor.android.helpers.isArSupported
import com.zallelor.android.modules.fragments.AboutFragment
import com.zallelor.android.modules.fragments.CheckConnectionGOFragment
import com.zallelor.android.modules.fragments.EnterSixDigitCodeFragment
import com.zallelor.android.modules.fragments.IHaveACodeFragment
import com.zallelor.android.modules.fragments.NewMeetingRequestFragment
import com.zallelor.android.modules.fragments.TermsConditionFragment
import java.util.ArrayList
import java.util.HashMap
import okhttp3.WebSocket
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription
import org.webrtc.SurfaceViewRenderer

class HomeActivity : AppCompatActivity(), TermsConditionFragment.OnTermConditionSelection,
    IHaveACodeFragment.OnIhaveAcodeSelection, EnterSixDigitCodeFragment.OnEnterSixDigitSelection,
    NewMeetingRequestFragment.OnNewMeetingRequestSelection, AboutFragment.AboutFragmentListner,
    CheckConnectionGOFragment.OnCheckConnectionGOSelection, AppWebSocketListener.Listner {

    private var remoteVideoView: SurfaceViewRenderer? = null

    /*
    Declare class variables
     */
    private var USER_NAME = "demo_user"
    private val ALL_PERMISSIONS_CODE = 0
    private lateinit var binding: ActivityHomeBinding
    private var isCallInProgress = false
    private var userListArray: JSONArray? = null
    private var listCandidate: ArrayList<IceCandidate> = ArrayList()
    private var socket: WebSocket? = null
    private var localPeer: PeerConnection? = null
    private var remoteStream: MediaStream? = null

    private var clientUserName: String? = null

    private var isIncomingVisible = false
    private lateinit var messageReceiver: BroadcastReceiver

    private var CALLER_NAME: String? = null

    private var COMPANY_NAME: String? = null

    //Session
    private lateinit var sessionManager: SessionManager

    private var isInternetConnected: Boolean = false

    private var isSignalingConnected: Boolean = false

    fun isInternetConnected(): Boolean = isInternetConnected
    fun isSignalingConnected(): Boolean = isSignalingConnected

    /**
     * This class is always the answering side. The SDP type is fixed to "answer" and the message
     * type to "video-answer", whatever the given description holds. The peer uses the AR flag to
     * decide what it may offer.
     */
    fun emitMessage(message: SessionDescription) {
        try {
            Logs.p("emitMessage() called with: message = [$message]")
            val sdpObj = JSONObject()
            sdpObj.put("type", "answer")
            sdpObj.put("sdp", message.description)
            val jobj = JSONObject()
            jobj.put("name", USER_NAME)
            jobj.put("target", clientUserName)
            jobj.put("sdp", sdpObj)
            jobj.put("arkitsupported", isArSupported(this))
            jobj.put("type", "video-answer")
            Logs.p("emitMessage" + jobj)
            sendMessage(jobj.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
            Logs.p("emitMessage - catchs")
        }

    }

    fun onIceCandidateReceivedLocal(iceCandidate: IceCandidate) {
        Logs.p("onIceCandidateReceived Local:$iceCandidate")
        emitIceCandidate(iceCandidate)
    }

    /**
     * The candidate is wrapped under the same "candidate" keys that onIceCandidateReceivedRemote
     * reads, so both directions share one shape.
     */
    private fun emitIceCandidate(iceCandidate: IceCandidate) {
        Logs.p("emitIceCandidate -Local")
        try {

            val candidateObj = JSONObject()
            candidateObj.put("candidate", iceCandidate.sdp)
            candidateObj.put("sdpMLineIndex", iceCandidate.sdpMLineIndex)
            candidateObj.put("sdpMid", iceCandidate.sdpMid)

            val job = JSONObject()
            job.put("target", clientUserName)
            job.put("type", "new-ice-candidate")
            job.put("candidate", candidateObj)

            sendMessage(job.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Only the first video track is rendered. Adding the sink and changing visibility must happen
     * on the UI thread because this callback can come from a WebRTC thread.
     */
    private fun gotRemoteStream(stream: MediaStream) {
        Logs.p("gotRemoteStream :$stream")
        val videoTrack = stream.videoTracks[0]
        runOnUiThread {
            try {
                remoteVideoView?.visibility = View.VISIBLE
                videoTrack.addSink(remoteVideoView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The track is only disabled, not detached, so resumeRemoteStreamRender can turn it back on
     * without a new sink.
     */
    private fun pauseRemoteStreamRender() {
        Logs.p("pauseRemoteStreamRender()")
        if (remoteStream?.videoTracks?.get(0) != null) {
            remoteStream?.videoTracks!![0].setEnabled(false)
        }
    }

    private fun resumeRemoteStreamRender() {
        Logs.p("resumeRemoteStreamRender()")
        if (remoteStream?.videoTracks?.get(0) != null) {
            remoteStream?.videoTracks!![0].setEnabled(true)
        }
    }

    /**
     * The order matters here. The incoming view and names are set first, the accept
     * acknowledgement goes to the caller next, and only then does the view switch to connecting.
     */
    private fun incomingCallNotificationAccept() {
        showCallInComingView()
        setUICallInComing()
        sendMessage(acceptCallRequest())
        showCallConnectingView()
    }

    /**
     * A hang-up during a call and a rejection of a ringing call send different message types. Both
     * then reset the camera and return to either history or the terms screen, depending on whether
     * the terms were accepted.
     */
    private fun incomingCallNotificationReject(isHangUp: Boolean) {
        Logs.p("reject call - isHangUp - $isHangUp")
        if (isHangUp) {
            Logs.p("reject call - HangUp")
            sendMessage(hangupCall())
        } else {
            Logs.p("reject call - Reject")
            sendMessage(rejectCallRequest())
        }
        resetCameraToFrontAndZoom()
        isCallInProgress = false
        showRemoveCallView()
        if (sessionManager.isAcceptedTermCondition()) {
            callConferenceHistory()
        } else {
            loadTermsCondition()
        }
    }

    /**
     * This follows the same teardown as a rejection, but nothing is sent to the caller.
     */
    private fun incomingCallTimeOut() {
        try {
            resetCameraToFrontAndZoom()
            isCallInProgress = false
            showRemoveCallView()
            if (sessionManager.isAcceptedTermCondition()) {
                callConferenceHistory()
            } else {
                loadTermsCondition()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun incomingCall() {
        // The soft keyboard is hidden first so it does not cover the incoming-call view. Without a
        // focused view there is no window token to hide against.
        if (currentFocus != null) {
            val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
        isIncomingVisible = true
        showCallInComingView()
        setUICallInComing()
        // Time out the incoming call if it is still shown after 40 seconds
        Handler(Looper.getMainLooper()).postDelayed({
            Logs.p("isInComingVisible : $isIncomingVisible")
            if (isIncomingVisible) {
                stopAudio()
                stopCameraToCapture()
                incomingCallTimeOut()
            }
        }, 40000)
    }

    private fun setUICallInComing() {
        binding.tvCalleeName.text = CALLER_NAME
        binding.tvConnectionStatus.text = COMPANY_NAME
        binding.tvCalleeNameConnecting.text = CALLER_NAME
        binding.tvCalleeNameReceived.text = CALLER_NAME
    }

    fun getCalleeNameMeasurement(): String? {
        return CALLER_NAME
    }


    /**
     * When there is no socket, the message is silently discarded.
     */
    fun sendMessage(message: String) {
        Logs.p("sendMessage : $message")
        socket?.send(message)
    }

    /**
     * The measurement acknowledgements share one shape: name, target and a type. They differ only
     * in the type string.
     */
    fun measureStartPointOn(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("name", USER_NAME)
            jsonObject.put("target", clientUserName)
            jsonObject.put("type", "ack-start-point-on")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    fun measureEndPointOn(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("name", USER_NAME)
            jsonObject.put("target", clientUserName)
            jsonObject.put("type", "ack-end-point-on")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    fun measureStartCall(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("name", USER_NAME)
            jsonObject.put("target", clientUserName)
            jsonObject.put("type", "ack-measurement-allowed")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    fun measureEndCall(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("name", USER_NAME)
            jsonObject.put("target", clientUserName)
            jsonObject.put("type", "ack-measurement-notallowed")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    /**
     * Only call accept and reject carry "channel-type": "signaling".
     */
    private fun acceptCallRequest(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("name", USER_NAME)
            jsonObject.put("target", clientUserName)
            jsonObject.put("type", "ack-call-accepted")
            jsonObject.put("channel-type", "signaling")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    private fun rejectCallRequest(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("name", USER_NAME)
            jsonObject.put("target", clientUserName)
            jsonObject.put("type", "ack-call-rejected")
            jsonObject.put("channel-type", "signaling")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    private fun hangupCall(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("name", USER_NAME)
            jsonObject.put("target", clientUserName)
            jsonObject.put("type", "hang-up")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    /**
     * Remote candidates are only buffered in listCandidate here and are not handed to the peer
     * connection. Anything that arrives before localPeer exists is dropped, not queued.
     */
    private fun onIceCandidateReceivedRemote(data: JSONObject) {
        Logs.p("onIceCandidateReceived")
        if (localPeer == null) {
            Logs.p("Local peer is null")
            return
        }
        try {
            // The payload must be shaped like {"candidate": {"sdpMid", "sdpMLineIndex",
            // "candidate"}}. A missing key or a wrong type throws JSONException, and that
            // candidate is skipped.
            listCandidate.add(IceCandidate(data.getJSONObject("candidate").getString("sdpMid"), data.getJSONObject("candidate").getInt("sdpMLineIndex"), data.getJSONObject("candidate").getString("candidate")))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Logs.p("onRequestPermissionsResult : ")
        // This runs independently of the denial count below. When the rationale and storage checks
        // pass, both this branch and initVideoCallViews can run for the same result.
        if (PermissionCheckManager.rationalCamera(this) && PermissionCheckManager.rationalMic(this)
                && PermissionCheckManager.readExternalStorage(this)
                && PermissionCheckManager.writeExternalStorage(this)) {
            loadPermissionORInItCallView()
        }

        var deniedCount = 0
        // Every permission request in this class uses ALL_PERMISSIONS_CODE, so this count covers
        // whichever request just finished. If the request is cancelled, grantResults is empty, the
        // count stays 0, and initVideoCallViews still runs.
        if (requestCode == ALL_PERMISSIONS_CODE) {
            for ((item, result) in grantResults.withIndex()) {
                Logs.p("onRequestPermissionsResult : item : $item : $result")
                if (grantResults[item] == PackageManager.PERMISSION_DENIED) {
                    deniedCount++
                }
            }
        }
        Logs.p("onRequestPermissionsResult : denied count : $deniedCount")
        if (deniedCount == 0) {
            initVideoCallViews()
        }
    }

    /**
     * A null user list counts as empty, so the result is false.
     */
    private fun checkIfUserExist(): Boolean {
        val newList: MutableList<String> = ArrayList()
        val len = userListArray?.length()
        if (len != null) {
            for (i in 0 until len) {
                newList.add(userListArray?.getString(i)!!)
            }
        }

        val isExist = newList.contains(USER_NAME)
        Logs.p("checkIfUserExist - isExist : $isExist")
        return isExist
    }

    fun alertOk(message: String) {
        AlertDialog.Builder(this, R.style.my_dialog_theme)
                .setTitle(resources.getString(R.string.alert))
                .setMessage(message)
                .setPositiveButton(resources.getString(R.string.positive_button)) { dialog, _ ->
                    dialog.dismiss()
                }
                .setIcon(R.mipmap.ic_launcher)
                .create()
                .show()
    }

    override fun onStart() {
        super.onStart()
        Logs.p("onStart")
        LocalBroadcastManager.getInstance(this).registerReceiver((messageReceiver),
                IntentFilter("MyData")
        )
    }

    /**
     * The receiver registered in onStart is removed here, so the two must stay paired. The
     * signalling client is also stopped whenever the activity leaves the foreground.
     */
    override fun onStop() {
        super.onStop()
        Logs.p("onStop")
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
        stopClient()
    }

    /**
     * The client reconnects only when no socket is held, so stopClient must clear socket for a
     * resume to reconnect.
     */
    override fun onResume() {
        super.onResume()
        Logs.p("onResume")
        if (socket == null) {
            initClient()
        }
    }

    fun askCameraPermission() {
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.CAMERA),
                ALL_PERMISSIONS_CODE)
    }

    fun askMicPermission() {
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                ALL_PERMISSIONS_CODE)
    }

    fun askNotificationPermission() {
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                ALL_PERMISSIONS_CODE)
    }

    /**
     * This throws if the session has no unique ID.
     */
    private fun connLog(): HashMap<Any, Any> {
        val param = HashMap<Any, Any>()
        val VoipToken = sessionManager.getUniqueID()!!
        param["VoipToken"] = VoipToken
        val list = JsonHelper.toList(connLogList())
        param["ConnectivityLogList"] = list
        return param
    }

    /**
     * The result is five entries in a fixed order: Internet, Microphone, VoipToken, Camera and
     * SignalingConnection. Permission states are read at call time, and VoipToken is always
     * reported as true.
     */
    private fun connLogList(): JSONArray {
        val array = JSONArray()

        val jsonObjectInternet = JSONObject()
        jsonObjectInternet.put("Name", "Internet")
        jsonObjectInternet.put("Status", isInternetConnected())
        val jsonObjectMic = JSONObject()
        jsonObjectMic.put("Name", "Microphone")
        jsonObjectMic.put("Status", ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        val jsonObjectVoipToken = JSONObject()
        jsonObjectVoipToken.put("Name", "VoipToken")
        jsonObjectVoipToken.put("Status",true)
        val jsonObjectCamera = JSONObject()
        jsonObjectCamera.put("Name", "Camera")
        jsonObjectCamera.put("Status", ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        val jsonObjectSignal = JSONObject()
        jsonObjectSignal.put("Name", "SignalingConnection")
        jsonObjectSignal.put("Status", isSignalingConnected())

        array.put(jsonObjectInternet)
        array.put(jsonObjectMic)
        array.put(jsonObjectVoipToken)
        array.put(jsonObjectCamera)
        array.put(jsonObjectSignal)

        return array
    }
}
