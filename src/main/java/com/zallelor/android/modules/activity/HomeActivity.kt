package com.zallelor.android.modules.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.Ringtone
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.zallelor.android.R
import com.zallelor.android.call_feature.AppWebSocketListener
import com.zallelor.android.databinding.ActivityHomeBinding
import com.zallelor.android.helpers.ConnectionUtil
import com.zallelor.android.helpers.CustomProgress
import com.zallelor.android.helpers.launchFeedback
import com.zallelor.android.helpers.Logs
import com.zallelor.android.helpers.SessionManager
import com.zallelor.android.measurement.MeasurementFragment
import com.zallelor.android.modules.fragments.AboutFragment
import com.zallelor.android.modules.fragments.CheckConnectionGOFragment
import com.zallelor.android.modules.fragments.EnterSixDigitCodeFragment
import com.zallelor.android.modules.fragments.IHaveACodeFragment
import com.zallelor.android.modules.fragments.NewMeetingRequestFragment
import com.zallelor.android.modules.fragments.TermsConditionFragment
import com.zallelor.android.modules.models.ConfirmActivationCodeModel
import com.zallelor.android.modules.viewmodel.HomeActivityVM
import com.zallelor.android.notification.MyFirebaseMessagingService
import com.zallelor.android.notification.NotiManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import java.util.Timer
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import org.json.JSONArray
import org.json.JSONObject
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

