package com.zallelor.android.modules.activity

import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.zallelor.android.R
import com.zallelor.android.call_feature.AppWebSocketListener
import com.zallelor.android.databinding.ActivityHomeBinding
import com.zallelor.android.helpers.Logs
import com.zallelor.android.measurement.MeasurementFragment
import com.zallelor.android.modules.fragments.AboutFragment
import com.zallelor.android.modules.fragments.CheckConnectionGOFragment
import com.zallelor.android.modules.fragments.EnterSixDigitCodeFragment
import com.zallelor.android.modules.fragments.IHaveACodeFragment
import com.zallelor.android.modules.fragments.NewMeetingRequestFragment
import com.zallelor.android.modules.fragments.TermsConditionFragment
import kotlin.Lazy
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Cam1Enum
import org.webrtc.Cam2Enum
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnection.AdapterType
import org.webrtc.PeerConnection.IceConnectionState
import org.webrtc.PeerConnection.IceGatheringState
import org.webrtc.PeerConnection.IceTransportsType
import org.webrtc.PeerConnection.RTCConfiguration
import org.webrtc.PeerConnection.SdpSemantics
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceTextureHelper.create
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

class HomeActivity : AppCompatActivity(), TermsConditionFragment.OnTermConditionSelection,
    IHaveACodeFragment.OnIhaveAcodeSelection, EnterSixDigitCodeFragment.OnEnterSixDigitSelection,
    NewMeetingRequestFragment.OnNewMeetingRequestSelection, AboutFragment.AboutFragmentListner,
    CheckConnectionGOFragment.OnCheckConnectionGOSelection, AppWebSocketListener.Listner {

    private lateinit var binding: ActivityHomeBinding
    private var localPeer: PeerConnection? = null
    var smallViewClickCount: Int = 0
    private lateinit var rootEglBaseDelegate: Lazy<EglBase>
    private var videoCapturerAndroid: VideoCapturer? = null
    private lateinit var peerConnectionFactoryDelegate: Lazy<PeerConnectionFactory>
    private var localVideoTrack: VideoTrack? = null
    private var localAudioTrack: AudioTrack? = null
    private var audioSource: AudioSource? = null
    private var videoSource: VideoSource? = null
    private lateinit var peerIceServers: MutableList<PeerConnection.IceServer>
    private var localVideoView: SurfaceViewRenderer? = null
    private var remoteVideoView: SurfaceViewRenderer? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var gotUserMedia = false
    private var remoteStream: MediaStream? = null
    private lateinit var listCandidate: ArrayList<IceCandidate?>
    private val videoWidth = 0
    private val videoHeight = 0
    private var fragment: MeasurementFragment? = null
    private var isMeasurementStart = false
    private var clientUserName: String? = null

    private fun hideMeasurementView() {
        Logs.p("hideMeasurementView")
        isMeasurementStart = false
        // This puts the remote renderer back on the media overlay layer while the measurement
        // frame is being hidden.
        remoteVideoView?.setZOrderMediaOverlay(true)
        // The measurement fragment stops its own capture before the call capturer restarts, so the
        // two never capture from the camera at once.
        fragment?.stopCapture()
        if (videoCapturerAndroid != null) {
            Logs.p("videoCapturerAndroid is start")
            // The capturer is restarted with the same 0 x 0 size and 30 fps as in initVideoCall.
            // videoWidth and videoHeight are vals fixed at 0, so the size is always 0 x 0.
            videoCapturerAndroid?.startCapture(videoWidth, videoHeight, 30)
        } else {
            Logs.p("videoCapturerAndroid is null")
        }
        supportFragmentManager.beginTransaction()
            .remove(fragment!!)
            .commit()
        resumeRemoteStreamRender()
        binding.layoutMeasurementFrame.visibility = View.GONE
    }

    private fun showRemoveCallView() {
        binding.layoutCallMain.visibility = View.GONE
        binding.drawerLayout.visibility = View.VISIBLE
    }

    private fun initVideoCall() {
        Logs.p("initVideoCall()")

        val rtcConfiguration = RTCConfiguration(peerIceServers)
        rtcConfiguration.continualGatheringPolicy =
            PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY

        rtcConfiguration.sdpSemantics = SdpSemantics.UNIFIED_PLAN
        rtcConfiguration.iceTransportsType = IceTransportsType.ALL
        rtcConfiguration.networkPreference = AdapterType.UNKNOWN
        // The peer uses Unified Plan with continual gathering, so candidates keep arriving through
        // onIceCandidate for as long as the connection lives. createPeerConnection may return
        // null, and every later use of localPeer is null-guarded.
        localPeer = getPeerConnectionFactory().createPeerConnection(
            rtcConfiguration,
            object : PeerConnection.Observer {
                override fun onIceCandidate(iceCandidate: IceCandidate) {
                    onIceCandidateReceivedLocal(iceCandidate)
                }

                override fun onDataChannel(dataChannel: DataChannel?) {
                    Logs.p("onDataChannel : $dataChannel")
                }

                override fun onIceConnectionReceivingChange(b: Boolean) {}
                override fun onIceConnectionChange(iceConnectionState: IceConnectionState) {
                    if (iceConnectionState == IceConnectionState.NEW) {
                        Logs.p("onIceConnectionChange : NEW")
                    } else if (iceConnectionState == IceConnectionState.CHECKING) {
                        Logs.p("onIceConnectionChange : CHECKING")
                    } else if (iceConnectionState == IceConnectionState.CONNECTED) {
                        Logs.p("onIceConnectionChange : CONNECTED")
                        // Observer callbacks arrive off the UI thread, so view and timer changes
                        // are posted to the main thread.
                        runOnUiThread(kotlinx.coroutines.Runnable {
                            showCallReceivedView()
                            setUICallInComing()
                            startTimer()
                        })
                    } else if (iceConnectionState == IceConnectionState.DISCONNECTED) {
                        Logs.p("onIceConnectionChange : DISCONNECTED")
                        // On DISCONNECTED the timer stops and the camera stops before the call is
                        // rejected and the measurement is hung up. The capturer is only stopped,
                        // not disposed, so it can be started again later. FAILED and CLOSED are
                        // only logged and do not run this cleanup.
                        runOnUiThread {
                            removeTimer()
                            stopCameraToCapture()
                            incomingCallNotificationReject(true)
                            hangUpMeasurement()
                        }
                    } else if (iceConnectionState == IceConnectionState.FAILED) {
                        Logs.p("onIceConnectionChange : FAILED")
                    } else if (iceConnectionState == IceConnectionState.COMPLETED) {
                        Logs.p("onIceConnectionChange : COMPLETED")
                    } else if (iceConnectionState == IceConnectionState.CLOSED) {
                        Logs.p("onIceConnectionChange : CLOSED")
                    }
                }

                override fun onIceGatheringChange(iceGatheringState: IceGatheringState) {
                    Logs.p("onIceGatheringChange : $iceGatheringState")
                }

                override fun onAddStream(mediaStream: MediaStream) {
                    remoteStream = mediaStream
                    gotRemoteStream(mediaStream)
                }

                override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {
                    Logs.p("onSignalingChange : $signalingState")
                }

                override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {
                    Logs.p("onIceCandidatesRemoved : $candidates")
                }

                override fun onRemoveStream(mediaStream: MediaStream) {
                    Logs.p("onRemoveStream : $mediaStream")

                }

                override fun onRenegotiationNeeded() {
                    Logs.p("onRenegotiationNeeded : ")
                }

                override fun onAddTrack(
                    rtpReceiver: RtpReceiver,
                    mediaStreams: Array<MediaStream>
                ) {
                    Logs.p("onAddTrack : $mediaStreams")
                }
            })

        // Camera2 is used when the device supports it, with the Camera1 enumerator as the
        // fallback.
        if (Camera2Enumerator.isSupported(this)) {
            videoCapturerAndroid = createCameraCapturer(Cam2Enum(this))
        } else {
            videoCapturerAndroid = createCameraCapturer(Cam1Enum(true))
        }

        val audioConstraints = MediaConstraints()
        // Without a capturer, videoSource stays null, yet a video track is still created from it
        // below, and audio is set up the same either way.
        if (videoCapturerAndroid != null) {
            // This texture helper owns the "CaptureThread" capture thread that feeds frames into
            // videoSource's capturer observer.
            surfaceTextureHelper = create("CaptureThread", getRootEglBase().eglBaseContext)
            videoSource = videoCapturerAndroid?.let { getPeerConnectionFactory().createVideoSource(it.isScreencast) }
            videoCapturerAndroid?.initialize(
                surfaceTextureHelper,
                this@HomeActivity, videoSource?.capturerObserver
            )
        }
        localVideoTrack = getPeerConnectionFactory().createVideoTrack("100", videoSource)
        audioSource = getPeerConnectionFactory().createAudioSource(audioConstraints)
        localAudioTrack = getPeerConnectionFactory().createAudioTrack("101", audioSource)
        if (videoCapturerAndroid != null) {
            Logs.t(this, "Start")
            videoCapturerAndroid?.startCapture(videoWidth, videoHeight, 30)
        }

        localVideoView?.visibility = View.VISIBLE
        // If the local renderer cannot take the track, the exception is logged and the preview is
        // hidden. The call itself continues.
        try {
            localVideoTrack?.addSink(localVideoView)
        } catch (e: Exception){
            Logs.p("VideoTrackIssue : "+e.message)
            localVideoView?.visibility = View.GONE
        }
        localVideoView?.setMirror(false)
        remoteVideoView?.setMirror(false)
        // Tracks are added to the peer only after the sources exist, so the answer created later
        // offers both audio and video.
        gotUserMedia = true
        addStreamToLocalPeer()
        Logs.p("initVideoCall()-Complete")
    }

    fun getSurfaceTextureHelper(): SurfaceTextureHelper {
        // This creates a new SurfaceTextureHelper and a new thread on each call, separate from the
        // one kept in surfaceTextureHelper. The caller owns it and must dispose it.
        return  create("CaptureThread", getRootEglBase().eglBaseContext)

    }

    private fun stopCameraToCapture() {
        Logs.p("stopCameraToCapture() ")
        try {
            if (videoCapturerAndroid != null) {
                videoCapturerAndroid!!.stopCapture()
                Logs.t(this, "Stop")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(InterruptedException::class)
    private fun stopAndDisposeCameraToCapture() {
        Logs.p("stopCameraToCapture() ")

        if (videoCapturerAndroid != null) {
            videoCapturerAndroid!!.stopCapture()
            videoCapturerAndroid?.dispose()
            Logs.t(this, "Stop")
        }

    }

    //------------------------------------------------------------------------------
    //
    // Init Video Call Views
    //
    //------------------------------------------------------------------------------
    private fun initVideoCallViews() {
        Logs.p("initVideoCallViews()")
        // The screen is kept on for the whole call.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // audio route intital configuration
        initAudioManager()

        // Initailize local and remote video view
        initViews()

        // Initailize local and remote video renderers
        initVideos()

        // Initailize Peer Ice Servers
        getIceServers()

        // Initailize Local PeerConnection
        initClient()

        // Check if head phone is connected or not
        checkHeadPhoneSetting()
        Logs.p("initVideoCallViews()-Complete")
    }

    private fun initViews() {
        localVideoView = findViewById(R.id.local_gl_surface_view)
        remoteVideoView = findViewById(R.id.remote_gl_surface_view)
    }

    private fun dpToPXValue(dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics
        ).toInt()
    }

    private fun initVideos() {
        Logs.p("initVideos()")
        try {
            // Both renderers share the root EGL context that the capture helper also uses. An init
            // failure is only printed, and the views stay uninitialised.
            localVideoView?.init(getRootEglBase().eglBaseContext, null)
            remoteVideoView?.init(getRootEglBase().eglBaseContext, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getRootEglBaseLocal(): EglBase {
        return getRootEglBase()
    }

    private fun getRootEglBase(): EglBase {
        // The EGL base and the factory are lazy delegates, so they are built on first use and then
        // shared for the life of the activity.
        return rootEglBaseDelegate.value
    }

    private fun getIceServers() {
        Logs.p("getIceServers()")
        try {
            val url: MutableList<String> = ArrayList()
            url.add("turn:turn.example:3478")
            val iceServer = PeerConnection.IceServer.builder(url)
                .setUsername("TURN_USERNAME")
                .setPassword("TURN_PASSWORD")
                .createIceServer()
            // The server is appended to peerIceServers, so calling this twice adds a duplicate
            // entry.
            peerIceServers.add(iceServer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun getPeerConnectionFactory(): PeerConnectionFactory {
        return peerConnectionFactoryDelegate.value
    }

    /**
     * Front-facing cameras are tried first, then any other camera. The result is null when no
     * camera exists or every createCapturer call returns null.
     */
    private fun createCameraCapturer(enumerator: CameraEnumerator): VideoCapturer? {
        Logs.p("createCameraCapturer")
        val deviceNames = enumerator.deviceNames
        Logs.p("Looking for front facing cameras.")
        for (deviceName in deviceNames) {
            Logs.p("Device Name : " + deviceName)
            if (enumerator.isFrontFacing(deviceName)) {
                Logs.p("Creating front facing camera capturer.")
                val videoCapturer: VideoCapturer? =
                    enumerator.createCapturer(deviceName, null)
                if (videoCapturer != null) {
                    return videoCapturer
                }
            }
        }
        Logs.p("Looking for other cameras.")
        for (deviceName in deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logs.p("Creating other camera capturer.")
                val videoCapturer: VideoCapturer? =
                    enumerator.createCapturer(deviceName, null)
                if (videoCapturer != null) {
                    return videoCapturer
                }
            }
        }
        return null
    }

    private fun addStreamToLocalPeer() {
        Logs.p("daddStreamToLocalPeeroCall")
        try {
            val streamId: MutableList<String> = ArrayList()
            // Audio and video share the one stream id "stream", so the remote side groups them
            // into a single MediaStream.
            streamId.add("stream")
            localPeer?.addTrack(localAudioTrack, streamId)
            localPeer?.addTrack(localVideoTrack, streamId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onOfferReceived(data: JSONObject) {

        Logs.p("onOfferReceived " + data)
        runOnUiThread {
            try {

                // The name is read before the null check on localPeer, so a missing "name" key
                // throws JSONException and the offer is dropped even when a peer exists.
                clientUserName = data.getString("name")
                if (localPeer == null) {
                    Logs.p("localPeer is null - onOfferReceived")
                    return@runOnUiThread
                }
                val sdp = SessionDescription(
                    SessionDescription.Type.OFFER,
                    data.getJSONObject("sdp").getString("sdp")
                )
                // The remote offer must be set before doAnswer runs, because createAnswer needs a
                // remote description to answer against.
                localPeer!!.setRemoteDescription(CustomSdpObserver("localSetRemote"), sdp)
                doAnswer()

                // Candidates gathered in listCandidate are applied only after a fixed 3000 ms
                // delay, giving the remote description set above time to finish first, since
                // setRemoteDescription reports through its observer and does not block. The list
                // is not cleared here, so a second offer would apply the same candidates again.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (listCandidate.size > 0) {
                        for (iceCandidate in listCandidate) {
                            localPeer?.addIceCandidate(iceCandidate)
                        }
                    }
                }, 3000)
            } catch (e: JSONException) {
                e.printStackTrace()
                Logs.p("setRemoteDescription - catch")
            }
        }
    }

    private fun doAnswer() {
        Logs.p("doAnswer")
        // This returns quietly when there is no peer, so no answer is sent.
        if (localPeer == null) {
            Logs.p("doAnswer - local peer = null")
            return
        }
        val sdpMediaConstraints = MediaConstraints()
        // Both OfferToReceive constraints are set, so the answer accepts incoming audio and video
        // even if no local tracks were added.
        sdpMediaConstraints.mandatory.add(
            MediaConstraints.KeyValuePair(
                "OfferToReceiveAudio",
                "true"
            )
        )
        sdpMediaConstraints.mandatory.add(
            MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo",
                "true"
            )
        )
        localPeer?.createAnswer(object : CustomSdpObserver("asasd") {
            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                super.onCreateSuccess(sessionDescription)
                Logs.p("createAnswer - onCreateSuccess")
                // The answer is applied locally, and LocalDescriptionObserver then handles sending
                // it once setting succeeds.
                localPeer?.setLocalDescription(
                    LocalDescriptionObserver(this@HomeActivity, sessionDescription),
                    sessionDescription
                )
            }

            override fun onSetSuccess() {
                super.onSetSuccess()
                Logs.p("createAnswer - onSetSuccess")
            }

            override fun onCreateFailure(s: String) {
                super.onCreateFailure(s)
                Logs.p("createAnswer - onCreateFailure")
            }

            override fun onSetFailure(s: String) {
                super.onSetFailure(s)
                Logs.p("createAnswer - onSetFailure")
            }
        }, sdpMediaConstraints)
    }
}
