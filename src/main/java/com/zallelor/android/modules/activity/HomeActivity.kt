/*
 * Hosts the home flow and a one-to-one video call in a single activity. Home screens are fragments
 * swapped into flFragmentContainer, a drawer menu opens web pages and external links, and API
 * calls go through HomeActivityVM, whose LiveData results are observed here. Calls are signaled
 * over an OkHttp WebSocket, and messageReceived routes every text message: it shows the incoming
 * call, answers the remote WebRTC offer, buffers ICE candidates and obeys remote camera, flash,
 * zoom, photo and measurement commands. Every reply sends USER_NAME as the sender and
 * clientUserName as the target, so the caller details must arrive before any reply. After
 * permissions are granted, initVideoCallViews must run before initVideoCall builds the peer
 * connection; the socket is reopened in onResume and closed in onStop.
 */
package com.zallelor.android.modules.activity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Camera
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.Ringtone
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.util.TypedValue
import android.view.PixelCopy
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.recycleviewanim.MainMenuClickListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.ar.sceneform.ArSceneView
import com.google.firebase.messaging.FirebaseMessaging
import com.zallelor.android.R
import com.zallelor.android.call_feature.AppWebSocketListener
import com.zallelor.android.databinding.ActivityHomeBinding
import com.zallelor.android.helpers.ConnectionUtil
import com.zallelor.android.helpers.CustomProgress
import com.zallelor.android.helpers.JsonHelper
import com.zallelor.android.helpers.Logs
import com.zallelor.android.helpers.PermissionCheckManager
import com.zallelor.android.helpers.SessionManager
import com.zallelor.android.helpers.isArSupported
import com.zallelor.android.helpers.launchFeedback
import com.zallelor.android.measurement.CustomVideoCapturer
import com.zallelor.android.measurement.MeasurementFragment
import com.zallelor.android.modules.adapter.RecycleMainMenuAdapter
import com.zallelor.android.modules.fragments.AboutFragment
import com.zallelor.android.modules.fragments.AllSetFragment
import com.zallelor.android.modules.fragments.CheckConnectionFragment
import com.zallelor.android.modules.fragments.CheckConnectionGOFragment
import com.zallelor.android.modules.fragments.ConversationFragment
import com.zallelor.android.modules.fragments.EnterSixDigitCodeFragment
import com.zallelor.android.modules.fragments.IHaveACodeFragment
import com.zallelor.android.modules.fragments.NewMeetingRequestFragment
import com.zallelor.android.modules.fragments.RescheduleFragment
import com.zallelor.android.modules.fragments.TermsConditionFragment
import com.zallelor.android.modules.fragments.WebViewFragment
import com.zallelor.android.modules.models.ConferenceHistoryModel
import com.zallelor.android.modules.models.ConfirmActivationCodeModel
import com.zallelor.android.modules.models.GetUnreadMessageCountModel
import com.zallelor.android.modules.viewmodel.HomeActivityVM
import com.zallelor.android.networking.ApiClient
import com.zallelor.android.networking.RequestInterface
import com.zallelor.android.notification.MyFirebaseMessagingService
import com.zallelor.android.notification.NotiManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.concurrent.Executors
import kotlin.Lazy
import kotlin.math.min
import kotlin.math.roundToInt
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.WebSocket
import okio.ByteString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Cam1Enum
import org.webrtc.Cam2Enum
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.FlashlightCamera2Capturer
import org.webrtc.FlashlightCameraCapturer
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
import org.webrtc.VideoFrame
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import retrofit2.Call
import retrofit2.Callback

/**
 * Implements the fragment callback interfaces so each child fragment reports user choices back
 * here. Implements AppWebSocketListener.Listner so the socket listener forwards its events to the
 * on* overrides further down.
 */