// This file holds the first of eight parts of the HomeActivity class. This part covers
// the field setup, the callbacks from the fragments, the accessors for the view model and
// the media state, and onCreate. Members declared in the other parts that this part uses:
// private fun setUpDrawerMenu()
// private fun eventListener()
// fun showProgress()
// fun hideProgress()
// private fun getNotificationData()
// private fun callConferenceHistory()
// private fun callActivationCode(activationCode: String)
// private fun callAcceptInvitation(model: ConfirmActivationCodeModel)
// private fun loadTermsCondition()
// private fun loadEnterSixDigit()
// private fun loadCheckConnection()
// private fun loadWebView(name: String, url: String)
// fun showHamToolbar(title: String)
// private fun loadPermissionORInItCallView()
// private fun getRootEglBase(): EglBase
// fun alertOk(message: String)
class HomeActivity : AppCompatActivity(), TermsConditionFragment.OnTermConditionSelection,
    IHaveACodeFragment.OnIhaveAcodeSelection, EnterSixDigitCodeFragment.OnEnterSixDigitSelection,
    NewMeetingRequestFragment.OnNewMeetingRequestSelection, AboutFragment.AboutFragmentListner,
    CheckConnectionGOFragment.OnCheckConnectionGOSelection, AppWebSocketListener.Listner {

    private lateinit var binding: ActivityHomeBinding
    lateinit var viewModel: HomeActivityVM
    private lateinit var sessionManager: SessionManager
    private var customProgress: CustomProgress? = null
    private var ringtone: Ringtone? = null
    private var USER_NAME = "sample_user"
    private var isInternetConnected = false
    private var isCallAccepted = false
    private var isCallInProgress = false
    private var USER_ID: Long? = null
    var isPhotoCaptureRequest = false
    private var fragment: MeasurementFragment? = null
    var isMeasurementStart = false

    /**
     * Request codes that identify the permission and overlay-permission results when they come
     * back to this activity.
     */
    private val ALL_PERMISSIONS_CODE = 1
    private val REQUEST_OVERLAY_PERMISSION = 786

    private var fromWhere: String? = null
    private var notificationCallType: String? = null
    private var token: String? = null
    private var isIncomingVisible = false

    /**
     * Created with the activity, so it is never null even when no sound is played.
     */
    private var mMediaPlayer: MediaPlayer = MediaPlayer()
    var cacheDirectoryPath = ""
    private var socket: WebSocket? = null
    private var isSignalingConnected = false
    private var conferenceInstanceObj: JSONObject = JSONObject()
    private var userListArray: JSONArray? = null

    private var isBackToHomeLoaded = false
    private var isPushCall = false

    private var broadcastReceiver: BroadcastReceiver? = null

    //ringer
    var audioManager: AudioManager? = null


    //webrtc
    private var localPeer: PeerConnection? = null
    private var gotUserMedia = false
    private var remoteVideoView: SurfaceViewRenderer? = null
    private var localVideoView: SurfaceViewRenderer? = null
    private var videoCapturerAndroid: VideoCapturer? = null
    private var localVideoTrack: VideoTrack? = null
    private var videoSource: VideoSource? = null
    private var audioSource: AudioSource? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var localAudioTrack: AudioTrack? = null
    private var remoteStream: MediaStream? = null
    private var sdpConstraints: MediaConstraints? = null
    /**
     * 640 by 480 at 30 frames per second is the capture format for the local video.
     */
    private val videoWidth = 640
    private val videoHeight = 480
    private val framaRate = 30
    private var smallViewClickCount = 0
    private var client: OkHttpClient? = null
    private var clientRequest: Request? = null

    /**
     * Created lazily so no EGL context is allocated until a call view needs one.
     */
    private val rootEglBaseDelegate: Lazy<EglBase> = lazy { EglBase.create() }
    private var peerIceServers: List<PeerConnection.IceServer> = ArrayList()
    private var listCandidate: ArrayList<IceCandidate> = ArrayList()

    private var clientUserName: String = ""
    private var CALLER_NAME: String = ""
    private var COMPANY_NAME: String = ""

    private var timer = Timer()

    /**
     * Built on first use only; PeerConnectionFactory.initialize must run before the builder, and
     * the encoder and decoder share the root EglBase context so rendered and encoded frames use
     * one GL context.
     */
    private val peerConnectionFactory: PeerConnectionFactory by lazy {
        Logs.p("peerConnectionFactory init")
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(this).createInitializationOptions()
        )
        val options = PeerConnectionFactory.Options()
        val encoderFactory = DefaultVideoEncoderFactory(getRootEglBase().eglBaseContext, true, true)
        val decoderFactory = DefaultVideoDecoderFactory(getRootEglBase().eglBaseContext)
        PeerConnectionFactory.builder().setOptions(options)
            .setVideoEncoderFactory(encoderFactory)
            .setVideoDecoderFactory(decoderFactory).createPeerConnectionFactory()
    }

    // Receives the caller details of an admin call request
    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            Logs.p("admin-call-request: Notification")
            val extras = intent.extras
            if (extras != null) {
                // Each of "name", "callerName" and "companyName" must be present in the extras; a
                // missing key throws here instead of leaving the old value.
                clientUserName = extras.getString("name")!!
                CALLER_NAME = extras.getString("callerName")!!
                COMPANY_NAME = extras.getString("companyName")!!
                Logs.p("clientUserName : $clientUserName")
                Logs.p("CALLER_NAME : $CALLER_NAME")
                Logs.p("COMPANY_NAME : $COMPANY_NAME")
            }
        }
    }

    /**
     * The flags are checked independently, so more than one action can run from a single call.
     */
    override fun onAboutFragmentListner(isFeedBack: Boolean, isPrivacyPolicy: Boolean, isTermsCondition: Boolean) {
        if (isFeedBack) {
            launchFeedback(this)
        }
        if (isPrivacyPolicy) {
            val privacyPolicyUrl = resources.getString(R.string.privacy_policy_link)
            // The privacy policy page is opened under the "feedback" name.
            loadWebView("feedback", privacyPolicyUrl)
        }
        if (isTermsCondition) {
            val termsUrl = resources.getString(R.string.terms_condition_link)
            loadWebView("terms", termsUrl)
        }
    }

    override fun onCheckConnectionGOSelection() {
        loadCheckConnection()
    }

    override fun onNewMeetingRequestAcceptInvitation(model: ConfirmActivationCodeModel) {
        callAcceptInvitation(model)
    }

    override fun onEnterSixDigitSelection(digit: String) {
        callActivationCode(digit)
    }

    override fun onIhaveAcodeSelection() {
        // Users who already accepted the terms go straight to code entry; others see the terms
        // first.
        if (sessionManager.isAcceptedTermCondition()) {
            loadEnterSixDigit()
        } else {
            loadTermsCondition()
        }
    }

    /**
     * The accepted flag is not read; every selection loads the conference history.
     */
    override fun onTermConditionSelection(accepted: Boolean) {
        callConferenceHistory()
    }


    lateinit var mFirebase: MyFirebaseMessagingService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home)
        viewModel = ViewModelProvider(this)[HomeActivityVM::class.java]
        sessionManager = SessionManager(this)
        customProgress = CustomProgress(this)
        ringtone = NotiManager.getRingtone(this)

        // Throws if the session holds no notification token, so the token must be stored before
        // this activity starts; its value replaces the "sample_user" default.
        USER_NAME = sessionManager.getNotificationToken()!!
        Logs.p("token : home : " + sessionManager.getNotificationToken())
        Logs.p("unique id : home : " + sessionManager.getUniqueID())

        val title = resources.getString(R.string.app_name)
        showHamToolbar(title)

        //checking internet connection
        ConnectionUtil.haveNetwork(this, object : ConnectionUtil.CheckConnection {
            // The result may arrive after onCreate returns, so isInternetConnected stays false
            // until then.
            override fun isConnected(isConnected: Boolean) {
                Logs.p("Home Activity : isConnected : $isConnected")
                isInternetConnected = isConnected
            }

        })

        // Must run before the fromWhere checks below, since those read fromWhere and
        // notificationCallType and stay null otherwise, falling through to the final else.
        getNotificationData()

        // Saved images go under the app cache directory, which the system may clear; mkdirs runs
        // only when the folder is missing.
        cacheDirectoryPath = cacheDir.toString()
        val imagesDocsPath = File("$cacheDirectoryPath/saved_images")
        if (!imagesDocsPath.exists()) {
            imagesDocsPath.mkdirs()
        }

        // "splash" and "notification" are the only launch sources acted on; any other value,
        // including null, just logs.
        if (fromWhere == "splash") {
            // Handles acceptence of terms before the main page
            if (sessionManager.isAcceptedTermCondition()) {
                // Defers the history call by 1000 ms on the main looper so it runs after the rest
                // of onCreate, including the view model observers and drawer setup below.
                val openHome = Handler(Looper.getMainLooper())

                openHome.postDelayed(
                    {
                        callConferenceHistory()
                    }, 1000
                )


            } else {
                loadTermsCondition()
            }
            // Runs on the splash path whether or not the terms were accepted.
            loadPermissionORInItCallView()


        } else if (fromWhere == "notification") {

            // The call notification is dismissed first so it does not stay visible once the
            // activity has opened from it.
            NotiManager.cancelCallNotification(this)
            loadPermissionORInItCallView()

            // Both "reject" and "accept" mark the call as a push call; only "accept" also marks it
            // accepted and in progress. Any other type leaves all three flags unchanged.
            if (notificationCallType == "reject") {
                isPushCall = true
                isCallAccepted = false
                isCallInProgress = false
                Logs.p("notification - when - reject")
            } else if (notificationCallType == "accept") {
                isPushCall = true
                isCallAccepted = true
                isCallInProgress = true
                Logs.p("notification - when - accept")
            } else {
                Logs.p("notification : else")
            }

        } else {

            Logs.p("getNotificationData : else")
        }

        // Tied to this activity's lifecycle, so the progress dialog only follows loading while the
        // activity is started.
        viewModel.loading.observe(this) {
            if (it) {
                showProgress()
            } else {
                hideProgress()
            }
        }
        viewModel.error.observe(this) {
            Logs.p("this is in error")
            alertOk(it)

        }

        setUpDrawerMenu()
        eventListener()

        // The listener fires later, off the onCreate flow, so token stays null until the task
        // succeeds; on failure it keeps its previous value.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(
            OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Logs.p("Fetching FCM registration token failed")
                    return@OnCompleteListener
                }

                // Get new FCM registration token
                token = task.result

                Logs.p("FCM Token : $token")
            }
        )


    }

}
