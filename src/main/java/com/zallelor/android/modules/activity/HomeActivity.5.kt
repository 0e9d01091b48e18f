package com.zallelor.android.modules.activity

import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import android.view.PixelCopy
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zallelor.android.R
import com.zallelor.android.call_feature.AppWebSocketListener
import com.zallelor.android.databinding.ActivityHomeBinding
import com.zallelor.android.helpers.Logs
import com.zallelor.android.helpers.SessionManager
import com.zallelor.android.measurement.CustomVideoCapturer
import com.zallelor.android.measurement.MeasurementFragment
import com.zallelor.android.modules.fragments.AboutFragment
import com.zallelor.android.modules.fragments.CheckConnectionGOFragment
import com.zallelor.android.modules.fragments.EnterSixDigitCodeFragment
import com.zallelor.android.modules.fragments.IHaveACodeFragment
import com.zallelor.android.modules.fragments.NewMeetingRequestFragment
import com.zallelor.android.modules.fragments.TermsConditionFragment
import com.zallelor.android.networking.ApiClient
import com.zallelor.android.networking.RequestInterface
import com.google.ar.sceneform.ArSceneView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors
import kotlin.math.min
import kotlin.math.roundToInt
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCapturer
import org.webrtc.VideoFrame
import org.webrtc.VideoSource
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// This file shows part 5 of 8 of the HomeActivity class. This part covers the call view
// switches, taking and uploading photos, the measurement fragment setup and its teardown.
// Members used here that are declared in other parts:
//   private fun callConferenceHistory()
//   private fun loadTermsCondition()
//   private fun showRemoveCallView()
//   fun getSurfaceTextureHelper(): SurfaceTextureHelper
//   private fun stopCameraToCapture()
//   private fun pauseRemoteStreamRender()
//   private fun incomingCall()
//   private fun resetCameraToFrontAndZoom()
//   private fun playAudio(mContext: Context, fileName: String)
class HomeActivity : AppCompatActivity(), TermsConditionFragment.OnTermConditionSelection,
    IHaveACodeFragment.OnIhaveAcodeSelection,
    EnterSixDigitCodeFragment.OnEnterSixDigitSelection,
    NewMeetingRequestFragment.OnNewMeetingRequestSelection,
    AboutFragment.AboutFragmentListner,
    CheckConnectionGOFragment.OnCheckConnectionGOSelection,
    AppWebSocketListener.Listner {

    val captureWidth = 1600
    val captureHeight = 1200
    val framaRate = 15

    private lateinit var sessionManager: SessionManager
    private lateinit var binding: ActivityHomeBinding


    private var isCallInProgress =  false
    private var isMeasurementStart =  false


    private var USER_NAME: String = "demo_user"
    private var USER_ID: Long? = null
    private var cacheDirectoryPath: String? = null

    private lateinit var conferenceInstanceObj: JSONObject

    private var fragment: MeasurementFragment? = null

    private var isPhotoCaptureRequest = false



    companion object {

        private fun messageReceivedIncoming(activity: HomeActivity) {
            activity.incomingCall()
            activity.playAudio(activity, "test")
        }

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






    private var localVideoView: SurfaceViewRenderer? = null
    private var remoteVideoView: SurfaceViewRenderer? = null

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
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("TakePhoto", "uploadImageIntoServer response: ${response.code()}")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("TakePhoto", "uploadImageIntoServer failure: ${t.message}")
            }
        })
    }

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

    private var videoCapturerAndroid: VideoCapturer? = null
    private var videoSource: VideoSource? = null


    fun updateFrame(videoFrame: VideoFrame, bitmap: Bitmap) {



        if(isPhotoCaptureRequest && isMeasurementStart) {
            isPhotoCaptureRequest = false
            val file = bitmapToFile(bitmap, "CASCO_${System.currentTimeMillis()}" + ".jpg")!!
            uploadImageIntoServer(file)
        }

        videoSource?.capturerObserver?.onFrameCaptured(videoFrame)


        videoFrame.release()
    }

    private fun showMeasurementView() {


        Logs.p("showMeasurementView")

        isMeasurementStart = true

        remoteVideoView?.setZOrderMediaOverlay(false)

        fragment = MeasurementFragment.newInstance("", "")

        fragment?.setSurfaceTextureHelper(getSurfaceTextureHelper())
        fragment?.setListener(object : MeasurementFragment.VideoFrameListener {


            var frameCount = 0

            override fun videoFrame(videoFrame: VideoFrame) {

                val cap = Runnable {
                    videoSource?.capturerObserver?.onFrameCaptured(videoFrame)
                    videoFrame.release()
                }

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





    fun callArSceneView() {
        Logs.p("arSceneView called")
        if(videoCapturerAndroid != null) {
            videoCapturerAndroid = null

            val customVideoCapturer = CustomVideoCapturer(fragment?.arSceneViewObj, 20)
            videoCapturerAndroid = customVideoCapturer
            customVideoCapturer.startCapture(captureWidth, captureHeight, 30)
        }
    }


    private fun hangUpMeasurement() {


        if(fragment?.isVisible == true) {
            fragment?.stopCapture()
            supportFragmentManager.beginTransaction().remove(fragment!!).commit()
            binding.layoutMeasurementFrame.visibility = View.GONE
        }


    }
}