class HomeActivity : AppCompatActivity(), TermsConditionFragment.OnTermConditionSelection,
    IHaveACodeFragment.OnIhaveAcodeSelection, EnterSixDigitCodeFragment.OnEnterSixDigitSelection,
    NewMeetingRequestFragment.OnNewMeetingRequestSelection, AboutFragment.AboutFragmentListner,
    CheckConnectionGOFragment.OnCheckConnectionGOSelection, AppWebSocketListener.Listner {

    private lateinit var binding: ActivityHomeBinding
    lateinit var viewModel: HomeActivityVM
    private lateinit var sessionManager: SessionManager
    private var ringtone: Ringtone? = null
    /**
     * Overwritten in onCreate with the stored notification token. It is sent as "name" in every
     * outgoing message and is the entry checkIfUserExist looks for in the server's user list.
     */
    private var USER_NAME = "sample_user"
    /**
     * Written only by the ConnectionUtil callback in onCreate. Every API helper checks it before
     * making a request and shows the no-internet alert when it is false.
     */
    private var isInternetConnected = false
    /**
     * Together with isCallInProgress, set from the notification "type" extra in onCreate.
     * reloadUserList reads both once the server lists this user and then either joins or rejects
     * the pending call.
     */
    private var isCallAccepted = false
    private var isCallInProgress = false
    /**
     * Filled from the server's "id" message. Until then it is null, and JSONObject.put with a null
     * value leaves the "id" key out of the username message.
     */
    private var USER_ID: Long? = null
    /**
     * Set by a "capture-photo" command while measurement is running. updateFrame consumes it on
     * the next bitmap frame, so one request produces one upload.
     */
    var isPhotoCaptureRequest = false
    /**
     * Null until showMeasurementView creates it. The companion helpers call it with ?., so
     * measurement commands that arrive before "measurement-start" do nothing.
     */
    private var fragment: MeasurementFragment? = null
    /**
     * True between "measurement-start" and "measurement-end". It decides whether a photo comes
     * from the AR frame stream or from a PixelCopy of the local view.
     */
    var isMeasurementStart = false

    /**
     * One request code is shared by every permission request, so onRequestPermissionsResult counts
     * denials the same way for the full set and for the single-permission asks.
     */
    private val ALL_PERMISSIONS_CODE = 1
    private val REQUEST_OVERLAY_PERMISSION = 786

    /**
     * Read from the launch intent by getNotificationData. onCreate branches on "splash" and
     * "notification", and getNotificationData also handles "chat"; any other value or a missing
     * extra skips both startup paths.
     */
    private var fromWhere: String? = null
    /**
     * Either "accept" or "reject" when the activity is started from a call notification. Other
     * values only log.
     */
    private var notificationCallType: String? = null
    /**
     * Null until the asynchronous FCM token task in onCreate completes successfully.
     */
    private var token: String? = null
    /**
     * True while the incoming-call screen waits for an answer. Accept and reject clear it, so the
     * 40-second timeout posted by incomingCall does nothing after either.
     */
    private var isIncomingVisible = false

    /**
     * Starts as an empty player so stopAudio can query isPlaying before any ringtone has played.
     * playAudio replaces it with a player built from a raw resource.
     */
    private var mMediaPlayer: MediaPlayer = MediaPlayer()
    /**
     * Set to the app cache directory in onCreate. bitmapToFile writes captured photos directly
     * into it.
     */
    var cacheDirectoryPath = ""
    /**
     * A null value means no socket is open. onResume creates one when null, and stopSocket sets it
     * back to null after closing.
     */
    private var socket: WebSocket? = null
    /**
     * Becomes true when the first text message arrives. It is reported as the SignalingConnection
     * status in the connectivity log.
     */
    private var isSignalingConnected = false
    /**
     * Replaced when a "conference-instance" message arrives. uploadImageIntoServer reads seven
     * string keys from it, and each read throws JSONException while the object is still empty.
     */
    private var conferenceInstanceObj: JSONObject = JSONObject()
    /**
     * Latest "users" array from a "userlist" message. checkIfUserExist searches it for USER_NAME.
     */
    private var userListArray: JSONArray? = null

    /**
     * Once the all-set screen has been shown, back presses clear the whole stack and reload the
     * history.
     */
    private var isBackToHomeLoaded = false
    /**
     * Marks that the call decision came from a notification. reloadUserList acts on it once and
     * then clears it, so later user lists do not replay the decision.
     */
    private var isPushCall = false

    /**
     * Headset plug receiver created in initAudioManager. It switches the audio route as a wired
     * headset is plugged or unplugged.
     */
    private var broadcastReceiver: BroadcastReceiver? = null

    //ringer
    var audioManager: AudioManager? = null


    //webrtc
    private var localPeer: PeerConnection? = null
    /**
     * Set to true at the end of initVideoCall, after local tracks exist and have been added to the
     * peer.
     */
    private var gotUserMedia = false
    /**
     * Both renderers are looked up in initViews and initialised with the shared EGL context in
     * initVideos; they must be ready before any track sink is attached.
     */
    private var remoteVideoView: SurfaceViewRenderer? = null
    private var localVideoView: SurfaceViewRenderer? = null
    /**
     * Holds the camera capturer built in initVideoCall, or the CustomVideoCapturer while the AR
     * scene feeds video. It stays null when no camera could be opened, and every camera command
     * checks or casts it.
     */
    private var videoCapturerAndroid: VideoCapturer? = null
    private var localVideoTrack: VideoTrack? = null
    private var videoSource: VideoSource? = null
    private var audioSource: AudioSource? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var localAudioTrack: AudioTrack? = null
    /**
     * Remote stream kept from onAddStream so its first video track can be paused and resumed
     * around measurement.
     */
    private var remoteStream: MediaStream? = null
    private var sdpConstraints: MediaConstraints? = null
    /**
     * 640 x 480 is the capture size used for the camera both when the call starts and when
     * measurement ends.
     */
    private val videoWidth = 640
    private val videoHeight = 480
    private val frameRate = 30
    private var smallViewClickCount = 0
    /**
     * The OkHttp client and upgrade request are built together in initClient and reused by
     * initSocket.
     */
    private var client: OkHttpClient? = null
    private var clientRequest: Request? = null

    /**
     * Only one EGL context is created, lazily on first use. The renderers, the encoder and decoder
     * factories and every SurfaceTextureHelper share it, so frames can pass between them.
     */
    private val rootEglBaseDelegate: Lazy<EglBase> = lazy { EglBase.create() }
    /**
     * Filled by getIceServers. Each call appends another entry, so this list grows each time
     * initVideoCallViews runs again.
     */
    private var peerIceServers: MutableList<PeerConnection.IceServer> = ArrayList()
    /**
     * Remote ICE candidates are buffered here. onOfferReceived adds them to the peer three seconds
     * after the remote description is set.
     */
    private var listCandidate: ArrayList<IceCandidate> = ArrayList()

    /**
     * Name of the remote party. It becomes the "target" of every outgoing message and is set by
     * the admin call request, the notification extras, the local broadcast and each incoming
     * offer.
     */
    private var clientUserName: String = ""
    private var CALLER_NAME: String = ""
    private var COMPANY_NAME: String = ""

    private var timer = Timer()

    /**
     * The factory is built on first access. PeerConnectionFactory.initialize has to run before the
     * builder, and the codec factories reuse the shared EGL context. Hardware encoder flags are
     * both true.
     */
    private val peerConnectionFactoryDelegate: Lazy<PeerConnectionFactory> = lazy {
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
                // Each of the three extras is read with !!, so a broadcast that lacks any of them
                // throws instead of leaving the old value.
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
     * The three flags are checked separately, so more than one true value launches each action in
     * turn. The privacy page is pushed with the back-stack name "feedback".
     */
    override fun onAboutFragmentListner(isFeedBack: Boolean, isPrivacyPolicy: Boolean, isTermsCondition: Boolean) {
        if (isFeedBack) {
            launchFeedback()
        }
        if (isPrivacyPolicy) {
            val privacyPolicyUrl = resources.getString(R.string.privacy_policy_link)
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

    /**
     * A code can only be entered after the terms have been accepted. Otherwise the terms screen is
     * shown first, and accepting it leads back through onTermConditionSelection.
     */
    override fun onIhaveAcodeSelection() {
        if (sessionManager.isAcceptedTermCondition()) {
            loadEnterSixDigit()
        } else {
            loadTermsCondition()
        }
    }

    /**
     * The accepted value is not read. Any selection reloads the conference history, which ends by
     * showing the home code screen.
     */
    override fun onTermConditionSelection(accepted: Boolean) {
        callConferenceHistory()
    }


    lateinit var mFirebase: MyFirebaseMessagingService

    /**
     * The order of steps matters. sessionManager must exist before USER_NAME is read,
     * getNotificationData must run before the fromWhere checks, and the progress helper must exist
     * before the loading observer fires.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home)
        viewModel = ViewModelProvider(this)[HomeActivityVM::class.java]
        sessionManager = SessionManager(this)
        customProgress = CustomProgress(this)
        ringtone = NotiManager.getRingtone(this)

        // The token is read with !!, so a missing stored notification token stops onCreate here.
        USER_NAME = sessionManager.getNotificationToken()!!
        Logs.p("token : home : " + sessionManager.getNotificationToken())
        Logs.p("unique id : home : " + sessionManager.getUniqueID())

        val title = resources.getString(R.string.app_name)
        showHamToolbar(title)

        //checking internet connection
        ConnectionUtil.haveNetwork(this, object : ConnectionUtil.CheckConnection {
            override fun isConnected(isConnected: Boolean) {
                Logs.p("Home Activity : isConnected : $isConnected")
                isInternetConnected = isConnected
            }

        })

        // Fills fromWhere, the caller names and notificationCallType. For a chat notification it
        // also opens the conversation screen right away.
        getNotificationData()

        cacheDirectoryPath = cacheDir.toString()
        val imagesDocsPath = File("$cacheDirectoryPath/saved_images")
        if (!imagesDocsPath.exists()) {
            imagesDocsPath.mkdirs()
        }

        // On the splash path, the history is loaded one second later if the terms are already
        // accepted; otherwise the terms screen is shown. The permission check or call setup runs
        // either way.
        if (fromWhere == "splash") {
            // Handles acceptence of terms before the main page
            if (sessionManager.isAcceptedTermCondition()) {
                val openHome = Handler(Looper.getMainLooper())

                openHome.postDelayed(
                    {
                        callConferenceHistory()
                    }, 1000
                )


            } else {
                loadTermsCondition()
            }
            loadPermissionORInItCallView()


        } else if (fromWhere == "notification") {

            // Removes the call notification the user tapped. The accept or reject choice is then
            // stored and carried out by reloadUserList once the server lists this user.
            NotiManager.cancelCallNotification(this)
            loadPermissionORInItCallView()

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

        // The view model's loading flag drives the shared progress dialog for every request it
        // makes.
        viewModel.loading.observe(this) {
            if (it) {
                showProgress()
            } else {
                hideProgress()
            }
        }
        // Any error the view model posts is shown to the user in an OK alert.
        viewModel.error.observe(this) {
            Logs.p("this is in error")
            alertOk(it)

        }

        setUpDrawerMenu()
        eventListener()

        // Fetches the FCM token asynchronously. On failure token stays null and only a log line is
        // written.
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






    /**
     * Builds the drawer from two string lists: the main entries and the country sub-entries. The
     * adapter reports a click with the main position, the clicked name and the sub-entry name.
     */
    private fun setUpDrawerMenu() {
        val menuTitle = ArrayList<String>()
        menuTitle.add(resources.getString(R.string.online_store))
        menuTitle.add(resources.getString(R.string.notification_schedule_call))
        menuTitle.add(resources.getString(R.string.notification_view_history))
        menuTitle.add(resources.getString(R.string.notification_faq))
        menuTitle.add(resources.getString(R.string.notification_check_connection))
        menuTitle.add(resources.getString(R.string.notification_request_quote))
        menuTitle.add(resources.getString(R.string.notification_visualizer_catalog))
        menuTitle.add(resources.getString(R.string.notification_security_library))
        menuTitle.add(resources.getString(R.string.notification_contact_us))

        val menuListItem = ArrayList<String>()
        menuListItem.add(resources.getString(R.string.notification_nicaragua))
        menuListItem.add(resources.getString(R.string.notification_el_salvador))
        menuListItem.add(resources.getString(R.string.notification_guatemala))

        binding.recyclerview.layoutManager = LinearLayoutManager(this)
        val recycleMainMenuAdapter =
            RecycleMainMenuAdapter(this, menuTitle, menuListItem, object : MainMenuClickListener {
                override fun onMainMenuClick(
                    mainMenuPos: Int,
                    mainMenuSelPos: Int,
                    mainMenuName: String,
                    innerMenuName: String,
                ) {
                    // Positions 5 and 6 line up with the request-quote and visualizer-catalog
                    // entries in menuTitle, the two entries that open per-country links. All other
                    // entries are matched by title in the else branch.
                    when (mainMenuSelPos) {
                        // Request quote: opens a WhatsApp chat for the selected country
                        5 -> {
                            // compareTo returning 0 is plain string equality against the localized
                            // country name. A sub-entry that matches none of the three does
                            // nothing.
                            if (innerMenuName.compareTo(resources.getString(R.string.notification_nicaragua)) == 0) {
                                openCloseDrawer()
                                // Reports the click to the analytics endpoint before the link
                                // opens. Each country in a menu has its own id, here 21, 22 or 23.
                                getBtnClickAnalyticCount(21)
                                // openInDefaultBrowser waits 500 ms on the main thread before
                                // starting the view intent.
                                openInDefaultBrowser("https://api.whatsapp.com/send?phone=50500000001&text=Hola%20Vendor,%20mi%20nombre%20es%20")
                            } else if (innerMenuName.compareTo(resources.getString(R.string.notification_el_salvador)) == 0) {
                                openCloseDrawer()
                                getBtnClickAnalyticCount(22)
                                openInDefaultBrowser("https://api.whatsapp.com/send?phone=50300000002&text=Hola%20Vendor,%20mi%20nombre%20es%20")
                            } else if (innerMenuName.compareTo(resources.getString(R.string.notification_guatemala)) == 0) {
                                openCloseDrawer()
                                getBtnClickAnalyticCount(23)
                                openInDefaultBrowser("https://api.whatsapp.com/send?phone=50200000003&text=Hola%20Vendor,%20mi%20nombre%20es%20")
                            }
                        }
                        // Visualizer catalog: opens the catalog page for the selected country
                        6 -> {
                            if (innerMenuName.compareTo(resources.getString(R.string.notification_nicaragua)) == 0) {
                                openCloseDrawer()
                                getBtnClickAnalyticCount(31)
                                // openInWebView pushes a WebViewFragment after the same 500 ms
                                // delay, with the first argument used as its back-stack name.
                                openInWebView(
                                    "Nicaragua",
                                    "https://nicaragua.vendor-site.example/catalogoni"
                                )
                            } else if (innerMenuName.compareTo(resources.getString(R.string.notification_el_salvador)) == 0) {
                                openCloseDrawer()
                                getBtnClickAnalyticCount(32)
                                openInWebView(
                                    "Salvador",
                                    "https://elsalvador.vendor-site.example/catalogosv"
                                )
                            } else if (innerMenuName.compareTo(resources.getString(R.string.notification_guatemala)) == 0) {
                                openCloseDrawer()
                                getBtnClickAnalyticCount(33)
                                openInWebView(
                                    "Guatemala",
                                    "https://guatemala.vendor-site.example/catalogogt"
                                )
                            }
                        }
                        else -> {
                            // Entries outside positions 5 and 6 are matched by their localized
                            // title. Only some of them send an analytics id.
                            if (mainMenuName.compareTo(resources.getString(R.string.online_store)) == 0) {
                                openCloseDrawer()
                                getBtnClickAnalyticCount(11)
                                openInWebView(
                                    "Online Store", "https://www.vendor-global.example/tienda"
                                )
                            } else if (mainMenuName.compareTo(resources.getString(R.string.notification_schedule_call)) == 0) {
                                openCloseDrawer()
                                getBtnClickAnalyticCount(61)
                                openInWebView(
                                    "Schedule Call", "https://app.vendor-site.example/ticket"
                                )
                            } else if (mainMenuName.compareTo(resources.getString(R.string.notification_view_history)) == 0) {
                                openCloseDrawer()
                                // clearStack pops everything and reloads the conference history,
                                // which brings back the home code screen.
                                clearStack()
                            } else if (mainMenuName.compareTo(resources.getString(R.string.notification_faq)) == 0) {
                                openCloseDrawer()
                                loadWebView(
                                    "faq", resources.getString(R.string.faq_link)
                                )
                            } else if (mainMenuName.compareTo(resources.getString(R.string.notification_check_connection)) == 0) {
                                openCloseDrawer()
                                loadCheckConnectionGO()
                            } else if (mainMenuName.compareTo(resources.getString(R.string.notification_security_library)) == 0) {
                                openCloseDrawer()
                                getBtnClickAnalyticCount(41)
                                // The video link opens after 500 ms. watchYoutubeVideo logs
                                // instead of crashing when no app can handle it.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    watchYoutubeVideo("https://www.youtube.com/channel/UC0000000000000000000000")
                                }, 500)
                            } else if (mainMenuName.compareTo(resources.getString(R.string.notification_contact_us)) == 0) {
                                openCloseDrawer()
                                getBtnClickAnalyticCount(51)
                                openInWebView(
                                    "ContactUs",
                                    "https://www.vendor-global.example/contactenos"
                                )
                            }
                        }
                    }
                }
            })
        binding.recyclerview.adapter = recycleMainMenuAdapter
    }

    /**
     * Wires the toolbar, drawer and call buttons. The back arrow repeats the stack logic of
     * onBackPressed but does not check isBackToHomeLoaded.
     */
    private fun eventListener() {
        binding.toolbarBack.imgHamburger.setOnClickListener {
            // With one entry left, popping it empties the stack, so the history is reloaded to
            // rebuild the root screen. With an empty stack the tap does nothing.
            if (supportFragmentManager.backStackEntryCount > 0) {
                if (supportFragmentManager.backStackEntryCount == 1) {
                    supportFragmentManager.popBackStack()
                    Log.d("inside", "else")
                    callConferenceHistory()
                } else {
                    supportFragmentManager.popBackStack()
                }
            }
        }

        binding.toolbarHam.imgHamburger.setOnClickListener {
            openCloseDrawer()
        }

        binding.toolbarHam.homeIconView.setOnClickListener {
            // On the home code screen the icon opens the website in a browser. On any other screen
            // it returns home.
            if (supportFragmentManager.findFragmentById(R.id.flFragmentContainer) is IHaveACodeFragment) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor-site.example/")))
            } else {
                clearStack()
            }
        }

        binding.toolbarBack.homeIconView.setOnClickListener {
            clearStack()
        }

        binding.tvAbout.setOnClickListener {
            openCloseDrawer()
            loadAbout()
        }
        // Accepting builds the peer connection before the acknowledgment is sent, because
        // onOfferReceived ignores an offer when localPeer is still null.
        binding.imgInComingReceive.setOnClickListener {
            isIncomingVisible = false

            Logs.p("isInComingVisible : $isIncomingVisible")
            stopAudio()
            initVideoCall()
            sendMessage(acceptCallRequest())
            showCallConnectingView()
        }
        // rejectCallRequest here only builds text for the log line.
        // incomingCallNotificationReject(false) is the call that sends the rejection.
        binding.imgInComingHangUp.setOnClickListener {
            isIncomingVisible = false
            Logs.p("isInComingVisible : $isIncomingVisible")
            Logs.p("reject call - ${rejectCallRequest()}")
            stopAudio()
            stopCameraToCapture()
            incomingCallNotificationReject(false)
        }
        // The hang-up message is sent before the peer is closed, so the remote side is told even
        // though the local connection is about to go.
        binding.imgCallCut.setOnClickListener {
            removeTimer()
            stopCameraToCapture()
            incomingCallNotificationReject(true)
            localPeer?.close()
        }

        // Cancels while the call is still connecting. It sends hang-up rather than reject because
        // the call was already accepted.
        binding.imgInComingHangUpConnecting.setOnClickListener {
            Logs.p("reject call connecting- ${rejectCallRequest()}")
            stopCameraToCapture()
            incomingCallNotificationReject(true)
        }
    }

    fun openInDefaultBrowser(url: String) {
        Handler(Looper.getMainLooper()).postDelayed({
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }, 500)
    }

    fun openInWebView(tag: String, url: String) {
        Handler(Looper.getMainLooper()).postDelayed({
            loadWebView(tag, url)
        }, 500)
    }

    /**
     * Opens the link with any app that handles it. ActivityNotFoundException is logged and
     * otherwise ignored.
     */
    private fun watchYoutubeVideo(urlPath: String) {
        val appIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlPath))
        try {
            startActivity(appIntent)
        } catch (ex: ActivityNotFoundException) {
            Log.e("ActivityNotFound", "Error :- " + ex.message)
        }
    }

    /**
     * Fire-and-forget analytics post of {"MenuEnumId": menuId}. Both callbacks are empty, so a
     * failure has no visible effect.
     */
    fun getBtnClickAnalyticCount(menuId: Int) {
        val apiService = ApiClient.getClientNew().create(RequestInterface::class.java)

        val jsonObject = JSONObject()
        jsonObject.put("MenuEnumId", menuId)

        val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        val btnAnalyticCount: Call<ResponseBody> = apiService.getBtnAnalyticCount(body)!!

        btnAnalyticCount.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }

    /**
     * Ends the call the same way the call-cut button does, then removes the measurement fragment
     * 300 ms later through hangUpMeasurement.
     */
    fun callHangUpMeasurement() {
        removeTimer()
        stopCameraToCapture()
        incomingCallNotificationReject(true)
        localPeer?.close()

        Handler(Looper.getMainLooper()).postDelayed({
            hangUpMeasurement()
        }, 300)
    }

    /**
     * Posts the connectivity snapshot from connLog through the view model. The observer is empty,
     * so the result itself is not used.
     */
    fun loadConnectivityLog() {
        if (!isInternetConnected()) {
            val noInternetMessage = resources.getString(R.string.no_internet)
            alertOk(noInternetMessage)
            hideProgress()
            return
        }
        val connLog = connLog()
        viewModel.addConnectivityLog(connLog)
            .observe(this) { }
    }





    /**
     * Created in onCreate before the loading observer is attached, so showProgress and
     * hideProgress can rely on it being set.
     */
    private lateinit var customProgress: CustomProgress




    /**
     * Same connectivity report as loadConnectivityLog but through the view model's no-loading
     * call. The result is only logged.
     */
    fun loadConnectivityLogNoLoading() {

        if (!isInternetConnected()) {
            val string = resources.getString(R.string.no_internet)
            alertOk(string)
            hideProgress()
            return
        }

        viewModel.addConnectivityLogNoLoading(connLog()).observe(this@HomeActivity) {
            Logs.p("addConnectivityLog : $it")
        }

    }

    fun showProgress() {
        customProgress.progressShow()
    }

    fun hideProgress() {
        customProgress.progressHide()
    }

    private fun shareTextIntent(text: String?) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_TEXT, text)
        startActivity(Intent.createChooser(share, "Share"))
    }

    /* DATA get from NOTIFICATION */
    private fun getNotificationData() {
        val bundle = intent.extras
        if (bundle != null) {
            fromWhere = bundle.getString("fromWhere")
            Logs.p("fromWhere : $fromWhere")
            if (fromWhere == "splash") { /* coming from splash screen: nothing to do */
            } else if (fromWhere == "notification") {
                clientUserName = bundle.getString("accountId")!!
                CALLER_NAME = bundle.getString("callerName")!!
                COMPANY_NAME = bundle.getString("companyName")!!
                notificationCallType = bundle.getString("type")!!
                Logs.p("notificationCallType : $notificationCallType")
            }
            else if (fromWhere == "chat") {
                Log.d("inside", "chat")
                val conferenceId = bundle.getString("conferenceId")!!
                val firstName = bundle.getString("first_name")!!
                val lastname = bundle.getString("last_name")!!
                val cname = bundle.getString("companyName")!!
                // A chat notification opens the conversation on top of whatever onCreate loads
                // later, with the back-stack name "Chat".
                loadConversation(conferenceId, firstName, lastname, cname)

            }
            else {
                Logs.p("getNotificationData : else")
            }
        }
    }

    /**
     * Loads page "0" of the history for the stored unique id, then fetches unread counts. The home
     * code screen is shown only after both replies arrive.
     */
    private fun callConferenceHistory() {
        if (!isInternetConnected()) {
            val string = resources.getString(R.string.no_internet)
            alertOk(string)
            return
        }

        Logs.p("callConferenceHistory :" + sessionManager.getUniqueID())
        viewModel.getConferenceHistory(sessionManager.getUniqueID()!!, "0").observe(this@HomeActivity) {
            Logs.p("getConferenceHistory : $it")
            getUnreadCount(it)

        }
    }

    /**
     * The home screen is loaded only when the unread-count reply has successCode "1". Any other
     * code leaves the current screen unchanged.
     */
    private fun getUnreadCount(conferenceHistoryModel: ConferenceHistoryModel){

        viewModel.getUnreadMessageCount(sessionManager.getUniqueID()!!).observe(this)
        {
            if(it.successCode=="1") {
                Log.d("unreadmessages",it.messageList.toString())
                loadIHaveACode(conferenceHistoryModel,it)
            }else {
                Log.d("successcode-0", it.successCode.toString())

            }
          }
    }
    /**
     * Confirms a six-digit code. The map sends the unique id as voipToken and the notification
     * token as pushToken. The reply's conference id goes to callConferenceHistoryNew, which
     * decides between the already-activated alert and the new-meeting screen.
     */
    private fun callActivationCode(otpCode: String) {
        if (!isInternetConnected()) {
            val string = resources.getString(R.string.no_internet)
            alertOk(string)
            return
        }

        if (sessionManager.getUniqueID() != "" && sessionManager.getNotificationToken() != "" ) {
            val map = HashMap<Any, Any>()
            map["voipToken"] = sessionManager.getUniqueID()!!
            map["uniqueCode"] = otpCode
            map["deviceType"] = resources.getString(R.string.device_type)
            map["pushToken"] = sessionManager.getNotificationToken()!!

            Logs.p("confirmActivationCode :map : $map")

            viewModel.confirmActivationCode(map).observe(this@HomeActivity) {

                Logs.p("confirmActivationCode : $it")

                // toString on a null conferenceId gives the text "null", which is then used as the
                // conference id.
                val conferenceId: String = it.conferenceId.toString()

                callConferenceHistoryNew(conferenceId, it)
            }

        } else {

            Logs.p("UniqueID || NotificationToken is null")
        }
    }



    /* reschedule conference call*/
    fun callRescheduleConference(conferenceId: String, conferenceInvitationId: String, date: String) {
        if (!isInternetConnected()) {
            val string = resources.getString(R.string.no_internet)
            alertOk(string)
            return
        }
        val map = HashMap<Any, Any>()
        map["voipToken"] = sessionManager.getUniqueID()!!
        map["conferenceId"] = conferenceId
        map["proposedDate"] = date
        map["conferenceInvitationId"] =conferenceInvitationId
        map["deviceType"] = resources.getString(R.string.device_type)
        map["pushToken"] = sessionManager.getNotificationToken()!!

        viewModel.rescheduleConference(map).observe(this@HomeActivity) {
            clearStack()
            loadConnectivityLogNoLoading()
        }
    }


    /* accept reschedule conference call*/
    fun callAcceptRescheduleConference(conferenceId: String) {
        if (!isInternetConnected()) {
            val string = resources.getString(R.string.no_internet)
            alertOk(string)
            return
        }
        val map = HashMap<Any, Any>()
        map["voipToken"] = sessionManager.getUniqueID()!!
        map["conferenceId"] = conferenceId


        viewModel.acceptRescheduleConference(map).observe(this@HomeActivity) {

            Logs.p("acceptRescheduleConference : $it")
            clearStack()
        }
    }

    /* occupied slots */
    fun callOccupiedSlots(conferenceId: String, startDate: String, endDate: String) {
        if (!isInternetConnected()) {
            val string = resources.getString(R.string.no_internet)
            alertOk(string)
            return
        }
        viewModel.getOccupiedSlot(conferenceId, startDate, endDate).observe(this@HomeActivity) {
            Logs.p("getOccupiedSlot : $it")
        }
    }


    /* call accept meetingRequest */
    private fun callAcceptInvitation(callConfirmActivationCodeModel: ConfirmActivationCodeModel) {
        if (!isInternetConnected()) {
            val string = resources.getString(R.string.no_internet)
            alertOk(string)
            return
        }

        Logs.p("callAcceptInvitation : $callConfirmActivationCodeModel")

        if (callConfirmActivationCodeModel.conferenceId != null && callConfirmActivationCodeModel.conferenceInvitationId != null) {
            val map = HashMap<Any, Any>()
            map["conferenceId"] = callConfirmActivationCodeModel.conferenceId!!
            map["isAccept"] = "1"
            map["voipToken"]=sessionManager.getUniqueID()!!
            map["conferenceInvitationId"]=callConfirmActivationCodeModel.conferenceInvitationId!!
            map["deviceType"] = resources.getString(R.string.device_type)
            map["pushToken"] = sessionManager.getNotificationToken()!!

            Logs.p("callAcceptInvitation :map : $map")

            viewModel.acceptMeetingRequest(map).observe(this@HomeActivity) {
                Logs.p("acceptMeetingRequest : $it")
                // Shows the all-set screen and then reports connectivity, so back presses from now
                // on go through clearStack.
                loadBackToHome(callConfirmActivationCodeModel)
                loadConnectivityLogNoLoading()
            }
        }

    }

    /**
     * Replaces the content without adding to the back stack, so the terms screen becomes the root.
     */
    private fun loadTermsCondition() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, TermsConditionFragment.newInstance()).commit()
    }

    /**
     * The home code screen also replaces without a back-stack entry, which is why popping the last
     * entry elsewhere reloads it through callConferenceHistory.
     */
    private fun loadIHaveACode(conferencehistoryModel: ConferenceHistoryModel,unreadmessagesmode:GetUnreadMessageCountModel) {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.flFragmentContainer,
                IHaveACodeFragment.newInstance(conferencehistoryModel,unreadmessagesmode)
            ).commit()
    }

    private fun loadEnterSixDigit() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, EnterSixDigitCodeFragment.newInstance())
            .addToBackStack("Six").commit()
    }

    private fun loadNewMeetingRequest(callMeetingInviteModel: ConfirmActivationCodeModel) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, NewMeetingRequestFragment.newInstance(callMeetingInviteModel))
            .addToBackStack("seven").commit()
    }

    /**
     * Not added to the back stack; the flag makes onBackPressed clear everything instead of
     * popping.
     */
    private fun loadBackToHome(callMeetingInviteModel: ConfirmActivationCodeModel) {
        isBackToHomeLoaded = true
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, AllSetFragment.newInstance(callMeetingInviteModel))
            .commit()
    }


    private fun loadCheckConnectionGO() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, CheckConnectionGOFragment.newInstance())
            .addToBackStack("Go").commit()
    }

    /**
     * First and last names are joined with one space for the conversation title.
     */
    fun loadConversation(conferenceId:String,first_name:String,last_name:String,companyName:String) {
          val name = "$first_name $last_name";
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, ConversationFragment.newInstance(conferenceId,name,companyName))
            .addToBackStack("Chat")
            .commit()
    }

    private fun loadCheckConnection() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, CheckConnectionFragment.newInstance())
            .addToBackStack("check").commit()
    }

    private fun loadAbout() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, AboutFragment.newInstance())
            .addToBackStack("about").commit()
    }


    fun loadReschedule(conferenceId: String,
                       conferenceInvitationId: String,
                       startDate: String,
                       endDate: String
    ) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, RescheduleFragment.newInstance(conferenceId,conferenceInvitationId,startDate,endDate))
            .addToBackStack("reshe")
            .commit()
    }












    /**
     * Load WebView
     * */
    private fun loadWebView(name: String, url: String) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, WebViewFragment.newInstance(url)).addToBackStack(name)
            .commit()
    }

    /**
     * Show Ham Toolbar
     * */
    fun showHamToolbar(title: String) {
        setToolbarTitleHam(title)
        binding.llToolBarHam.visibility = View.VISIBLE
        binding.llToolBarBack.visibility = View.GONE
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * Show Back Toolbar
     * */
    fun showBackToolbar(title: String) {
        setToolbarTitleBack(title)
        binding.llToolBarHam.visibility = View.GONE
        binding.llToolBarBack.visibility = View.VISIBLE
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * Show No Toolbar
     * */
    fun showNoToolbar() {
        binding.llToolBarHam.visibility = View.GONE
        binding.llToolBarBack.visibility = View.GONE
    }

    /**
     * Clear Stack
     * */
    fun clearStack() {
        val backstackCount = supportFragmentManager.backStackEntryCount
        if (backstackCount > 0) {
            for (i in 0 until backstackCount) {
                supportFragmentManager.popBackStackImmediate()
            }
        }

        if (supportFragmentManager.fragments != null && supportFragmentManager.fragments.size > 0) {
            val cnt = supportFragmentManager.fragments.size
            for (i in 0 until cnt) {
                val fragment: Fragment? = supportFragmentManager.fragments.get(i)
                if (fragment != null) {
                    supportFragmentManager.beginTransaction().remove(fragment).commit()
                }
            }
        }
        callConferenceHistory()
    }

    /**
     * onBackPressed
     * */
    override fun onBackPressed() {
        if (isBackToHomeLoaded) {
            clearStack()
        } else {
            if (supportFragmentManager.backStackEntryCount > 0) {
                if (supportFragmentManager.backStackEntryCount == 1) {
                    supportFragmentManager.popBackStack()
                    Log.d("inside", "else")
                    callConferenceHistory()
                } else {
                    supportFragmentManager.popBackStack()
                }
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Open OR Close Drawer
     * */
    private fun openCloseDrawer() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            binding.drawerLayout.openDrawer(GravityCompat.START)
        }

    }

    private fun setToolbarTitleHam(title: String) {
        binding.toolbarHam.title.text = title
    }

    private fun setToolbarTitleBack(title: String) {
        binding.toolbarBack.title.text = title
    }


    /**
     * Builds the client and a socket request that asks for the "json" subprotocol, then opens the
     * socket. Any exception is printed and leaves socket null, so onResume tries again.
     */
    private fun initClient() {
        Logs.p("initClient()")
        try {
            client = OkHttpClient.Builder().build()
            clientRequest =
                Request.Builder().url(ApiClient.SOCKET_URL).addHeader(
                    "Sec-WebSocket-Protocol",
                    "json"
                ).build()
            initSocket()
            client?.dispatcher?.executorService?.shutdown()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The listener wraps this activity, so socket events arrive in the on* overrides below. Those
     * callbacks run on OkHttp's socket thread, not the main thread.
     */
    private fun initSocket() {
        Logs.p("initSocket")
        socket = client?.newWebSocket(clientRequest!!, AppWebSocketListener(this))
    }


    /**
     * Closes the socket first and then cancels any calls still queued on the dispatcher.
     */
    private fun stopClient() {
        Logs.p("stopClient")
        stopSocket()
        client?.dispatcher?.cancelAll()
    }

    /**
     * Sends a normal close with code 1000, then cancels to drop the connection at once. Setting
     * socket to null lets onResume open a fresh one.
     */
    private fun stopSocket() {
        if (socket != null) {
            Logs.p("stopSocket")
            socket?.close(1000, null)
            socket?.cancel()
            socket = null
        } else {
            Logs.p("socket == null")
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        Logs.p("onFailure  : ${response}")
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        Logs.p("onClosing  : ${reason}")
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        Logs.p("onMessage  - text : " + bytes)
    }

    /**
     * Any text frame counts as proof that signaling works. Bad JSON or a missing "type" throws
     * inside messageReceived, and the exception is caught and printed here.
     */
    override fun onMessage(webSocket: WebSocket, text: String) {
        isSignalingConnected = true
        Logs.p("onMessage - text : $text")
        try {
            messageReceived(JSONObject(text))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        Logs.p("onMessage  - text : ${response}")
    }

    /**
     * On API 33 and up the permission set adds POST_NOTIFICATIONS and leaves out the storage
     * permissions; lower versions ask for storage instead. If all are granted, the call views are
     * set up now; otherwise onRequestPermissionsResult continues after the dialog.
     */
    private fun loadPermissionORInItCallView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this, Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                initVideoCallViews()
            } else {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR,
                        Manifest.permission.POST_NOTIFICATIONS
                    ), ALL_PERMISSIONS_CODE
                )
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this, Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                initVideoCallViews()
            } else {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR
                    ), ALL_PERMISSIONS_CODE
                )
            }
        }
    }

    /**
     * Starts on the speaker in communication mode and registers a receiver for wired headset
     * changes. The plug broadcast's "state" is 0 when unplugged and 1 when plugged; the -1 default
     * matches neither, so a missing extra changes nothing.
     */
    fun initAudioManager() {
        // Get an instance of the AudioManager
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager?.isSpeakerphoneOn = true
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION

        // Assign a broadcast receiver to receive the headset's unplugged/plugged event
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Plugging or unplugging a wired headset
                if (Intent.ACTION_HEADSET_PLUG == intent.action) {
                    val state = intent.getIntExtra("state", -1)
                    if (state == 0) {
                        setSpeakerOn()
                    }
                    if (state == 1) {
                        setHeadsetOn()
                    }

                }
            }
        }

        // Register the broadcast receiver to receive the headset's unplugged/plugged event
        val intentFilter = IntentFilter(Intent.ACTION_HEADSET_PLUG)
        this.registerReceiver(broadcastReceiver, intentFilter)
    }

    /**
     * Sets the first route to match what is connected now. Later changes come from the headset
     * receiver.
     */
    private fun checkHeadPhoneSetting() {
        if (isHeadphonesPlugged) {
            setHeadsetOn()
        } else {
            setSpeakerOn()
        }
    }

    /**
     * Only wired headphones or a wired headset count. Any other output device, such as Bluetooth,
     * leaves the route on the speaker.
     */
    private val isHeadphonesPlugged: Boolean
        private get() {
            val am = getSystemService(AUDIO_SERVICE) as AudioManager
            val audioDevices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            for (deviceInfo in audioDevices) {
                if (deviceInfo != null && deviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || (deviceInfo != null && deviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADSET)) {
                    return true
                }
            }
            return false
        }

    private fun setSpeakerOn() {
        audioManager?.isSpeakerphoneOn = true
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    private fun setHeadsetOn() {
        audioManager?.isSpeakerphoneOn = false
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    /**
     * Reload User List
     */
    private fun reloadUserList() {
        Logs.p("reloadUserList : ")
        if (!checkIfUserExist()) {
            Logs.p("sendUserNameToServer - " + sendUserNameToServer())
            sendMessage(sendUserNameToServer())
        } else {
            if (isPushCall) {
                Logs.p("isCallAccepted : $isCallAccepted")
                Logs.p("isCallInProgress : $isCallInProgress")
                isPushCall = false
                if (isCallAccepted && isCallInProgress) {
                    runOnUiThread {
                        initVideoCall()
                        sendMessage(acceptCallRequest())
                        showCallConnectingView()
                        setUICallInComing() // set UI
                    }
                } else {
                    runOnUiThread {
                        stopCameraToCapture()
                        incomingCallNotificationReject(false)
                    }
                }
            } else {
                Logs.p("Signaling call")
            }
        }
    }

    /**
     * Messages
     * */
    private fun messageReceived(data: JSONObject) {
        when (data.getString("type")) {
            "id" -> {
                USER_ID = data.getLong("id")
            }

            "userlist" -> {
                Logs.p("userlist : #data")
                userListArray = data.getJSONArray("users")
                reloadUserList()
            }

            "video-offer" -> {
                runOnUiThread {
                    onOfferReceived(data)
                }
            }

            "video-answer" -> {
            }

            "camera-front" -> {
                // Both camera messages call switchCamera, which toggles to the other camera
                // without checking which one is active.
                switchCamera()
            }

            "camera-rear" -> {
                switchCamera()
            }

            "flash-on" -> {
                // From API 28 the Camera2 flash and zoom methods are used, which cast the capturer
                // to FlashlightCamera2Capturer; below that, the Camera1 versions cast it to
                // FlashlightCameraCapturer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Logs.p("version - 10 - " + Build.VERSION.SDK_INT)
                    switchFlash10(true)
                } else {
                    switchFlash(true)
                }
            }

            "flash-off" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Logs.p("version - 10 - " + Build.VERSION.SDK_INT)
                    switchFlash10(false)
                } else {
                    switchFlash(false)
                }
            }

            "zoom-in" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Logs.p("version - 10 - " + Build.VERSION.SDK_INT)
                    zoomIn10()
                } else {
                    callZoomIn()
                }
            }

            "zoom-out" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Logs.p("version - 10 - " + Build.VERSION.SDK_INT)
                    zoomOut10()
                } else {
                    callZoomOut()
                }
            }

            "capture-photo" -> {
                // While measuring, the camera belongs to the AR scene, so the photo is taken from
                // the next frame in updateFrame. Otherwise the local view is copied with
                // PixelCopy.
                if (isMeasurementStart) {
                    isPhotoCaptureRequest = true
                } else {
                    takePhoto()
                }

            }

            "hang-up" -> {
                runOnUiThread {
                    messageReceivedEndCall(this)
                }
            }

            "new-ice-candidate" -> {
                // Only buffers the candidate; it is added to the peer in the delayed step of
                // onOfferReceived.
                onIceCandidateReceivedRemote(data)
            }

            "measurement-start" -> {
                runOnUiThread { showMeasurementView() }
            }

            "measurement-end" -> {
                runOnUiThread { hideMeasurementView() }
            }

            "measurement-undo" -> {
                runOnUiThread {
                    messageReceivedUndo(this)
                }
            }

            "measurement-clear" -> {
                runOnUiThread {
                    messageReceivedClear(this)
                }
            }

            "start-point" -> {
                Logs.p("start-point")
                runOnUiThread {
                    messageReceivedStartPoint(this)
                }
            }

            "end-point" -> {
                Logs.p("end-point")
                runOnUiThread {
                    messageReceivedEndPoint(this)
                }
            }

            "conference-instance" -> {
                // Stores the conference details that later photo uploads send as form fields.
                Log.e("instanceData", data.toString())
                conferenceInstanceObj = data.getJSONObject("conferenceinstanceObject")
            }

            "admin-call-request" -> {
                // Takes the caller's name and display fields from the message, then shows the
                // incoming screen and starts the ringtone on the main thread.
                Logs.p("admin-call-request")
                clientUserName = data.getString("name")
                CALLER_NAME = data.getJSONObject("customdata").getString("callerName")
                COMPANY_NAME = data.getJSONObject("customdata").getString("companyName")
                runOnUiThread {
                    messageReceivedIncoming(this)
                }
            }

            else -> {
                Logs.p("messageReceived : else")
            }
        }
    }




    /**
     * 1600 x 1200 is the capture size used once CustomVideoCapturer takes over from the camera in
     * callArSceneView.
     */
    val captureWidth = 1600
    val captureHeight = 1200











    /**
     * The static helpers take the activity explicitly and work on its private fields and methods.
     */
    companion object {

        /**
         * Plays the looping raw resource named "test" as the ring sound after showing the incoming
         * screen.
         */
        private fun messageReceivedIncoming(activity: HomeActivity) {
            activity.incomingCall()
            activity.playAudio(activity, "test")
        }

        /**
         * The remote side has already hung up, so no hang-up is sent back. The camera is reset,
         * the call UI is hidden, any measurement is removed and the screen returns to history or
         * terms.
         */
        private fun messageReceivedEndCall(activity: HomeActivity) {

            activity.isCallInProgress = false
            activity.resetCameraToFrontAndZoom()
            activity.showRemoveCallView()
            activity.hangUpMeasurement()

            if (activity.sessionManager.isAcceptedTermCondition()) {
                activity.callConferenceHistory()
            } else {
                // show terms and condition screen
                activity.loadTermsCondition()
            }

        }

        private fun messageReceivedStartPoint(activity: HomeActivity) {
            activity.fragment?.measureStartPoint()
        }

        private fun messageReceivedEndPoint(activity: HomeActivity) {
            activity.fragment?.measureEndPoint()
        }

        private fun messageReceivedClear(activity: HomeActivity) {
            activity.fragment?.measureClear()
        }

        private fun messageReceivedUndo(activity: HomeActivity) {
            activity.fragment?.measureUndo()
        }

    }







    /**
     * Copies the current pixels of the local SurfaceView into a bitmap of the view's size. The
     * copy result is delivered on the main looper, and the helper thread is quit afterwards. On
     * success the image is scaled to at most 640, saved as a JPEG in the cache and uploaded.
     * Exceptions thrown while setting up the request, such as a null view or a zero size, are only
     * logged.
     */
    private fun takePhoto() {
        try {
            Log.e("TakePhoto", "takePhoto request")



            val dstBitmap =  Bitmap.createBitmap(localVideoView!!.width, localVideoView!!.height,
                Bitmap.Config.ARGB_8888)
            val handlerThread = HandlerThread("PixelCopier")
            handlerThread.start()
            PixelCopy.request(localVideoView!!, dstBitmap, { copyResult ->
                if (copyResult == PixelCopy.SUCCESS) {

                    Log.e("HomeActivity1", dstBitmap.toString())

                    val resizedBitmap = resizeImage(dstBitmap, 640.0f)

                    if (resizedBitmap != null) {
                        val file = bitmapToFile(resizedBitmap, "CASCO_${System.currentTimeMillis()}" + ".jpg")
                        if(file != null){
                            uploadImageIntoServer(file!!)
                        }

                        Log.e("TakePhoto", file!!.absolutePath)
                    }


                } else {
                    Toast.makeText(
                        this,
                        "Failed to copyPixels: $copyResult", Toast.LENGTH_LONG
                    ).show()
                }

                handlerThread.quitSafely()
            }, Handler(
                Looper.getMainLooper()))

        } catch (e: Exception) {
            Log.e("TakePhoto", "takePhoto exception")
        }

    }

    /**
     * Returns the input unchanged when its height is at most 640. Otherwise both sides are scaled
     * by the smaller ratio so the longer side ends at maxImageSize. For example, 1280 x 960 gives
     * min(0.5, 0.667) = 0.5 and becomes 640 x 480. A 1000 x 600 image is returned as is, because
     * only the height is checked.
     */
    fun resizeImage(realImage: Bitmap, maxImageSize: Float): Bitmap? {

        if(realImage.height <= 640) {
            return realImage
        }

        val ratio = min(
            maxImageSize / realImage.width,
            maxImageSize / realImage.height
        )
        val width = (ratio * realImage.width).roundToInt()
        val height = (ratio * realImage.height).roundToInt()
        return Bitmap.createScaledBitmap(
            realImage, width, height,
            false
        )
    }

    /**
     * Writes a full-quality JPEG to the cache directory under the given name. If anything fails,
     * the catch returns whatever file holds: null if the File was never built, otherwise a file
     * that may be empty or incomplete.
     */
    fun bitmapToFile(bitmap: Bitmap, fileNameToSave: String): File? { // File name like "image.jpg"
        //create a file to write bitmap data
        var file: File? = null
        return try {
            file =
                File(cacheDirectoryPath + File.separator + fileNameToSave)
            file.createNewFile()

            //Convert bitmap to byte array
            val bos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            val bitmapdata = bos.toByteArray()

            //write the bytes in file
            val fos = FileOutputStream(file)
            fos.write(bitmapdata)
            fos.flush()
            fos.close()
            file
        } catch (e: Exception) {
            e.printStackTrace()
            file
        }
    }

    /**
     * Uploads the photo as a multipart request along with seven text fields taken from the
     * conference-instance data. Each getString throws JSONException if its key is missing. The
     * reply is only logged.
     */
    fun uploadImageIntoServer(imageFile: File) {

        Log.e("TakePhoto", "uploadImageIntoServer")

        val conferenceId = conferenceInstanceObj.getString("conferenceId")
        val conferenceInstanceId = conferenceInstanceObj.getString("conferenceInstanceId")
        val claimNumber = conferenceInstanceObj.getString("claimNumber")
        val userId = conferenceInstanceObj.getString("userId")
        val storageTypeId = conferenceInstanceObj.getString("storageTypeId")
        val odooCustomerId = conferenceInstanceObj.getString("odooCustomerId")
        val odooTicketId = conferenceInstanceObj.getString("odooTicketId")


        val bodyConferenceId = conferenceId.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val bodyConferenceInstanceId = conferenceInstanceId.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val bodyClaimNumber = claimNumber.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val bodyUserId = userId.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val bodyStorageTypeId = storageTypeId.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val bodyOdooCustomerId = odooCustomerId.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val bodyOdooTicketId = odooTicketId.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val typeImage = "image/jpeg".toRequestBody("multipart/form-data".toMediaTypeOrNull())

        val reqFile: RequestBody = imageFile.asRequestBody("image/*".toMediaTypeOrNull())
        val body: MultipartBody.Part = MultipartBody.Part.createFormData("image", imageFile.name, reqFile)

        val uploadImageAPI: RequestInterface = ApiClient.getClientNew().create(RequestInterface::class.java)
        val call: Call<ResponseBody>? = uploadImageAPI.uploadFile(
            bodyClaimNumber,
            bodyOdooTicketId,
            bodyOdooCustomerId,
            bodyStorageTypeId,
            bodyUserId,
            bodyConferenceId,
            bodyConferenceInstanceId,
            body,
            typeImage)
        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                Log.e("TakePhoto", "uploadImageIntoServer response: ${response.code()}")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("TakePhoto", "uploadImageIntoServer failure: ${t.message}")
            }
        })
    }

    /**
     * Registration message of type "username". It carries the current time in milliseconds and the
     * server-assigned id once known.
     */
    private fun sendUserNameToServer(): String {
        val jsonMap = JSONObject()
        try {
            jsonMap.put("name", USER_NAME)
            jsonMap.put("date", System.currentTimeMillis())
            jsonMap.put("id", USER_ID)
            jsonMap.put("type", "username")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonMap.toString()
    }

    /**
     * Each of the three call views shows layoutCallMain, hides the drawer layout and leaves
     * exactly one of the incoming, connecting or received layouts visible.
     */
    private fun showCallInComingView() {
        binding.layoutCallMain.visibility = View.VISIBLE
        binding.drawerLayout.visibility = View.GONE
        binding.layoutCallIncoming.visibility = View.VISIBLE
        binding.layoutCallConnecting.visibility = View.GONE
        binding.layoutCallReceived.visibility = View.GONE
    }

    private fun showCallConnectingView() {
        binding.layoutCallMain.visibility = View.VISIBLE
        binding.drawerLayout.visibility = View.GONE
        binding.layoutCallIncoming.visibility = View.GONE
        binding.layoutCallConnecting.visibility = View.VISIBLE
        binding.layoutCallReceived.visibility = View.GONE
    }

    private fun showCallReceivedView() {
        binding.layoutCallMain.visibility = View.VISIBLE
        binding.drawerLayout.visibility = View.GONE
        binding.layoutCallIncoming.visibility = View.GONE
        binding.layoutCallConnecting.visibility = View.GONE
        binding.layoutCallReceived.visibility = View.VISIBLE
    }



    /**
     * Called for AR frames while a photo is pending. During measurement the bitmap is saved and
     * uploaded once, then the frame is still passed to the video source and released.
     * bitmapToFile's result is read with !!, so a null file throws here.
     */
    fun updateFrame(videoFrame: VideoFrame, bitmap: Bitmap) {



        if(isPhotoCaptureRequest && isMeasurementStart) {
            isPhotoCaptureRequest = false
            val file = bitmapToFile(bitmap, "CASCO_${System.currentTimeMillis()}" + ".jpg")!!
            uploadImageIntoServer(file)
        }

        videoSource?.capturerObserver?.onFrameCaptured(videoFrame)


        videoFrame.release()
    }

    /**
     * Hands the camera to the AR measurement fragment. The fragment gets a new
     * SurfaceTextureHelper and a listener that forwards its frames into the call's video source.
     * The camera capture is then stopped and remote video is paused while the measurement frame
     * covers the screen.
     */
    private fun showMeasurementView() {


        Logs.p("showMeasurementView")

        isMeasurementStart = true

        remoteVideoView?.setZOrderMediaOverlay(false)

        fragment = MeasurementFragment.newInstance("", "")

        fragment?.setSurfaceTextureHelper(getSurfaceTextureHelper())
        fragment?.setListener(object : MeasurementFragment.VideoFrameListener {


            // Counts the frames forwarded by this listener only. It starts at 0 for each new
            // measurement session.
            var frameCount = 0

            override fun videoFrame(videoFrame: VideoFrame) {
                // A photo asked for while measuring is taken from this frame; updateFrame also
                // hands the frame to the call.
                val buffer = videoFrame.buffer
                // A pending photo request consumes this frame through updateFrame, which also
                // forwards and releases it, so the code below is skipped.
                if (isPhotoCaptureRequest && buffer is VideoFrame.BitmapBuffer) return updateFrame(videoFrame, buffer.bitmap)

                // Hands the frame to the call on a new single-thread executor and then releases
                // it. The first frame goes at once; later frames are posted to the main thread 10
                // ms later before being handed off.
                val cap = Runnable {
                    videoSource?.capturerObserver?.onFrameCaptured(videoFrame)
                    videoFrame.release()
                }

                // Frames are forwarded only while some capturer is set, so a call without a camera
                // sends no AR frames.
                if(videoCapturerAndroid != null) {
                    if(frameCount == 0) {
                        Logs.p("Start startCapture")
                        Executors.newSingleThreadExecutor().execute(cap)
                    } else {
                        Logs.p("Start startCapture only frame")
                        Handler(Looper.getMainLooper()).postDelayed({
                            Executors.newSingleThreadExecutor().execute(cap)
                        }, 10)
                    }
                    frameCount ++
                }
            }

            override fun onArFragment(arSceneView: ArSceneView) {
                Logs.p("load ArSceneView")
            }

        })

        supportFragmentManager.beginTransaction().replace(R.id.layoutMeasurementFrame, fragment!!)
            .commit()

        stopCameraToCapture()
        pauseRemoteStreamRender()


        binding.drawerLayout.visibility = View.GONE
        binding.layoutMeasurementFrame.visibility = View.VISIBLE
    }





    /**
     * Runs only if a capturer already exists. It swaps in a CustomVideoCapturer bound to the
     * fragment's AR scene view and starts it at 1600 x 1200 and 30 fps. The camera capturer was
     * already stopped in showMeasurementView.
     */
    fun callArSceneView() {
        Logs.p("arSceneView called")
        if(videoCapturerAndroid != null) {
            videoCapturerAndroid = null

            val customVideoCapturer = CustomVideoCapturer(fragment?.arSceneViewObj, 20)
            videoCapturerAndroid = customVideoCapturer
            customVideoCapturer.startCapture(captureWidth, captureHeight, 30)
        }
    }


    /**
     * Used when the call ends. It stops capture and removes the fragment only while it is visible,
     * so a second call does nothing.
     */
    private fun hangUpMeasurement() {


        if(fragment?.isVisible == true) {
            fragment?.stopCapture()
            supportFragmentManager.beginTransaction().remove(fragment!!).commit()
            binding.layoutMeasurementFrame.visibility = View.GONE
        }


    }



    /**
     * Undoes showMeasurementView: restores the remote view's z-order, stops AR capture, restarts
     * whichever capturer is set, removes the fragment and resumes remote video. The fragment is
     * read with !!, so this requires a prior "measurement-start".
     */
    private fun hideMeasurementView() {
        Logs.p("hideMeasurementView")
        isMeasurementStart = false
        remoteVideoView?.setZOrderMediaOverlay(true)
        fragment?.stopCapture()
        if (videoCapturerAndroid != null) {
            Logs.p("videoCapturerAndroid is start")
            // The capturer is restarted with the same 640 x 480 size and 30 fps as in initVideoCall.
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

    /**
     * Hides every call layout at once and shows the normal drawer UI again.
     */
    private fun showRemoveCallView() {
        binding.layoutCallMain.visibility = View.GONE
        binding.drawerLayout.visibility = View.VISIBLE
    }

    /**
     * Builds the peer with the TURN servers from getIceServers, continual candidate gathering and
     * Unified Plan. It then opens the front camera if possible, creates local audio and video
     * tracks, shows local video and adds both tracks to the peer. The observer's callbacks run off
     * the main thread, so view changes inside them are posted.
     */
    private fun initVideoCall() {
        Logs.p("initVideoCall()")

        val rtcConfiguration = RTCConfiguration(peerIceServers)
        rtcConfiguration.continualGatheringPolicy =
            PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY

        rtcConfiguration.sdpSemantics = SdpSemantics.UNIFIED_PLAN
        rtcConfiguration.iceTransportsType = IceTransportsType.ALL
        rtcConfiguration.networkPreference = AdapterType.UNKNOWN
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
                // CONNECTED switches to the in-call view and starts the duration clock.
                // DISCONNECTED ends the call locally and sends hang-up. Every other state is only
                // logged.
                override fun onIceConnectionChange(iceConnectionState: IceConnectionState) {
                    if (iceConnectionState == IceConnectionState.NEW) {
                        Logs.p("onIceConnectionChange : NEW")
                    } else if (iceConnectionState == IceConnectionState.CHECKING) {
                        Logs.p("onIceConnectionChange : CHECKING")
                    } else if (iceConnectionState == IceConnectionState.CONNECTED) {
                        Logs.p("onIceConnectionChange : CONNECTED")
                        runOnUiThread(kotlinx.coroutines.Runnable {
                            showCallReceivedView()
                            setUICallInComing()
                            startTimer()
                        })
                    } else if (iceConnectionState == IceConnectionState.DISCONNECTED) {
                        Logs.p("onIceConnectionChange : DISCONNECTED")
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

                // Keeps the stream for pausing around measurement and attaches its video to the
                // remote renderer.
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

        // Uses the Camera2-based enumerator when the device supports it and the Camera1 one
        // otherwise. Either way createCameraCapturer prefers a front-facing camera.
        if (Camera2Enumerator.isSupported(this)) {
            videoCapturerAndroid = createCameraCapturer(Cam2Enum(this))
        } else {
            videoCapturerAndroid = createCameraCapturer(Cam1Enum(true))
        }

        val audioConstraints = MediaConstraints()
        if (videoCapturerAndroid != null) {
            // The capture thread's texture helper shares the root EGL context. The capturer feeds
            // frames straight into the video source's observer.
            surfaceTextureHelper = create("CaptureThread", getRootEglBase().eglBaseContext)
            videoSource = videoCapturerAndroid?.let { getPeerConnectionFactory().createVideoSource(it.isScreencast) }
            videoCapturerAndroid?.initialize(
                surfaceTextureHelper,
                this@HomeActivity, videoSource?.capturerObserver
            )
        }
        // The track is created even if no camera was found, in which case videoSource is still
        // null. The ids "100" and "101" name the local video and audio tracks.
        localVideoTrack = getPeerConnectionFactory().createVideoTrack("100", videoSource)
        audioSource = getPeerConnectionFactory().createAudioSource(audioConstraints)
        localAudioTrack = getPeerConnectionFactory().createAudioTrack("101", audioSource)
        if (videoCapturerAndroid != null) {
            Logs.t(this, "Start")
            videoCapturerAndroid?.startCapture(videoWidth, videoHeight, 30)
        }

        localVideoView?.visibility = View.VISIBLE
        try {
            // If attaching the local renderer fails, the local preview is hidden and the call
            // continues.
            localVideoTrack?.addSink(localVideoView)
        } catch (e: Exception){
            Logs.p("VideoTrackIssue : "+e.message)
            localVideoView?.visibility = View.GONE
        }
        localVideoView?.setMirror(false)
        remoteVideoView?.setMirror(false)
        gotUserMedia = true
        addStreamToLocalPeer()
        Logs.p("initVideoCall()-Complete")
    }

    /**
     * Builds a new helper on every call, bound to the shared EGL context. The measurement fragment
     * gets its own helper this way.
     */
    fun getSurfaceTextureHelper(): SurfaceTextureHelper {
        return  create("CaptureThread", getRootEglBase().eglBaseContext)

    }

    /**
     * Only stops frames and keeps the capturer, so startCapture can resume it later, for example
     * in hideMeasurementView. Exceptions are printed.
     */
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

    /**
     * Renderers have to be initialised with the shared EGL context before any track is attached to
     * them. A failure is printed and leaves them unusable.
     */
    private fun initVideos() {
        Logs.p("initVideos()")
        try {
            localVideoView?.init(getRootEglBase().eglBaseContext, null)
            remoteVideoView?.init(getRootEglBase().eglBaseContext, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Public accessor so other classes can share the same EGL context.
     */
    fun getRootEglBaseLocal(): EglBase {
        return getRootEglBase()
    }

    private fun getRootEglBase(): EglBase {
        return rootEglBaseDelegate.value
    }

    /**
     * Appends one TURN server with a username and password. Builder exceptions are printed and
     * leave the list unchanged.
     */
    private fun getIceServers() {
        Logs.p("getIceServers()")
        try {
            val url: MutableList<String> = ArrayList()
            url.add("turn:turn.example:3478")
            val iceServer = PeerConnection.IceServer.builder(url)
                .setUsername("TURN_USERNAME")
                .setPassword("TURN_PASSWORD")
                .createIceServer()
            peerIceServers.add(iceServer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun getPeerConnectionFactory(): PeerConnectionFactory {
        return peerConnectionFactoryDelegate.value
    }

    /**
     * Makes two passes over the camera names: front-facing cameras first, then the rest, returning
     * the first capturer that opens. For example, with ["0" rear, "1" front], "1" is used, and "0"
     * is tried only if "1" returns null. It returns null when nothing opens.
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

    /**
     * Both tracks are added under the single stream id "stream", so the remote side receives them
     * as one stream. Errors are printed.
     */
    private fun addStreamToLocalPeer() {
        Logs.p("daddStreamToLocalPeeroCall")
        try {
            val streamId: MutableList<String> = ArrayList()
            streamId.add("stream")
            localPeer?.addTrack(localAudioTrack, streamId)
            localPeer?.addTrack(localVideoTrack, streamId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Records the sender as the reply target. Without a peer (the call was not accepted) the offer
     * is dropped. Otherwise the remote description is set and an answer is created at once.
     * Candidates buffered so far are added three seconds later.
     */
    private fun onOfferReceived(data: JSONObject) {

        Logs.p("onOfferReceived " + data)
        runOnUiThread {
            try {

                clientUserName = data.getString("name")
                if (localPeer == null) {
                    Logs.p("localPeer is null - onOfferReceived")
                    return@runOnUiThread
                }
                val sdp = SessionDescription(
                    SessionDescription.Type.OFFER,
                    data.getJSONObject("sdp").getString("sdp")
                )
                localPeer!!.setRemoteDescription(CustomSdpObserver("localSetRemote"), sdp)
                doAnswer()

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

    /**
     * Asks to receive both audio and video. When the answer is created it is set as the local
     * description, with LocalDescriptionObserver receiving this activity and the answer. Failures
     * are only logged.
     */
    private fun doAnswer() {
        Logs.p("doAnswer")
        if (localPeer == null) {
            Logs.p("doAnswer - local peer = null")
            return
        }
        val sdpMediaConstraints = MediaConstraints()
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











    fun isInternetConnected(): Boolean = isInternetConnected
    fun isSignalingConnected(): Boolean = isSignalingConnected

    /**
     * Sends the local answer SDP as a "video-answer" addressed to clientUserName. It also reports
     * whether this device supports AR in "arkitsupported".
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
            jobj.put("arkitsupported", isArSupported())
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
     * Sends each local candidate to clientUserName. The SDP string goes as "candidate" together
     * with its m-line index and mid.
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
     * Expects at least one video track: the index is read before the try. Attaching the renderer
     * is posted to the main thread.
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
     * Disabling the first remote video track stops remote frames while the AR view is in front.
     * resumeRemoteStreamRender turns it back on.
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

    private fun incomingCallNotificationAccept() {
        showCallInComingView()
        setUICallInComing()
        sendMessage(acceptCallRequest())
        showCallConnectingView()
    }

    /**
     * A true argument sends hang-up for a call in progress; false sends a rejection of the
     * incoming call. Both then reset the camera, clear the call flag, hide the call UI and return
     * to history or terms.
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
     * Same local cleanup as a rejection, but nothing is sent over the socket.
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

    /**
     * Hides the keyboard and shows the incoming screen. If the screen is still waiting 40 s later,
     * the ring stops and the call times out. Accepting or rejecting clears isIncomingVisible
     * first, so the delayed check then does nothing.
     */
    private fun incomingCall() {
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

    /**
     * The incoming screen shows the company name in the status line; the connecting and in-call
     * screens show only the caller name.
     */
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
     * Does nothing while the socket is null. OkHttp's send result, false once the socket is
     * closing, is not checked.
     */
    fun sendMessage(message: String) {
        Logs.p("sendMessage : $message")
        socket?.send(message)
    }

    /**
     * Builds the measurement acknowledgments sent back to clientUserName. This one and the three
     * after it differ only in "type".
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
     * Call replies are marked with "channel-type" signaling; the measurement and flash
     * acknowledgments do not carry it.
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
     * Candidates that arrive before the call is accepted are ignored. Otherwise they are built
     * from sdpMid, sdpMLineIndex and candidate and buffered; a malformed object is printed and
     * skipped.
     */
    private fun onIceCandidateReceivedRemote(data: JSONObject) {
        Logs.p("onIceCandidateReceived")
        if (localPeer == null) {
            Logs.p("Local peer is null")
            return
        }
        try {
            listCandidate.add(IceCandidate(data.getJSONObject("candidate").getString("sdpMid"), data.getJSONObject("candidate").getInt("sdpMLineIndex"), data.getJSONObject("candidate").getString("candidate")))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * First re-runs the permission check when PermissionCheckManager reports all four checks true.
     * It then counts denials for the shared request code and sets up the call views when none were
     * denied. An empty result array or another request code also leaves the count at 0.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Logs.p("onRequestPermissionsResult : ")
        if (PermissionCheckManager.rationalCamera(this) && PermissionCheckManager.rationalMic(this)
                && PermissionCheckManager.readExternalStorage(this)
                && PermissionCheckManager.writeExternalStorage(this)) {
            loadPermissionORInItCallView()
        }

        var deniedCount = 0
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
     * Copies the user list into strings and searches for USER_NAME. Before any "userlist" message
     * the array is null and the answer is false.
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

    /**
     * Shows a single-button alert with the app icon, which closes when tapped.
     */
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

    /**
     * Pairs with onStop: the caller-details receiver is active only while the activity is started.
     * Since onResume follows onStart, a socket closed by onStop is reopened on return.
     */
    override fun onStart() {
        super.onStart()
        Logs.p("onStart")
        LocalBroadcastManager.getInstance(this).registerReceiver((messageReceiver),
                IntentFilter("MyData")
        )
    }

    override fun onStop() {
        super.onStop()
        Logs.p("onStop")
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
        stopClient()
    }

    override fun onResume() {
        super.onResume()
        Logs.p("onResume")
        if (socket == null) {
            initClient()
        }
    }

    /**
     * Each single-permission ask uses the shared code, so granting it alone leaves zero denials
     * and triggers initVideoCallViews.
     */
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
     * Wraps the status list for the connectivity API. Here VoipToken is the stored unique id, and
     * the JSON array is turned into a list by JsonHelper.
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
     * Five entries in fixed order: internet, microphone permission, VoipToken (always true),
     * camera permission and signaling state.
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



    private fun checkConnectivityLog(): JSONObject {
        val arr = JSONArray()
        //InternetConnection
        val jsoInternetConnection = JSONObject()
        jsoInternetConnection.put("Name", "InternetConnection")
        val isInternet = isInternetConnected()
        jsoInternetConnection.put("Status", isInternet)

        //Microphone
        val micPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.RECORD_AUDIO
        )
        val jsoMicrophone = JSONObject()
        jsoMicrophone.put("Name", "Microphone")
        jsoMicrophone.put("Status", micPermission == PackageManager.PERMISSION_GRANTED)

        //VoipToken
        val jsoVoipToken = JSONObject()
        jsoVoipToken.put("Name", "VoipToken")
        jsoVoipToken.put("Status", true)

        //Camera
        val jsoCamera = JSONObject()
        jsoCamera.put("Name", "Camera")
        val cameraPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        jsoCamera.put("Status", cameraPermission == PackageManager.PERMISSION_GRANTED)

        //SignalingConnection
        val jsoSignalingConnection = JSONObject()
        jsoSignalingConnection.put("Name", "SignalingConnection")
        jsoSignalingConnection.put("Status", isInternetConnected())

        //add to array
        arr.put(jsoInternetConnection)
        arr.put(jsoMicrophone)
        arr.put(jsoVoipToken)
        arr.put(jsoCamera)
        arr.put(jsoSignalingConnection)

        val json = JSONObject()

        json.put("VoipToken", sessionManager.getNotificationToken()!!)
        json.put("ConnectivityLogList", arr)

        Logs.p("Connction Json : $json")

        val size = arr.length()
        val hashMap = HashMap<String, String>()

        for (i in 0 until size) {
            val name = arr.getJSONObject(i).getString("Name")
            val status = arr.getJSONObject(i).getString("Status")

            hashMap[name] = status
        }

        val json2 = HashMap<String, Any?>()
        json2["VoipToken"] = sessionManager.getNotificationToken()!!
        json2["ConnectivityLogList"] = hashMap

        Logs.p("Connction Json : $json2")

        return json
    }




    /**
     * Setting the base to the current elapsed time makes the chronometer start at zero.
     * getCurrentBaseTime exposes that base so others can work out the call length.
     */
    private fun startTimer() {
        binding.tvCallDuration.base = SystemClock.elapsedRealtime()
        binding.tvCallDuration.start()
    }

    fun getCurrentBaseTime(): Long {
        return binding.tvCallDuration.base
    }

    private fun removeTimer() {
        binding.tvCallDuration.stop()
    }

    /**
     * Toggles to the other camera. With a null handler, no result is reported back.
     */
    private fun switchCamera() {
        Logs.p("Switch camera")
        if (videoCapturerAndroid is CameraVideoCapturer) {
            val cameraVideoCapturer = videoCapturerAndroid as CameraVideoCapturer
            cameraVideoCapturer.switchCamera(null)
        }
    }

    /**
     * Returns false when there is no camera, no current flash mode, no supported modes, or only
     * "off". For example, ["off"] gives false and ["off", "torch"] gives true.
     */
    private fun hasFlash(mCamera: Camera?): Boolean {
        if (mCamera == null) {
            return false
        }
        val params = mCamera.getParameters()
        if (params.getFlashMode() == null) {
            return false
        }
        val supportedFlashModes = params.getSupportedFlashModes()
        return if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size == 1 && supportedFlashModes.get(
                0
            ) == Camera.Parameters.FLASH_MODE_OFF
        ) {
            false
        } else true
    }

    /**
     * Camera1 path. The capturer is cast to FlashlightCameraCapturer, and the light is switched
     * and acknowledged only when the camera reports a usable flash.
     */
    private fun switchFlash(setTorch: Boolean) {
        Logs.t(this, "switchFlash")
        Logs.p("switchFlash")
        if (videoCapturerAndroid is CameraVideoCapturer) {
            val cameraVideoCapturer = videoCapturerAndroid as FlashlightCameraCapturer
            if (setTorch) {
                if (hasFlash(cameraVideoCapturer.camera)) {
                    cameraVideoCapturer.turnOnFlashlight()
                    sendMessage(flashOnRequest())
                }
            } else {
                if (hasFlash(cameraVideoCapturer.camera)) {
                    cameraVideoCapturer.turnOffFlashlight()
                    sendMessage(flashOffRequest())
                }
            }
        }
    }

    /**
     * Camera2 path. The flash is switched and acknowledged without a hasFlash check.
     */
    private fun switchFlash10(setTorch: Boolean) {
        Logs.p("switchFlash")
        Logs.t(this, "switchFlash10")

        if (videoCapturerAndroid is CameraVideoCapturer) {
            val cameraVideoCapturer = videoCapturerAndroid as FlashlightCamera2Capturer
            Logs.p("camera id : " + cameraVideoCapturer.cameraId)

            if (setTorch) {
                cameraVideoCapturer.turnOnFlashLight()
                sendMessage(flashOnRequest())
            } else {
                cameraVideoCapturer.turnOffFlashLight()
                sendMessage(flashOffRequest())
            }
            Logs.t(this, "Camera does not support Camera2 api")
        }
    }

    /**
     * From API 28, when the capturer's camera id is "0", the torch is turned off and the camera
     * toggled. A failed cast or missing id is caught and logged.
     */
    private fun resetCameraToFrontAndZoom() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (videoCapturerAndroid is CameraVideoCapturer) {
                try {
                    //switch to front camera
                    val cameraVideoCapturer = videoCapturerAndroid as FlashlightCamera2Capturer
                    if (cameraVideoCapturer.cameraId == "0") {
                        cameraVideoCapturer.turnOffFlashLight()
                        switchCamera()
                    }
                } catch (e: Exception) {
                    Logs.p("Camera id is null")
                }
            }
        }
    }

    private fun flashOnRequest(): String {
        val jsonObject = JSONObject()

        try {
            jsonObject.put("name", USER_NAME)
            jsonObject.put("target", clientUserName)
            jsonObject.put("type", "ack-flash-on")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return jsonObject.toString()
    }

    private fun flashOffRequest(): String {
        val jsonObject = JSONObject()

        try {
            jsonObject.put("name", USER_NAME)
            jsonObject.put("target", clientUserName)
            jsonObject.put("type", "ack-flash-off")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return jsonObject.toString()
    }

    /**
     * The zoom step size and limits for Camera2 sit inside FlashlightCamera2Capturer.
     */
    private fun zoomIn10() {
        Logs.p("zoomIn10")
        Logs.t(this, "zoomIn10")

        if (videoCapturerAndroid is CameraVideoCapturer) {
            val cameraVideoCapturer = videoCapturerAndroid as FlashlightCamera2Capturer
            cameraVideoCapturer.zoomIn()
        }
    }

    private fun zoomOut10() {
        Logs.p("zoomOut10")
        Logs.t(this, "zoomOut10")

        if (videoCapturerAndroid is CameraVideoCapturer) {
            val cameraVideoCapturer = videoCapturerAndroid as FlashlightCamera2Capturer
            cameraVideoCapturer.zoomOut()
        }

    }

    /**
     * Raises the Camera1 zoom by 10 and caps it at the maximum. For example, current 25 with max
     * 30 gives 30; at 30 nothing changes.
     */
    private fun callZoomIn() {
        Logs.t(this, "callZoomIn")

        Logs.p("Switch camera")
        if (videoCapturerAndroid is CameraVideoCapturer) {
            val cameraVideoCapturer = videoCapturerAndroid as FlashlightCameraCapturer

            val mCamera = cameraVideoCapturer.camera
            val mParameters = mCamera.getParameters()
            val countZoomstep: Int = 10
            val mMax = mParameters.getMaxZoom()
            val mCurrentZoom = mParameters.getZoom()
            if (mCurrentZoom >= 0 && mCurrentZoom < mMax) {
                // stay within the supported zoom range
                val mTargetZoom = minOf(mCurrentZoom + countZoomstep, mMax)
                mParameters.setZoom(mTargetZoom)
                mCamera.setParameters(mParameters)
            }
        }

    }

    /**
     * Lowers the zoom by 10, never below 0. For example, 5 becomes 0, and at 0 nothing changes.
     */
    private fun callZoomOut() {
        Logs.t(this, "callZoomOut")

        Logs.p("Switch camera")
        if (videoCapturerAndroid is CameraVideoCapturer) {
            val cameraVideoCapturer = videoCapturerAndroid as FlashlightCameraCapturer

            val mCamera = cameraVideoCapturer.camera
            val mParameters = mCamera.getParameters()
            val countZoomstep: Int = 10
            val mCurrentZoom = mParameters.getZoom()
            if (mCurrentZoom > 0) {
                // never go below the minimum zoom
                val mTargetZoom = maxOf(mCurrentZoom - countZoomstep, 0)
                mParameters.setZoom(mTargetZoom)
                mCamera.setParameters(mParameters)
            }
        }
    }

    /**
     * The cast assumes the platform returns a SimpleDateFormat, and the localized pattern string
     * is returned rather than a formatted date.
     */
    fun defaultLongDateFormat(context: Context): String {
        val dateFormat = android.text.format.DateFormat.getLongDateFormat(context)
        return (dateFormat as SimpleDateFormat).toLocalizedPattern()
    }

    private fun defaultMediumDateFormat(context: Context): String {
        val dateFormat = android.text.format.DateFormat.getMediumDateFormat(context)
        return (dateFormat as SimpleDateFormat).toLocalizedPattern()
    }

    private fun defaultMediumTimeFormat(context: Context): String {
        val dateFormat = android.text.format.DateFormat.getTimeFormat(context)
        return (dateFormat as SimpleDateFormat).toLocalizedPattern()
    }


    /**
     * Joins the medium date pattern and the time pattern with "_".
     */
    fun getDefaultDateTimeFormat(): String {
        return this.defaultMediumDateFormat(this) + "_" + this.defaultMediumTimeFormat(
            this
        )
    }

    /**
     * Looks up the raw resource by name and plays it on a loop. If the lookup fails,
     * MediaPlayer.create returns null, assigning null to the non-null field throws, and the catch
     * logs it.
     */
    private fun playAudio(mContext: Context, fileName: String) {

        try {
            Logs.p("playAudio")
            mMediaPlayer = MediaPlayer.create(
                mContext,
                mContext.resources.getIdentifier(fileName, "raw", mContext.packageName)
            )
            mMediaPlayer.isLooping = true
            mMediaPlayer.setOnCompletionListener {
            }

            mMediaPlayer.start()

        } catch (e: Exception) {
            Logs.p("playAudio : catch : " + e.message)
            Logs.p("playAudio : catch : " + e.localizedMessage)
            Logs.p("playAudio : catch : " + e.cause)
            Logs.p("playAudio : catch : " + e)
            e.printStackTrace()
            Logs.p("playAudio : catch " + Unit)
        }

    }

    /**
     * Stops and releases the player only while it is playing; errors are printed.
     */
    private fun stopAudio() {
        try {
            if (mMediaPlayer.isPlaying) {
                Logs.p("stopAudio")
                mMediaPlayer.stop()
                mMediaPlayer.release()
            }

        } catch (e: Exception) {
            Logs.p("stopAudio : catch")
            e.printStackTrace()
        }

    }

    /**
     * After a code is confirmed, checks whether this conference already has calls. Any entry shows
     * the already-activated alert and returns home when it is dismissed; an empty list opens the
     * new-meeting request. callList is read with !!, so a null list throws.
     */
    private fun callConferenceHistoryNew(
        conferenceId: String,
        confirmActivationCodeModel: ConfirmActivationCodeModel
    ) {
        if (!isInternetConnected()) {
            alertOk(resources.getString(R.string.no_internet))
            return
        }

        Logs.p("callConferenceHistory :" + sessionManager.getUniqueID())
        viewModel.getConferenceHistoryNew(sessionManager.getUniqueID()!!, conferenceId)
            .observe(this) {

                Logs.p("getConferenceHistory : $it")
                if (it.callList!!.size > 0) {

                    val builder = AlertDialog.Builder(this, R.style.my_dialog_theme)
                    builder.setTitle(resources.getString(R.string.alert))
                    builder.setMessage(resources.getString(R.string.conference_already_activated))

                    // add the buttons
                    builder.setPositiveButton(
                        resources.getString(R.string.positive_button)
                    ) { dialog, _ ->
                        dialog.dismiss()
                        callConferenceHistory()
                    }

                    // create and show the alert dialog
                    val dialog: AlertDialog = builder.setIcon(R.mipmap.ic_launcher).create()
                    dialog.show()

                } else {
                    loadNewMeetingRequest(confirmActivationCodeModel)
                }
            }
    }
}
