package com.zallelor.android.modules.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.zallelor.android.R
import com.zallelor.android.call_feature.AppHttpClient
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
import com.zallelor.android.modules.fragments.WebViewFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okio.ByteString
import org.json.JSONArray
import org.json.JSONObject

class HomeActivity : AppCompatActivity(), TermsConditionFragment.OnTermConditionSelection,
    IHaveACodeFragment.OnIhaveAcodeSelection, EnterSixDigitCodeFragment.OnEnterSixDigitSelection,
    NewMeetingRequestFragment.OnNewMeetingRequestSelection, AboutFragment.AboutFragmentListner,
    CheckConnectionGOFragment.OnCheckConnectionGOSelection, AppWebSocketListener.Listner {

    private lateinit var binding: ActivityHomeBinding
    private var socket: WebSocket? = null
    private var client: OkHttpClient? = null
    private var clientRequest: Request? = null
    private var USER_ID: Long? = null
    private var fragment: MeasurementFragment? = null

    //Video Call
    private var isSignalingConnected = false

    private var audioManager: AudioManager? = null

    private var userListArray: JSONArray? = null
    private val ALL_PERMISSIONS_CODE = 102
    var isPushCall = false //true : when call come on Push
    var isCallAccepted = false // true : if user click to accept
    var isCallInProgress = false // true : if user come on init screen
    var conferenceInstanceObj = JSONObject() // get conferenceinstanceObject
    private var clientUserName = ""
    private var CALLER_NAME = ""
    private var COMPANY_NAME = ""
    var isMeasurementStart = false
    var isPhotoCaptureRequest = false

    //Toolbar
    private var isBackToHomeLoaded = false

    var broadcastReceiver: BroadcastReceiver? = null

    /**
     * Load WebView
     * */
    private fun loadWebView(name: String, url: String) {
        // Each page is added to the back stack under its name, so back returns to the previous
        // screen.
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
        // Back and hamburger toolbars are exclusive. Only the hamburger mode lets the drawer be
        // swiped open; back mode locks it closed.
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
        // The count is read once, because popBackStackImmediate shrinks the stack on each call.
        // Reading it inside the loop would stop partway.
        val backstackCount = supportFragmentManager.backStackEntryCount
        if (backstackCount > 0) {
            for (i in 0 until backstackCount) {
                supportFragmentManager.popBackStackImmediate()
            }
        }

        if (supportFragmentManager.fragments != null && supportFragmentManager.fragments.size > 0) {
            // Removals are only queued by commit(), so the fragment list keeps its size during
            // this loop and indexing stays valid.
            val cnt = supportFragmentManager.fragments.size
            for (i in 0 until cnt) {
                val fragment: Fragment? = supportFragmentManager.fragments.get(i)
                if (fragment != null) {
                    supportFragmentManager.beginTransaction().remove(fragment).commit()
                }
            }
        }
        // After the screen is emptied, the conference history is reloaded so the home view has
        // content.
        callConferenceHistory()
    }

    /**
     * onBackPressed
     * */
    override fun onBackPressed() {
        // When the back-to-home flag is set, back always clears the whole stack instead of popping
        // one entry.
        if (isBackToHomeLoaded) {
            clearStack()
        } else {
            if (supportFragmentManager.backStackEntryCount > 0) {
                // Popping the last entry returns to the base screen, so the history is reloaded as
                // clearStack does; deeper pops only go back one step.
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


    private fun initClient() {
        Logs.p("initClient()")
        try {
            client = OkHttpClient.Builder().build()
            clientRequest =
                Request.Builder().url("wss://ws.example:443").addHeader(
                    "Sec-WebSocket-Protocol",
                    "json"
                ).build()
            initSocket()
            // Shutting down the executor lets already-submitted work run and stops new tasks being
            // queued on it; the socket opened just above keeps its own connection.
            client?.dispatcher()?.executorService()?.shutdown()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Requires initClient to have set clientRequest first; the !! throws before any socket exists
     * if it is null.
     */
    private fun initSocket() {
        Logs.p("initSocket")
        socket = client?.newWebSocket(clientRequest!!, AppWebSocketListener(this))
    }


    private fun stopClient() {
        Logs.p("stopClient")
        stopSocket()
        // Cancels all calls still queued or running on this client, as well as closing the socket.
        client?.dispatcher()?.cancelAll()
    }

    private fun stopSocket() {
        if (socket != null) {
            Logs.p("stopSocket")
            // 1000 is the normal-closure code. close() is asynchronous, and cancel() right after
            // drops the socket at once without waiting for the close handshake.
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
     * Any text frame marks signaling as connected. A frame that is not JSON or lacks "type" is
     * logged and dropped, so one bad message never closes the socket.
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
     * POST_NOTIFICATIONS exists only from API 33, and the storage permissions are asked for only
     * below it. If any one permission is missing, the whole set is requested again and the call
     * view waits for the result.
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
     * The speaker is the starting route, and the plug receiver switches the route later. The
     * receiver is held in broadcastReceiver so it can be unregistered.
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
                    // The extra defaults to -1 when absent, so that case matches neither branch
                    // and the audio route stays as it is.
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

    private fun checkHeadPhoneSetting() {
        if (isHeadphonesPlugged) {
            setHeadsetOn()
        } else {
            setSpeakerOn()
        }
    }

    private val isHeadphonesPlugged: Boolean
        private get() {
            val am = getSystemService(AUDIO_SERVICE) as AudioManager
            val audioDevices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            for (deviceInfo in audioDevices) {
                // Only wired headphones or headsets count. Bluetooth and USB outputs leave the
                // route on the speaker.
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

    /**
     * Both audio helpers re-apply communication mode as well as the speaker flag, so the route
     * holds whatever mode was set before.
     */
    private fun setHeadsetOn() {
        audioManager?.isSpeakerphoneOn = false
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    /**
     * Reload User List
     */
    private fun reloadUserList() {
        Logs.p("reloadUserList : ")
        // Until this client appears in the server's user list, it re-sends its name on every
        // "userlist" message. A pushed call is handled only once the user is present.
        if (!checkIfUserExist()) {
            Logs.p("sendUserNameToServer - " + sendUserNameToServer())
            sendMessage(sendUserNameToServer())
        } else {
            if (isPushCall) {
                Logs.p("isCallAccepted : $isCallAccepted")
                Logs.p("isCallInProgress : $isCallInProgress")
                // Cleared before branching, so a later "userlist" message never accepts or rejects
                // the same pushed call twice.
                isPushCall = false
                // Accepting needs both the tap on accept and the init screen; if either is false
                // the pushed call is rejected.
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
        // getString throws if "type" is missing; onMessage catches it. Unknown types fall through
        // to else and are only logged.
        when (data.getString("type")) {
            "id" -> {
                // USER_ID stays null until the server sends its "id" message.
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
                switchCamera()
            }

            "camera-rear" -> {
                switchCamera()
            }

            "flash-on" -> {
                // P is API 28, so the "10" in these log lines and method names does not match the
                // real threshold; devices on 28 and up take the *10 path.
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
                if (isMeasurementStart) {
                    isPhotoCaptureRequest = true
                } else {
                    takePhoto()
                }

            }

            "hang-up" -> {
                runOnUiThread {
                    messageReceivedLambda29(this)
                }
            }

            "new-ice-candidate" -> {
                onIceCandidateReceivedRemote(data)
            }

            "measurement-start" -> {
                showMeasurementView()
            }

            "measurement-end" -> {
                hideMeasurementView()
            }

            "measurement-undo" -> {
                runOnUiThread {
                    messageReceivedLambda33(this)
                }
            }

            "measurement-clear" -> {
                runOnUiThread {
                    messageReceivedLambda32(this)
                }
            }

            "start-point" -> {
                Logs.p("start-point")
                runOnUiThread {
                    messageReceivedLambda30(this)
                }
            }

            "end-point" -> {
                Logs.p("end-point")
                runOnUiThread {
                    messageReceivedLambda31(this)
                }
            }

            "conference-instance" -> {
                Log.e("instanceData", data.toString())
                // Replaced whole on each message; the field starts as an empty object, so it is
                // never null.
                conferenceInstanceObj = data.getJSONObject("conferenceinstanceObject")
            }

            "admin-call-request" -> {
                Logs.p("admin-call-request")
                clientUserName = data.getString("name")
                // Both caller fields are read from "customdata". If it or either key is missing,
                // the exception is thrown before the UI lambda runs, and the call is ignored.
                CALLER_NAME = data.getJSONObject("customdata").getString("callerName")
                COMPANY_NAME = data.getJSONObject("customdata").getString("companyName")
                runOnUiThread {
                    messageReceivedLambda28(this)
                }
            }

            else -> {
                Logs.p("messageReceived : else")
            }
        }
    }

}
