package com.zallelor.android.modules.activity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.media.MediaPlayer
import android.os.Build
import android.os.SystemClock
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.zallelor.android.R
import com.zallelor.android.call_feature.AppWebSocketListener
import com.zallelor.android.databinding.ActivityHomeBinding
import com.zallelor.android.helpers.Logs
import com.zallelor.android.helpers.SessionManager
import com.zallelor.android.modules.fragments.AboutFragment
import com.zallelor.android.modules.fragments.CheckConnectionGOFragment
import com.zallelor.android.modules.fragments.EnterSixDigitCodeFragment
import com.zallelor.android.modules.fragments.IHaveACodeFragment
import com.zallelor.android.modules.fragments.NewMeetingRequestFragment
import com.zallelor.android.modules.fragments.TermsConditionFragment
import com.zallelor.android.modules.models.ConfirmActivationCodeModel
import java.text.SimpleDateFormat
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.CameraVideoCapturer
import org.webrtc.FlashlightCamera2Capturer
import org.webrtc.FlashlightCameraCapturer
import org.webrtc.VideoCapturer

class HomeActivity : AppCompatActivity(), TermsConditionFragment.OnTermConditionSelection,
    IHaveACodeFragment.OnIhaveAcodeSelection, EnterSixDigitCodeFragment.OnEnterSixDigitSelection,
    NewMeetingRequestFragment.OnNewMeetingRequestSelection, AboutFragment.AboutFragmentListner,
    CheckConnectionGOFragment.OnCheckConnectionGOSelection, AppWebSocketListener.Listner {

    private var isInternetConnected = false
    private var videoCapturerAndroid: VideoCapturer? = null
    private var USER_NAME = "field_user"
    private var clientUserName: String? = null
    private lateinit var mMediaPlayer: MediaPlayer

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
        // VoipToken is always reported as true here. The token itself is not checked.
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
        // SignalingConnection reuses the internet check, so it always matches the
        // InternetConnection entry.
        jsoSignalingConnection.put("Status", isInternetConnected())

        //add to array
        arr.put(jsoInternetConnection)
        arr.put(jsoMicrophone)
        arr.put(jsoVoipToken)
        arr.put(jsoCamera)
        arr.put(jsoSignalingConnection)

        val json = JSONObject()

        // The !! throws NullPointerException when the session has no notification token, and then
        // nothing is returned or logged.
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

        // Only the JSONObject goes back to the caller; json2 exists just to be logged. Its map
        // keeps the last status for each name, and getString turns the boolean statuses into
        // "true" or "false" text.
        return json
    }


    private lateinit var binding: ActivityHomeBinding
    private lateinit var sessionManager: SessionManager


    private fun startTimer() {
        // The Chronometer counts from the current elapsedRealtime, so every call restarts the
        // duration at 00:00.
        binding.tvCallDuration.base = SystemClock.elapsedRealtime()
        binding.tvCallDuration.start()
    }

    fun getCurrentBaseTime(): Long {
        return binding.tvCallDuration.base
    }

    private fun removeTimer() {
        // stop only halts the display. The base stays in place, so getCurrentBaseTime still
        // returns the start of the call.
        binding.tvCallDuration.stop()
    }

    private fun switchCamera() {
        Logs.p("Switch camera")
        if (videoCapturerAndroid is CameraVideoCapturer) {
            val cameraVideoCapturer = videoCapturerAndroid as CameraVideoCapturer
            cameraVideoCapturer.switchCamera(null)
        }
    }

    private fun hasFlash(mCamera: Camera?): Boolean {
        if (mCamera == null) {
            return false
        }
        val params = mCamera.getParameters()
        if (params.getFlashMode() == null) {
            return false
        }
        val supportedFlashModes = params.getSupportedFlashModes()
        // A camera whose only supported mode is FLASH_MODE_OFF has no usable flash. Both a null
        // list and an empty list count as having no flash.
        return if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size == 1 && supportedFlashModes.get(
                0
            ) == Camera.Parameters.FLASH_MODE_OFF
        ) {
            false
        } else true
    }

    private fun switchFlash(setTorch: Boolean) {
        Logs.t(this, "switchFlash")
        Logs.p("switchFlash")
        if (videoCapturerAndroid is CameraVideoCapturer) {
            // This branch tests for CameraVideoCapturer but casts to FlashlightCameraCapturer. Any
            // other capturer that passes the test throws ClassCastException.
            val cameraVideoCapturer = videoCapturerAndroid as FlashlightCameraCapturer
            if (setTorch) {
                // The torch is only toggled, and the ack only sent, when hasFlash says the camera
                // has a flash. On a camera without one the request is silently ignored.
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

    private fun switchFlash10(setTorch: Boolean) {
        Logs.p("switchFlash")
        Logs.t(this, "switchFlash10")

        if (videoCapturerAndroid is CameraVideoCapturer) {
            // The Camera2 variant skips the flash-support check. The ack message is sent right
            // after the turn-on or turn-off call.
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

    private fun resetCameraToFrontAndZoom() {
        // The reset only runs on API 28 (P) and above. On older devices it does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (videoCapturerAndroid is CameraVideoCapturer) {
                try {
                    //switch to front camera
                    val cameraVideoCapturer = videoCapturerAndroid as FlashlightCamera2Capturer
                    // The turn-off and switch run only when the capturer is on camera id "0". A
                    // second switch would flip the camera back.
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
            // When the zoom is already at its maximum, the parameters are left untouched.
            if (mCurrentZoom >= 0 && mCurrentZoom < mMax) {
                // stay within the supported zoom range
                val mTargetZoom = minOf(mCurrentZoom + countZoomstep, mMax)
                mParameters.setZoom(mTargetZoom)
                // Changes to Camera.Parameters only take effect once they are written back with
                // setParameters.
                mCamera.setParameters(mParameters)
            }
        }

    }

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

    fun defaultLongDateFormat(context: Context): String {
        val dateFormat = android.text.format.DateFormat.getLongDateFormat(context)
        // This cast assumes the platform returns a SimpleDateFormat. Any other DateFormat type
        // throws ClassCastException.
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


    fun getDefaultDateTimeFormat(): String {
        // The result joins the medium date pattern and the time pattern with "_", both in the
        // localized pattern syntax.
        return this.defaultMediumDateFormat(this) + "_" + this.defaultMediumTimeFormat(
            this
        )
    }

    private fun playAudio(mContext: Context, fileName: String) {

        try {
            Logs.p("playAudio")
            // If getIdentifier finds no raw resource it returns 0, create then returns null, and
            // the exception that follows is caught and logged below.
            mMediaPlayer = MediaPlayer.create(
                mContext,
                mContext.resources.getIdentifier(fileName, "raw", mContext.packageName)
            )
            // Looping is on, so the completion listener never fires while playback continues. The
            // sound keeps going until stopAudio is called.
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

    private fun stopAudio() {
        try {
            // If playAudio never assigned mMediaPlayer, the lateinit access throws. That exception
            // is caught below.
            if (mMediaPlayer.isPlaying) {
                Logs.p("stopAudio")
                mMediaPlayer.stop()
                // The player is released only while it is still playing. A player that was already
                // stopped is not released here.
                mMediaPlayer.release()
            }

        } catch (e: Exception) {
            Logs.p("stopAudio : catch")
            e.printStackTrace()
        }

    }

    private fun callConferenceHistoryNew(
        conferenceId: String,
        confirmActivationCodeModel: ConfirmActivationCodeModel
    ) {
        // Without a connection the user gets an alert and no history request is made.
        if (!isInternetConnected()) {
            alertOk(resources.getString(R.string.no_internet))
            return
        }

        Logs.p("callConferenceHistory :" + sessionManager.getUniqueID())
        getViewModel().getConferenceHistoryNew(sessionManager.getUniqueID()!!, conferenceId)
            .observe(this) {

                Logs.p("getConferenceHistory : $it")
                // The !! assumes the response always carries a call list. Any existing entry means
                // the conference was already activated.
                if (it.callList!!.size > 0) {

                    val builder = AlertDialog.Builder(this, R.style.my_dialog_theme)
                    builder.setTitle(resources.getString(R.string.alert))
                    builder.setMessage(resources.getString(R.string.conference_already_activated))

                    // add the buttons
                    builder.setPositiveButton(
                        resources.getString(R.string.positive_button)
                    ) { dialog, _ ->
                        dialog.dismiss()
                        // Confirming the dialog goes on to the general history call, not to the
                        // new-meeting flow.
                        callConferenceHistory()
                    }

                    // create and show the alert dialog
                    val dialog: AlertDialog = builder.setIcon(R.mipmap.ic_launcher).create()
                    dialog.show()

                } else {
                    // The new-meeting screen opens only when the conference has no previous calls.
                    loadNewMeetingRequest(confirmActivationCodeModel)
                }
            }
    }
}
