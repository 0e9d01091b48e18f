package com.zallelor.android.modules.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.recycleviewanim.MainMenuClickListener
import com.zallelor.android.R
import com.zallelor.android.call_feature.AppWebSocketListener
import com.zallelor.android.databinding.ActivityHomeBinding
import com.zallelor.android.helpers.Logs
import com.zallelor.android.modules.adapter.RecycleMainMenuAdapter
import com.zallelor.android.modules.fragments.AboutFragment
import com.zallelor.android.modules.fragments.CheckConnectionGOFragment
import com.zallelor.android.modules.fragments.EnterSixDigitCodeFragment
import com.zallelor.android.modules.fragments.IHaveACodeFragment
import com.zallelor.android.modules.fragments.NewMeetingRequestFragment
import com.zallelor.android.modules.fragments.TermsConditionFragment
import com.zallelor.android.networking.ApiClient
import com.zallelor.android.networking.RequestInterface
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen hosting the fragment flow, the drawer menu and the call controls; it receives each
 * fragment's selection callbacks and the socket listener events.
 */
class HomeActivity : AppCompatActivity(), TermsConditionFragment.OnTermConditionSelection,
    IHaveACodeFragment.OnIhaveAcodeSelection, EnterSixDigitCodeFragment.OnEnterSixDigitSelection,
    NewMeetingRequestFragment.OnNewMeetingRequestSelection, AboutFragment.AboutFragmentListner,
    CheckConnectionGOFragment.OnCheckConnectionGOSelection, AppWebSocketListener.Listner {

    private lateinit var binding: ActivityHomeBinding
    private var isIncomingVisible = false
    private var isInternetConnected = false

    private var localPeer: org.webrtc.PeerConnection? = null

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
                    // Actions are chosen by position for the country submenus (5 and 6) and by
                    // title for the rest, so reordering menuTitle requires updating the numbers 5
                    // and 6 here.
                    when (mainMenuSelPos) {
                        // Request quote: opens a WhatsApp chat for the selected country
                        5 -> {
                            // Country matching compares against the same string resources that
                            // filled menuListItem, so both must come from one resource; a title
                            // with no match does nothing.
                            if (innerMenuName.compareTo(resources.getString(R.string.notification_nicaragua)) == 0) {
                                openCloseDrawer()
                                // The integer is the MenuEnumId reported to the analytics
                                // endpoint; each menu target has its own id, for example 21 to 23
                                // for the three quote links.
                                getBtnClickAnalyticCount(21)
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
                                // History is shown by emptying the back stack rather than by
                                // loading a fragment.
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
                                // Delayed like openInDefaultBrowser and openInWebView, so the
                                // drawer begins closing before the external app takes over.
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

    private fun eventListener() {
        binding.toolbarBack.imgHamburger.setOnClickListener {
            // With one entry left, popping returns to the base screen, so the history call is made
            // to refresh it; deeper stacks simply pop one level.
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
            // On the code-entry screen the home icon opens the website externally instead of
            // clearing the stack.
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
        binding.imgInComingReceive.setOnClickListener {
            // Cleared first so the flag is already false when the call is accepted and the
            // connecting view appears.
            isIncomingVisible = false

            Logs.p("isInComingVisible : $isIncomingVisible")
            // Ringing stops before initVideoCall sets up capture, and the accept message goes out
            // only after local setup has begun.
            stopAudio()
            initVideoCall()
            sendMessage(acceptCallRequest())
            showCallConnectingView()
        }
        binding.imgInComingHangUp.setOnClickListener {
            isIncomingVisible = false
            Logs.p("isInComingVisible : $isIncomingVisible")
            Logs.p("reject call - ${rejectCallRequest()}")
            stopAudio()
            // Rejecting while ringing passes false to incomingCallNotificationReject, unlike
            // hang-up during a call or while connecting, which pass true.
            stopCameraToCapture()
            incomingCallNotificationReject(false)
        }
        binding.imgCallCut.setOnClickListener {
            // Hang-up order: stop the call timer, release the camera, notify the other side, then
            // close the peer connection; localPeer may be null when no connection was made.
            removeTimer()
            stopCameraToCapture()
            incomingCallNotificationReject(true)
            localPeer?.close()
        }

        binding.imgInComingHangUpConnecting.setOnClickListener {
            // The log line itself builds rejectCallRequest(), so this path does not send that
            // payload through sendMessage.
            Logs.p("reject call connecting- ${rejectCallRequest()}")
            stopCameraToCapture()
            incomingCallNotificationReject(true)
        }
    }

    /**
     * Posting after 500 ms lets the drawer close animation run first; nothing here catches
     * ActivityNotFoundException when no app handles the URL.
     */
    fun openInDefaultBrowser(url: String) {
        Handler(Looper.getMainLooper()).postDelayed({
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }, 500)
    }

    /**
     * Same 500 ms delay as openInDefaultBrowser; tag is passed through to loadWebView with the
     * URL.
     */
    fun openInWebView(tag: String, url: String) {
        Handler(Looper.getMainLooper()).postDelayed({
            loadWebView(tag, url)
        }, 500)
    }

    /**
     * Unlike openInDefaultBrowser, a missing handler is caught and logged, so a device with
     * neither a YouTube app nor a browser does not crash.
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
     * Fire-and-forget analytics post with body {"MenuEnumId": menuId}, for example
     * {"MenuEnumId":41}; both success and failure are ignored, so menu actions never wait on it.
     */
    fun getBtnClickAnalyticCount(menuId: Int) {
        val apiService = ApiClient.getClientNew().create(RequestInterface::class.java)

        val jsonObject1 = JSONObject()
        jsonObject1.put("MenuEnumId", menuId)

        val jsonString1 = jsonObject1.toString()
        val body1 = jsonString1.toRequestBody("application/json".toMediaTypeOrNull())

        // The !! throws NullPointerException on the main thread if the interface returns null.
        val btnAnalyticCount: Call<ResponseBody> = apiService.getBtnAnalyticCount(body1)!!

        btnAnalyticCount.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }

    /**
     * Runs the same teardown as the call-cut button, then waits 300 ms before hangUpMeasurement so
     * closing the peer connection is queued first.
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

    fun loadConnectivityLog() {
        // Offline, the user sees an alert and the progress indicator is hidden, so the caller must
        // not expect a log to be recorded.
        if (!isInternetConnected()) {
            val noInternetMessage = resources.getString(R.string.no_internet)
            alertOk(noInternetMessage)
            hideProgress()
            return
        }
        val connLog = connLog()
        // The observer is empty; the call is made only for the effect of adding the log, and it is
        // tied to this activity's lifecycle.
        viewModel.addConnectivityLog(connLog)
            .observe(this) { }
    }

}
