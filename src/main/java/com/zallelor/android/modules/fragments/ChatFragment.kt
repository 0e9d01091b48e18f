/*
 * Runs the chat screen for one conference. A main-looper Handler polls the conversation every 10
 * seconds and rebuilds a ChatViewAdapter2 from each answer; typed text is shown at once as a local
 * row and then posted through the view model. Attachments start from a bottom sheet, come back
 * through onActivityResult, become local UploadRequestModel rows, and are sent as multipart
 * uploads when the adapter asks. Copies are kept under cacheDir/saved_images, named
 * messageId_conferenceId_fileName, and previewFile opens those copies. The MyVariables flags are
 * shared by every instance and pause polling during uploads, downloads and the open sheet, so an
 * adapter rebuild never replaces rows whose positions are still being updated.
 */
package com.zallelor.android.modules.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zallelor.android.R
import com.zallelor.android.databinding.FragmentChatBinding
import com.zallelor.android.helpers.locale
import com.zallelor.android.helpers.FileUtils
import com.zallelor.android.helpers.Logs
import com.zallelor.android.helpers.SessionManager
import com.zallelor.android.modules.activity.CaptureResultActivity
import com.zallelor.android.modules.activity.HomeActivity
import com.zallelor.android.modules.adapter.ChatViewAdapter2
import com.zallelor.android.modules.models.FetchConversationMessageListModel
import com.zallelor.android.modules.models.UploadRequestModel
import com.zallelor.android.networking.ApiClient
import com.zallelor.android.modules.viewmodel.HomeActivityVM
import com.google.gson.Gson

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

/**
 * conferenceId is kept as text but parsed with toInt in almost every request, so it must hold
 * digits; companyName is only passed on to the capture screen. Bottom sheet choices arrive through
 * DialogItemSelected, and per-row upload and cancel requests arrive through
 * ChatViewAdapter2.UploadRequest.
 */
class ChatFragment(
    var conferenceId: String? = null,
    var companyName: String = ""
) : Fragment(), CustomBottomSheetDialogFragment.DialogItemSelected,
    ChatViewAdapter2.UploadRequest {
    init {
        // Kept in the arguments too, so a fragment the system rebuilds with no arguments to its
        // constructor gets them back in onCreate.
        arguments = Bundle().apply {
            putString("conferenceId", conferenceId)
            putString("companyName", companyName)
        }
    }

    /**
     * The argument values replace the constructor values, so both fields come from the Bundle from
     * here on; a missing companyName becomes the empty string, while a missing conferenceId stays
     * null and fails at the first toInt call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        conferenceId = requireArguments().getString("conferenceId")
        companyName = requireArguments().getString("companyName", "")
    }

    /**
     * Assigned in onCreateView and removed in onDestroy, so onDestroy relies on onCreateView
     * having run first; reading a lateinit before assignment throws.
     */
    lateinit var runnableCode: Runnable

    /**
     * A Kotlin object, so these flags are process-wide: they are shared by every ChatFragment and
     * outlive any one instance. boolcheckupload covers a pending text send or file upload,
     * boolcheckdownload covers downloadFilenew, and boolcheckbottomsheet runs from opening the
     * attach sheet until onActivityResult; while any is true, runnableCode skips its fetch.
     */
    object MyVariables {
        var boolcheckupload = false
        var boolcheckdownload = false
        var boolcheckbottomsheet = false
    }

    private var isInternetConnected = false
    private var easyImage: EasyImage? = null
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. CAMERA_REQUEST_CODE
     * is the single permission request code that every attach option shares, and the document
     * picker uses the literal 111 instead of one of these constants.
     */
    private val CAMERA_REQUEST_CODE = 7500
    private val VIDEO_SELECTION = 7501
    private val PICK_IMAGE_MULTIPLE = 7503
    private val VIDEO_CODE = 7502
    private val PHOTOS_CODE = 7504
    // The attach option that asked for permissions other than the camera's, run once they are
    // granted; null opens the camera capture screen.
    private var permissionAction: (() -> Unit)? = null
    /**
     * Raw listing of saved_images, refreshed by onViewCreated, initAdapter and previewFile;
     * listFileFinal is the same listing filtered by checkforconferenceId and is what the adapter
     * receives.
     */
    var listFile: Array<File>? = null

    var listFileFinal: Array<File>? = null
    private lateinit var sessionManager: SessionManager

    lateinit var viewModel: HomeActivityVM

    private lateinit var binding: FragmentChatBinding

    /**
     * Emptied at the start of every callfetchConversations, but the fetched rows are collected in
     * a local list and passed straight to initAdapter.
     */
    var dataList: ArrayList<UploadRequestModel> = ArrayList<UploadRequestModel>()
    var list: ArrayList<UploadRequestModel> = ArrayList<UploadRequestModel>()
    private  val ALL_PERMISSIONS_CODE = 1

    var bottomSheetFragment: CustomBottomSheetDialogFragment? = null
    var adapter: ChatViewAdapter2? = null

    /**
     * Filled in onAttach from context.cacheDir and empty before that; every saved_images path and
     * bitmapToFile build on it, so file helpers must not run before attach.
     */
    var cacheDirectoryPath: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The binding, view model and session manager are all created before the first poll is
        // posted, because callfetchConversations reads sessionManager and viewModel.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_chat, container, false)
        Log.d("oncreateview","chatfrgament")
        binding.lifecycleOwner = this
        // Scoped to this fragment, so each ChatFragment instance gets its own HomeActivityVM
        // rather than sharing the activity's.
        viewModel = ViewModelProvider(this).get(HomeActivityVM::class.java)
        sessionManager = SessionManager(requireContext())

    // Polls the conversation every 10 seconds while no upload, download or bottom sheet is active
    runnableCode = Runnable {
        Log.d("Handlers", "Called on main thread")
        Log.d("boolcheckupload", MyVariables.boolcheckupload.toString())
        Log.d("boolcheckrefresh", boolcheckrefresh.toString())
        // A tick fetches only when all four flags are false and the fragment is still added, so
        // the list is never rebuilt under an upload or download that reports progress by row
        // position.
        if(!MyVariables.boolcheckupload && !boolcheckrefresh && !MyVariables.boolcheckbottomsheet && !MyVariables.boolcheckdownload && isAdded)
        {
            callfetchConversations(conferenceId!!.toInt())

        }

        // The runnable reposts itself whether or not it fetched, so a skipped tick just waits
        // another 10,000 ms; the loop ends only when onDestroy removes the callback.
        handler.postDelayed(runnableCode, 10000)
    }
    // Posted instead of run inline, so the first fetch happens on the main looper after
    // onCreateView has returned its root view.
    handler.post(runnableCode)

        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before anything else in the view setup; refreshApi fetches only once this is true,
        // and nothing in this class sets it back to false.
        viewcreated=true
        super.onViewCreated(view, savedInstanceState)
        val btnOption = requireView().findViewById<ImageView>(R.id.button_Options)
        // Opening the sheet sets boolcheckbottomsheet, which holds polling until onActivityResult
        // clears it. The sheet is made non-cancelable, and onActivityResult dismisses it for every
        // handled result code, whether it succeeded or was cancelled.
        btnOption?.setOnClickListener {
                MyVariables.boolcheckbottomsheet=true
                bottomSheetFragment =CustomBottomSheetDialogFragment()
                bottomSheetFragment!!.show(requireFragmentManager(),"CustomBottomSheetDialogFragment")
                bottomSheetFragment!!.setListener(this)
                bottomSheetFragment?.isCancelable=false
            }
        binding.editextData.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the current length against 256, for example 12 characters gives "12/256";
                // the watcher only displays the count and does not trim the text.
                val mystring = binding.editextData.length().toString() + "/256"
                binding.textcounter.setText(mystring)
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        binding.sendMessage.setOnClickListener {
            // Both formats read the same Date. formattedDate uses the device default zone and is
            // only logged, while currentTimeandDateUTC uses the zone named by
            // R.string.utc_timezone and goes into the local row.
            val calendar=Date()
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val formattedDate: String = simpleDateFormat.format(calendar)
            val utcTime=resources.getString(R.string.utc_timezone)
            val utcCalendar:TimeZone =  TimeZone.getTimeZone(utcTime)
            val dateformat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            dateformat.timeZone = utcCalendar
            val currentTimeandDateUTC: String = dateformat.format(calendar)
            Log.d("sending_date",formattedDate)
            val textMessage = binding.editextData.text.toString()
            binding.editextData.text.clear()

            // Only the exact empty string is refused with a toast; text made of spaces alone is
            // not empty and is sent.
            if (textMessage != "") {
                // Pauses polling until saveTextMessage answers.
                MyVariables.boolcheckupload=true
                // A local row is shown before the server answers. The fourth argument is the
                // message type, 1 for text, as sendMessage also sends. The next fetch replaces the
                // whole list with server rows, which drops this one.
                val newData: FetchConversationMessageListModel = FetchConversationMessageListModel(
                    0,conferenceId!!.toInt(),textMessage,1,"",currentTimeandDateUTC,true,0,"")
                if (adapter!=null) {
                    adapter!!.addNormalMessage(newData)
                }
                if(adapter!=null)
                {
                    adapter!!.notifyDataSetChanged()
                }
                // lastMessageId is always 0 here; sendMessage clears boolcheckupload when the
                // answer arrives.
                sendMessage(conferenceId!!.toInt(),textMessage,1,0)
            }
            else
            {
                Toast.makeText(requireContext(),R.string.cant_be_empty,Toast.LENGTH_LONG).show()
            }
        }

        // onActivityResult hands every result to this instance first; its onMediaFilesPicked
        // callback feeds checkAdapterAndLoadData.
        easyImage = EasyImage.Builder(requireContext())
        .setCopyImagesToPublicGalleryFolder(true)
            .setFolderName("EasyImage sample")
            .allowMultiple(true)
        .build()

        // cacheDirectoryPath is already set because onAttach runs before the view is created.
        listFile = getListOfFileFromStorage()
        listFileFinal = checkforconferenceId(listFile)

    }

    /**
     * All three permissions must be granted before CaptureResultActivity opens, and its result
     * returns under PHOTOS_CODE. On the request path permissionAction is cleared, so a grant in
     * onRequestPermissionsResult falls through to this same capture launch.
     */
    override fun onCameraClick() {
        val requiredPermissions = arrayOf(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
        if (arePermissionsGranted(requiredPermissions)) {
            val b = Bundle()
            b.putString("from_where", "camera")
            b.putString("companyName",companyName)
            val intent = Intent(context, CaptureResultActivity::class.java)
            intent.putExtras(b)
            startActivityForResult(intent, PHOTOS_CODE)
        } else {
            permissionAction = null
            requestPermissionsCompat(requiredPermissions, CAMERA_REQUEST_CODE)
        }

    }

    /**
     * Opens the system document picker for images with multiple selection allowed; the result
     * under PICK_IMAGE_MULTIPLE comes as clipData for several picks or as data for one. Only
     * CAMERA gates it, and when that is missing this method is stored and run again after the
     * grant.
     */
    override fun onPhotosClick() {
        val requiredPermissions = arrayOf(Manifest.permission.CAMERA)
        if (arePermissionsGranted(requiredPermissions)) {

            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
            startActivityForResult(
                intent,
                PICK_IMAGE_MULTIPLE)

        } else {
            permissionAction = ::onPhotosClick
            requestPermissionsCompat(requiredPermissions, CAMERA_REQUEST_CODE)
        }

    }

    /**
     * The stored lambda launches the picker directly instead of calling onVideoClick again, so
     * after a grant of the first permission in the array the picker opens without checking the
     * other two.
     */
    override fun onVideoClick() {
        val requiredPermissions = arrayOf(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
        if (arePermissionsGranted(requiredPermissions)) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "video/*"
            startActivityForResult(intent, VIDEO_SELECTION)
        } else {
            permissionAction = { startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), VIDEO_SELECTION) }

            requestPermissionsCompat(requiredPermissions, CAMERA_REQUEST_CODE)
        }

    }

    /**
     * Before recording, turns off the speakerphone, sets MODE_NORMAL and drops the activity's
     * audioManager; onActivityResult calls initAudioManager for any VIDEO_CODE result to rebuild
     * it. The cast throws if the host is not a HomeActivity, and a permission retry runs this
     * whole method again, including the audio reset.
     */
    override fun onRecordVideoClick() {
        (activity as HomeActivity).audioManager?.setSpeakerphoneOn(false)
        (activity as HomeActivity).audioManager?.mode = AudioManager.MODE_NORMAL
        (activity as HomeActivity).audioManager = null
        val requiredPermissions = arrayOf(Manifest.permission.CAMERA)
        if (arePermissionsGranted(requiredPermissions)) {
            val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                startActivityForResult(takeVideoIntent, VIDEO_CODE)
        } else {
            permissionAction = ::onRecordVideoClick
            requestPermissionsCompat(requiredPermissions, CAMERA_REQUEST_CODE)
        }
    }

    /**
     * Accepts any MIME type through a chooser; the result is matched on the literal code 111 and
     * becomes a messageType 4 row.
     */
    override fun openDocumentClick() {
        val requiredPermissions = arrayOf(Manifest.permission.CAMERA)
        if (arePermissionsGranted(requiredPermissions)) {
            val takeContentIntent = Intent().setType("*/*").setAction(Intent.ACTION_OPEN_DOCUMENT)
            startActivityForResult(Intent.createChooser(takeContentIntent, resources.getString(R.string.select_file)), 111)
        } else {
            permissionAction = ::openDocumentClick
            requestPermissionsCompat(requiredPermissions, CAMERA_REQUEST_CODE)
        }
    }

    /**
     * Returns false at the first permission that is not granted; an empty array gives true.
     */
    fun arePermissionsGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun requestPermissionsCompat(permissions: Array<String>, requestCode: Int) {
        requestPermissions(permissions, requestCode)
    }

    /**
     * Every request uses CAMERA_REQUEST_CODE, and only grantResults[0] is checked, which belongs
     * to the first permission asked for (CAMERA in every call here). A denial does nothing and
     * leaves boolcheckbottomsheet as it was.
     */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            CAMERA_REQUEST_CODE -> run {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A stored action runs and returns at once and is not cleared afterwards; with
                    // no action, as set by onCameraClick, the capture screen opens under
                    // PHOTOS_CODE.
                    permissionAction?.let { it(); return }
                    val b = Bundle()
                    b.putString("from_where", "camera")
                    b.putString("companyName",companyName)
                    val intent = Intent(context, CaptureResultActivity::class.java)
                    intent.putExtras(b)
                    startActivityForResult(intent, PHOTOS_CODE)
                }
                return
            }
            else -> {
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result, including results that were not started here, first clears
        // boolcheckbottomsheet so polling resumes. It then goes through easyImage, and then
        // through separate if blocks keyed by request code, each of which dismisses the sheet.
        super.onActivityResult(requestCode, resultCode, data)
        MyVariables.boolcheckbottomsheet = false
        easyImage?.handleActivityResult(requestCode, resultCode, data, requireActivity(), object : DefaultCallback() {
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                try {
                    // Reading imageFiles[0] throws on an empty array; that exception and any other
                    // are swallowed by the empty catch.
                    val file = imageFiles[0].file
                    Logs.p("Size- " + imageFiles.size)
                    for (imageFile in imageFiles) {
                        Log.d("filepath", imageFile.file.absolutePath+"hi yes")
                    }
                    if (bottomSheetFragment != null) {
                        bottomSheetFragment!!.dismiss()
                    }
                    checkAdapterAndLoadData(imageFiles)
                } catch (e: Exception) {
                }
            }

            override fun onImagePickerError(error: Throwable, source: MediaSource) {
                error.printStackTrace()
            }

            override fun onCanceled(source: MediaSource) {
            }
        })
        if (requestCode == VIDEO_CODE) {
            (activity as HomeActivity).initAudioManager()
            if (resultCode == Activity.RESULT_OK && requestCode == VIDEO_CODE) {
                if(data!=null)
                {
                    if(bottomSheetFragment!=null)
                    {
                        bottomSheetFragment!!.dismiss()
                    }
                    var selectedImageUri: Uri? = data.data
                    val dataString1=data.data
                    val abc=dataString1!!.path
                    try {
                        if (selectedImageUri == null) {
                            Log.d("selected video path,","null")
                        }
                        else {
                            Log.d("selected video path,",selectedImageUri.toString())
                            // FileUtils.from turns the content URI into a File. The name comes
                            // from getFileName and the extension is the text after the last dot:
                            // "clip.mp4" gives "mp4", and a name with no dot gives the whole name,
                            // because lastIndexOf returns -1 and substring then starts at 0.
                            // Recorded video becomes messageType 3.
                            val filenamevideo = FileUtils.from(requireContext(), selectedImageUri)
                            var file = MediaFile(selectedImageUri,filenamevideo)
                            Log.d("mediafile",file.file.toString())
                            val filename=getFileName(selectedImageUri)
                            Log.d("mediafilename",filename.toString())
                            val fileExtension=filename.substring(filename.lastIndexOf(".") + 1)
                            Log.d("fileextension",fileExtension.toString())
                            checkAdapterAndLoadDataforMultipleImages(file,filename.toString(),fileExtension.toString(),3)
                        }

                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }

                if (requestCode == VIDEO_CODE && resultCode == Activity.RESULT_CANCELED) {
                    if(bottomSheetFragment!=null)
                    {
                        bottomSheetFragment!!.dismiss()
                    }
                }

        }
        if(requestCode == PICK_IMAGE_MULTIPLE && resultCode== Activity.RESULT_OK && data!=null)
        {
            if(bottomSheetFragment!=null)
            {
                bottomSheetFragment!!.dismiss()
            }
            try {
                      // Several picks arrive in clipData and a single pick in data. Each clipData
                      // item is converted and added on its own as a messageType 2 row, and one
                      // exception ends the rest of the loop because the catch wraps the whole
                      // loop.
                      if (data.clipData != null) {
                          val mClipData = data.clipData
                          val cnt = mClipData!!.itemCount
                          Log.d("getClipdata()",data.clipData.toString())
                              for (i in 0 .. cnt-1) {
                                  val uri=data.clipData?.getItemAt(i)?.uri
                                  val uriToString = uri!!.path
                                  val file1 = File(uriToString)
                                  val filenameMultiple=getFileName(uri)
                                  Log.d("filenameMultiple",filenameMultiple.toString())
                                  val fileExtension=filenameMultiple.substring(filenameMultiple.lastIndexOf(".") + 1)
                                  Log.d("fileextensionMultiple",fileExtension.toString())
                                  Log.d("printingfile",file1.toString())
                                  Log.e("imagedata", uri.toString())
                                  val file2=FileUtils.from(requireContext(), uri)
                                  val mediaFileMultipleimages = MediaFile(uri, file2)
                                  checkAdapterAndLoadDataforMultipleImages(mediaFileMultipleimages, filenameMultiple.toString(), fileExtension.toString(),2)
                              }
                          Log.d("sizeFileArray","null")
                      } else if (data.data != null) {
                          val dataString = data.data!!
                          val file2=FileUtils.from(requireContext(), dataString)
                          val mediaFileMultipleimages = MediaFile(dataString, file2)
                          val filename=getFileName(dataString)
                          Log.d("filepath", mediaFileMultipleimages.file.path+"hi yes true")
                          Log.d("filenamesingle",filename.toString())
                          val fileExtension=filename.substring(filename.lastIndexOf(".") + 1)
                          checkAdapterAndLoadDataforMultipleImages(mediaFileMultipleimages, filename.toString(), fileExtension.toString(),2)
                        }

            } catch (e: Exception) {
            }

        }
        if(requestCode == PICK_IMAGE_MULTIPLE && resultCode== Activity.RESULT_CANCELED)
        {
            if(bottomSheetFragment!=null)
            {
                bottomSheetFragment!!.dismiss()
            }

        }
        // Any file chosen through the chooser becomes a messageType 4 row. Its name comes from the
        // content resolver's display name, and its extension from the last dot in that name.
        if(requestCode == 111 && resultCode== Activity.RESULT_OK)
        {
            if(bottomSheetFragment!=null)
            {
                bottomSheetFragment!!.dismiss()
            }
            try {
                val uri = data?.getData()
                val takecontentUri = data?.getData()
                val newPath=takecontentUri!!.getPath().toString()
                Log.d("newpath",newPath.toString())
                val file = File(newPath)

                val filenameOther = getFileName(uri!!)
                Log.d("filename",filenameOther.toString())
                val fileExtension=filenameOther.substring(filenameOther.lastIndexOf(".") + 1)
                Log.d("fileExtension",fileExtension.toString())

                val file2=FileUtils.from(requireContext(), uri)
                val mediaFileMultipleimages = MediaFile(uri, file2)
                checkAdapterAndLoadDataforMultipleImages(mediaFileMultipleimages, filenameOther, fileExtension,4)
            } catch (e: Exception) {
            }

        }
        if(requestCode == 111 && resultCode== Activity.RESULT_CANCELED)
        {
            if(bottomSheetFragment!=null)
            {
                bottomSheetFragment!!.dismiss()
            }

        }
        // A video picked from storage follows the same steps as a recorded one and becomes
        // messageType 3, but an IOException here is swallowed without printing.
        if (resultCode == Activity.RESULT_OK && requestCode == VIDEO_SELECTION) {
            if(bottomSheetFragment!=null)
            {
                bottomSheetFragment!!.dismiss()
            }
            val selectedImageUri: Uri? = data?.data
            val dataString1=data?.data
            val abc=dataString1!!.path

            if(selectedImageUri!=null) {
                try {
                    Log.d("selected video path,", selectedImageUri.toString())
                    val filenamevideo = FileUtils.from(requireContext(), selectedImageUri)
                    var file = MediaFile(selectedImageUri, filenamevideo)
                    Log.d("mediafile", file.file.toString())
                    val filename = getFileName(selectedImageUri)
                    Log.d("mediafilename", filename.toString())
                    val fileExtension = filename.substring(filename.lastIndexOf(".") + 1)
                    Log.d("fileextension", fileExtension.toString())
                    checkAdapterAndLoadDataforMultipleImages(file, filename.toString(), fileExtension.toString(),3)
                } catch (e: IOException) {
                }
            }

        }
        if (requestCode == VIDEO_SELECTION && resultCode == Activity.RESULT_CANCELED) {
            Log.d("inside","video_selection")
            if(bottomSheetFragment!=null)
            {
                bottomSheetFragment!!.dismiss()
            }
        }
        if(requestCode == PHOTOS_CODE && resultCode== Activity.RESULT_OK)  {
            if(bottomSheetFragment != null) bottomSheetFragment!!.dismiss()
            Logs.p("Photo selection" );
            try {

                // CaptureResultActivity returns a parcelable ArrayList of MediaFile under "list".
                // Every entry is added, while the EasyImage path keeps only the first file; a
                // missing extra throws at the !! and is swallowed.
                val file: List<MediaFile>? = data?.getParcelableArrayListExtra<MediaFile>("list")
                checkAdapterAndLoadDataCamera(file!!.toTypedArray())


            } catch (e: Exception) {
            }
        }
        else if(requestCode == PHOTOS_CODE && resultCode == Activity.RESULT_CANCELED)
        {
            if(bottomSheetFragment != null) bottomSheetFragment!!.dismiss()
        }

    }

    /**
     * Returns the MediaStore DATA column from the first row for the URI, or null when the resolver
     * gives no cursor.
     */
    fun getPath(uri: Uri?): String? {
        val projection = arrayOf(MediaStore.MediaColumns.DATA)
        val cursor = requireContext().contentResolver.query(uri!!, projection, null, null, null)
        return if (cursor != null) {
            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
            cursor.moveToFirst()
            cursor.getString(columnIndex)
        } else null
    }

     /**
      * Each call refetches the whole conversation and rebuilds the adapter from scratch, so rows
      * added locally since the last fetch are replaced by server data. Called by the poll, by
      * sendMessage after a single-message answer, and by refreshApi.
      */
     fun callfetchConversations(conferenceId : Int)
    {
        Log.d("called","called")
        Log.d("datalist",dataList.size.toString())
        if(!dataList.isEmpty())
        {
            dataList.clear()
        }
        Log.d("datalist_clear",dataList.size.toString())
        // The session must hold a unique id; this !! sits outside the try below, so a null would
        // propagate to the caller.
        val voipToken = sessionManager.getUniqueID()!!
        try {

            // The observer is tied to the parent fragment's view lifecycle rather than this
            // fragment's, so the fragment is expected to be nested; requireParentFragment throws
            // otherwise, and the catch below only prints the exception.
            viewModel.fetchConversations(voipToken,conferenceId).observe(requireParentFragment().viewLifecycleOwner) {
                Logs.p("fetchConversation : $it")
                val conversationList = ArrayList<UploadRequestModel>()
                // Each server message is wrapped with no local file and a wrapper type of 1; the
                // message itself keeps its own type in item.
                for (item in it.messageList) {
                    conversationList.add(UploadRequestModel(null,"","","",0,0,
                        false,"",1,item))
                }
                // Both branches rebuild the adapter, so an empty answer clears the chat view
                // instead of keeping old rows.
                if(conversationList.size>0){
                    Log.d("printing_datalist",conversationList.size.toString())
                    initAdapter(conversationList)
                }
                else {
                    initAdapter(ArrayList())
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }

    }
    @SuppressLint("Range")
    private fun getRealPathFromURI(contentUri: Uri): String {

        // The !! requires the resolver to return a cursor. When the cursor has no rows the result
        // is the empty string.
        val cursor = requireContext().getContentResolver().query(contentUri, null, null, null, null)!!
        return if (cursor.moveToFirst()) {

            val realPath = Uri.parse(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
            // The full path of the DATA value is returned, not its last segment.
            realPath.path.toString()
        } else {
            ""
        }
    }

    /**
     * Posts text with the device's unique id as VoipToken. The answer clears boolcheckupload, and
     * when messageList has exactly one entry it refetches at once instead of waiting for the next
     * tick; any other size leaves the local row until the next poll.
     */
    fun sendMessage(conferenceId: Int,Message:String,messageType:Int,lastMessageId:Int)
    {
        val params = HashMap<Any, Any>()
        params["VoipToken"] = sessionManager.getUniqueID()!!
        params["ConferenceId"] = conferenceId
        params["Message"] = Message
        params["MessageType"] = messageType
        params["LastMessageId"] = lastMessageId

         viewModel.saveTextMessage(params).observe(viewLifecycleOwner){
             Logs.p("saveTextMessage : $it")
             val size: Int = it.messageList.size
             MyVariables.boolcheckupload=false
             if(size==1)
               {
                    callfetchConversations(conferenceId)
               }
        }
    }
    /**
     * Runs before onCreate and onCreateView, so cacheDirectoryPath and the saved_images folder
     * exist before any listing, save or preview. The folder is in the app cache, which the system
     * may clear.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        cacheDirectoryPath=context.cacheDir.toString()
        val folderfile = File("$cacheDirectoryPath/saved_images")
        if (!folderfile.exists()) {
            folderfile.mkdirs()
        }
    }

    /**
     * Bound to the main looper, so every poll touches views on the UI thread; it exists from
     * construction because it is a property initializer.
     */
    val handler: Handler = Handler(Looper.getMainLooper())
    private var viewcreated: Boolean=false


    /**
     * Builds a new layout manager and adapter on every call instead of updating the old ones, and
     * re-reads the saved files so rows can tell which attachments already have a local copy.
     */
    private fun initAdapter(list: ArrayList<UploadRequestModel>) {

        listFile = getListOfFileFromStorage()
        listFileFinal = checkforconferenceId(listFile)
        Log.d("size_data",list.size.toString())
        binding.chatRecyclerview.layoutManager = LinearLayoutManager(requireContext())
        adapter = ChatViewAdapter2(requireContext(), list, this, listFileFinal)
        adapter!!.setListener(this)
        binding.chatRecyclerview.adapter = adapter
        // Jumps to the last row, for example 15 rows gives position 14. Item animations are turned
        // off so that full rebuilds every ten seconds do not animate.
        binding.chatRecyclerview.scrollToPosition(list.size - 1)
        binding.chatRecyclerview.itemAnimator = null
        adapter?.notifyDataSetChanged()

        // Each rebuild replaces the scroll listener, so only the one holding the current list runs.
        binding.chatRecyclerview.clearOnScrollListeners()
        binding.chatRecyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
               when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        Log.d("scroll","idle")
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        Log.d("scroll","dragging")
                    }
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        Log.d("scroll","settling")
                    }
                }
            }

            // Shows a date header for the first visible row. messageDate is parsed with the
            // yyyy-MM-dd'T'HH:mm:ss pattern and shown as MMM dd, yyyy in the helper locale. A row
            // with an empty date hides the header, while a null model, a parse failure or position
            // -1 throws, is logged, and leaves the header as it was.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Log.d("scroll","scrolling")
                val sdf= SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                val dateformat = SimpleDateFormat("MMM dd, yyyy", locale)
                try
                {
                    // The listener reads the list captured by this initAdapter call, not the
                    // adapter's own data.
                    val manager: LinearLayoutManager? = binding.chatRecyclerview.layoutManager as LinearLayoutManager?
                    val position = manager!!.findFirstVisibleItemPosition()
                    if(list[position].uploadResponseModel?.messageDate!!.isNotEmpty())
                    {
                        val date=dateformat.format(sdf.parse(list[position].uploadResponseModel?.messageDate))
                        binding.layoutdate.visibility=View.VISIBLE
                        binding.datedisplay.text=date
                    }
                    else
                    {
                        binding.layoutdate.visibility=View.GONE
                    }
                }
                catch (e:Exception)
                {
                    Log.d("exception",e.toString())
                }
            }
        })
        Logs.p("datalist-$dataList")
    }


    fun getCurrentDateTime(): Date {
        return Calendar.getInstance().time
    }

    /**
     * A member extension, so it is visible only inside this fragment; it formats with the given
     * pattern and the default locale unless a locale is passed.
     */
    fun Date.toString(format: String, locale: Locale = Locale.getDefault()): String {
        val formatter = SimpleDateFormat(format, locale)
        return formatter.format(this)
    }
    /**
     * Unlike sendMessage, this sends the notification token as VoipToken and mediaURL instead of
     * Message; the answer is only logged, and no MyVariables flag is changed.
     */
    fun sendSingleImage(conferenceId: Int, mediaURL: String,messageType:Int,lastMessageId:Int)
    {
        val params = HashMap<Any, Any>()
        params["VoipToken"] = sessionManager.getNotificationToken()!!
        params["ConferenceId"] = conferenceId
        params["mediaURL"] = mediaURL
        params["MessageType"] = messageType
        params["LastMessageId"] = lastMessageId

        viewModel.saveTextMessage(params).observe(viewLifecycleOwner){
            Logs.p("saveTextMessage : $it")
            it.messageList.size
        }
    }
    /**
     * Multipart upload of a bare File to mobileUploadDocument. Progress uses Long arithmetic, so
     * 512 of 2048 bytes gives 25. On success the last messageList entry supplies the id for the
     * image copy in saved_images.
     */
    private fun uploadFileold(file: File,conferenceId: Int,messageType:Int,lastMessageId:Int) {
        AndroidNetworking.upload(ApiClient.BASE_URL + "api/conversation/mobileUploadDocument")
            .addMultipartFile("FileDocument", file).addMultipartParameter("voipToken", sessionManager.getUniqueID()!!)
            .addMultipartParameter("ConferenceId", conferenceId.toString())
            .addMultipartParameter("messageType", messageType.toString())
            .addMultipartParameter("mediaFileName ", file.name)
            .addMultipartParameter("lastMessageID", lastMessageId.toString())
            .addMultipartParameter("mimeType", file.extension).setTag("uploadTest").setPriority(Priority.HIGH).build().setUploadProgressListener { bytesUploaded, totalBytes ->
                val progressInPercentage = (bytesUploaded * 100) / totalBytes
                Logs.p("progress-$progressInPercentage")
            }.getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    Logs.p("Upload - onResponce - $response")
                    Logs.p("getjsonarray - "+ response.getJSONArray("messageList"))
                    // The value is the array length, so length minus 1 is the last entry; an empty
                    // messageList makes getJSONObject(-1) throw inside the callback.
                    val secondlastitem = response.getJSONArray("messageList").length()
                    val msgid=response.getJSONArray("messageList").getJSONObject(secondlastitem-1).getInt("messageId")
                    saveImageToExternalStorage(file,file.name,conferenceId.toString(),msgid)
                }

                override fun onError(anError: ANError?) {
                    Logs.p("error  - ${anError?.errorDetail}")
                }
            })
    }
    /**
     * Writes into cacheDir/saved_images, not external storage, as messageId_conferenceId_name,
     * always re-encoded as JPEG at quality 90; for example "photo.png" for message 42 in
     * conference 7 becomes 42_7_photo.png holding JPEG data. An undecodable file makes
     * BitmapFactory return null, the non-null Bitmap assignment throws, and nothing is written.
     */
    fun saveImageToExternalStorage(uploadedFile: File?, uploadedFileName: String,conferenceId: String,messageId:Int) {
        try {
            val bitmap: Bitmap = BitmapFactory.decodeFile(uploadedFile!!.path)
            val folderfile = File("$cacheDirectoryPath/saved_images")
            folderfile.mkdirs()
            val newfile = File(folderfile, "$messageId" + "_" + conferenceId + "_" + uploadedFileName)
            // An existing copy with the same id, conference and name is replaced.
            if (newfile.exists()) newfile.delete()
            val fOut = FileOutputStream(newfile)

            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut)
            fOut.flush()
            fOut.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Copies the bytes unchanged into saved_images; the stored name uses uploadedFile.name, not
     * the uploadedFileName parameter, and an existing file with that name is replaced.
     */
    fun saveFileToExternalStorage(uploadedFile: File?, uploadedFileName: String,conferenceId: String,messageId:Int) {

        try {
            val folderfile = File("$cacheDirectoryPath/saved_images")
            folderfile.mkdirs()
            val newfile = File(
                folderfile,
                messageId.toString() + "_" + conferenceId + "_" + uploadedFile?.name
            )
            if (newfile.exists()) newfile.delete()
            val fOut = FileOutputStream(newfile)
            fOut.write(readFileToByteArray(uploadedFile))
            fOut.flush()
            fOut.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The buffer size is length() narrowed to Int, and one read call fills it. An IOException is
     * printed and the buffer is still returned, so the caller cannot tell a failed read from a
     * file of zeros.
     */
    private fun readFileToByteArray(file: File?): ByteArray {
        var fs: FileInputStream? = null
        val b = ByteArray(file!!.length().toInt())
        try {
            fs = FileInputStream(file)
            fs.read(b)
            fs.close()
            fs = null
        } catch (e1: IOException) {
            e1.printStackTrace()
        }
        return b
    }

    override fun onUploadRequest(position: Int, model: UploadRequestModel) {
        Logs.p("Inside_onUploadRequest-" + model.messageType)
        // Only messages not yet stored on the server (no id or id 0) are uploaded
        if (model.uploadResponseModel?.messageId == 0 || model.uploadResponseModel?.messageId == null)
        {
            // Polling pauses for the whole upload, so no fetch rebuilds the adapter while progress
            // and failure are reported by row position.
            MyVariables.boolcheckupload=true

            uploadFile(position, model)

        }
    }

    override fun onCancelRequest(position: Int, model: UploadRequestModel) {
        Logs.p("Inside_onCancelRequest-$model")
    }

    override fun onErrorMessageCancel() {
        Logs.p("Inside_onErrorMessageCancel-")
    }

    private fun uploadFile(position: Int, model: UploadRequestModel) {
        Logs.p("uploadFile()")
        Log.d("uploadfilename",model.fileName)
        if (activity != null) {
            // Marking the row as uploading is posted to the RecyclerView on the UI thread, because
            // this request can start while the list is in layout; the network call below starts
            // without waiting for it.
            requireActivity().runOnUiThread {
                binding.chatRecyclerview.post(Runnable {
                    adapter?.startUpload(position)
                    (adapter)?.notifyDataSetChanged()
                })
            }
        }
        // lastMessageID is always "0" here, and ConferenceId is this fragment's field converted to
        // text, not a value taken from the row.
        AndroidNetworking.upload(ApiClient.BASE_URL + "api/conversation/mobileUploadDocument")
            .addMultipartFile("FileDocument", model.file)
            .addMultipartParameter("voipToken", sessionManager.getUniqueID()!!)
            .addMultipartParameter("ConferenceId", conferenceId.toString())
            .addMultipartParameter("messageType", model.messageType.toString())
            .addMultipartParameter("mediaFileName ", model.fileName)
            .addMultipartParameter("lastMessageID", "0")
            .addMultipartParameter("mimeType", model.fileType).setTag("uploadTest")
            .setPriority(Priority.HIGH).build().setUploadProgressListener { bytesUploaded, totalBytes ->
                val progressInPercentage = (bytesUploaded * 100) / totalBytes
                try {
                    adapter?.updateProgress(position, progressInPercentage.toInt())
                } catch (e: Exception) {
                    Log.d("exception_progress",e.toString())
                }

            }.getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    Logs.p("Upload - onResponce - $response")
                    MyVariables.boolcheckupload = false
                    val messageList = response.optJSONArray("messageList") ?: JSONArray()
                    // The message id is read from the last entry of messageList. A reply without
                    // one marks the row failed, as an error reply does.
                    if (messageList.length() == 0) {
                        adapter?.uploadFailed(position, "2131951617")
                        return
                    }
                    val msgid = messageList.getJSONObject(messageList.length() - 1).getInt("messageId")
                    // Images, type 2, are stored as a JPEG copy; other types are copied byte for
                    // byte. Both are named after the server's id, so previewFile and the adapter
                    // can find them by messageId.
                    if (model.messageType == 2) {
                        saveImageToExternalStorage(model.file, model.fileName.toString(), conferenceId.toString(), msgid)
                    } else {
                        saveFileToExternalStorage(model.file, model.fileName.toString(), conferenceId.toString(), msgid)
                    }
                }

                override fun onError(anError: ANError?) {
                    // The flag is cleared and the error detail logged; the row's state is left to
                    // the adapter.
                    MyVariables.boolcheckupload = false
                    Logs.p("error  - ${anError?.errorDetail}")
                }
            })
     }
    /**
     * Maps the JSON onto FetchConversationMessageListModel by Gson field-name matching.
     */
    fun convertResponse(response: JSONObject): FetchConversationMessageListModel {
        return Gson().fromJson(response.toString(), FetchConversationMessageListModel::class.java)
    }
    /**
     * Only index 0 of the picked files becomes a row, so three picks give one row. With no adapter
     * yet, it builds one from that single row; otherwise the row is appended and the list scrolls
     * to its end.
     */
    private fun checkAdapterAndLoadData(imageFiles: Array<MediaFile>) {
        Logs.p("inside_checkAdapter $imageFiles")

        if(adapter == null)
        {
            Logs.p("Adapter is null")
            val list = ArrayList<UploadRequestModel>()

            if (imageFiles.isNotEmpty()) {

                imageFiles.forEachIndexed { index, imageFile ->
                    if (index == 0) {
                        Logs.p("index-$index")
                        list.add(createModelForAdapterWithDocType(imageFile))
                        Logs.p("listValues" + list.size)
                    }
                }
                initAdapter(list)

            } else Logs.p("files null or empty")
        }
        else
        {
            Logs.p("Adapter is not null")
            val list = ArrayList<UploadRequestModel>()
            if (imageFiles.isNotEmpty()) {

                imageFiles.forEachIndexed { index, imageFile ->
                    if (index == 0) {
                        Logs.p("index-$index")
                        list.add(createModelForAdapterWithDocType(imageFile))
                        Logs.p("listValues" + list.size)
                    }
                }
                adapter!!.addMoreItems(list)
                binding.chatRecyclerview.scrollToPosition(adapter!!.itemCount - 1)

            } else
                Logs.p("files null or empty")
        }

    }
    /**
     * Same flow as checkAdapterAndLoadData, except that every captured file becomes a row, so
     * three photos give three rows.
     */
    private fun checkAdapterAndLoadDataCamera(imageFiles: Array<MediaFile>) {
        Logs.p("inside_checkAdapter $imageFiles")

        if(adapter == null)
        {
            Logs.p("Adapter is null")
            val list = ArrayList<UploadRequestModel>()

            if (imageFiles.isNotEmpty()) {

                imageFiles.forEachIndexed { index, imageFile ->
                        list.add(createModelForAdapterWithDocType(imageFile))
                    Logs.p("listValues" + list.size)
                }
                initAdapter(list)

            } else Logs.p("files null or empty")
        }
        else
        {
            Logs.p("Adapter is not null")
            val list = ArrayList<UploadRequestModel>()
            if (imageFiles.isNotEmpty()) {

                imageFiles.forEachIndexed { index, imageFile ->
                        Logs.p("index-$index")
                        list.add(createModelForAdapterWithDocType(imageFile))
                    Logs.p("listValues" + list.size)
                }
                adapter!!.addMoreItems(list)
                binding.chatRecyclerview.scrollToPosition(adapter!!.itemCount - 1)

            } else
                Logs.p("files null or empty")
        }

    }
     /**
      * The local row takes its name and extension from the cached File, a timestamp in the device
      * default zone (text rows use UTC), messageType 2 and the error text "No Error".
      */
     fun createModelForAdapterWithDocType(mediaFile: MediaFile): UploadRequestModel {
        val fileType = mediaFile.file.extension
        val fileName = mediaFile.file.name
        val calendar=Date()
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val formattedDate: String = simpleDateFormat.format(calendar)
        val newData: FetchConversationMessageListModel = FetchConversationMessageListModel(0,conferenceId!!.toInt(),"",2,"",formattedDate,true,0,"")
        return UploadRequestModel(mediaFile.file,fileName, fileName, fileType, 0, 0,false, "No Error",2,newData)
    }

    /**
     * Each branch of the when passes the same type it matched, so only 2, 3 and 4 add a row; any
     * other type leaves the list empty, and with no adapter that builds an empty chat.
     */
    private fun checkAdapterAndLoadDataforMultipleImages(imageFile: MediaFile?,filename:String,fileExtension:String,messageType: Int) {
        Logs.p("checkAdapterAndLoadDataforMultipleImages $imageFile")
        if(adapter == null)
        {
            Logs.p("Adapter is null")
            val list = ArrayList<UploadRequestModel>()

            if (imageFile!=null) {

                when (messageType) {
                    2 -> {
                        list.add(createModelForAdapterWithDocTypeMultipleImages(imageFile,filename,fileExtension,2))
                    }
                    3 -> {
                        list.add(createModelForAdapterWithDocTypeMultipleImages(imageFile,filename,fileExtension,3))
                    }
                    4 -> {
                        list.add(createModelForAdapterWithDocTypeMultipleImages(imageFile,filename,fileExtension,4))
                    }
                }

                Logs.p("listValues" + list.size)
                initAdapter(list)

            } else Logs.p("files null or empty")
        }

        else
        {
            Logs.p("Adapter is not null")
            val list = ArrayList<UploadRequestModel>()
            if (imageFile!=null) {

                when (messageType) {
                    2 -> {
                        list.add(createModelForAdapterWithDocTypeMultipleImages(imageFile,filename,fileExtension,2))
                        Logs.p("listValues" + list.size)
                    }
                    3 -> {
                        list.add(createModelForAdapterWithDocTypeMultipleImages(imageFile,filename,fileExtension,3))
                    }
                    4 -> {
                        list.add(createModelForAdapterWithDocTypeMultipleImages(imageFile,filename,fileExtension,4))
                        Logs.p("listValues" + list.size)
                    }
                }

                adapter!!.addMoreItems(list)
                binding.chatRecyclerview.scrollToPosition(adapter!!.itemCount - 1)

            } else
                Logs.p("files null or empty")
        }
    }
    //function for multiple images
    fun createModelForAdapterWithDocTypeMultipleImages(file: MediaFile, filename:String, fileExtension:String, messageType: Int): UploadRequestModel {

        Logs.p("createModelForAdapterWithDocTypeMultipleImages")
        Log.d("file",file.toString())
        Log.d("filename",filename)
        // The name and extension come from the caller, usually the picker's display name, and not
        // from the cached File, whose name FileUtils.from chose; the timestamp uses the device
        // default zone.
        val calendar= Date()
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val formattedDate: String = simpleDateFormat.format(calendar)
        val newData: FetchConversationMessageListModel = FetchConversationMessageListModel(0,conferenceId!!.toInt(),"",messageType,"",formattedDate,true,0,"")
        return UploadRequestModel(file.file,filename,filename,fileExtension,
            0, 0, false, "No Error",messageType, newData
        )

    }
    /**
     * For content URIs, the name is DISPLAY_NAME from the first row of the query. Otherwise, or
     * when that is null, it is the last path segment: "/a/b/c.pdf" gives "c.pdf", a path with no
     * slash is returned whole, and a URI with no path throws at the !!.
     */
    fun getFileName(uri: Uri): String {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor: Cursor? = requireContext().contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                cursor?.close()
            }
        }
        if (result == null) {
            result = uri.path
            val cut = result!!.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }
        return result
    }
    /**
     * Text after the last dot: "a.b.pdf" gives "pdf", and a name with no dot gives the whole
     * string.
     */
    fun getFileextenstion(file: String): String? {
        return file.substring(file.lastIndexOf(".") + 1, file.length)
    }
    fun createModelForAdapterWithDocTypeFile(file: File,filename: String,fileExtension:String): UploadRequestModel {

        Logs.p("createModelForAdapterWithDocTypeMultipleImages")

        // A type 4 row with an empty string where the other factories put the timestamp, so the
        // scroll header hides while this row is first visible.
        val newData: FetchConversationMessageListModel = FetchConversationMessageListModel(0,conferenceId!!.toInt(),"",4,"","",true,0,"")
        return UploadRequestModel(file,filename,filename,fileExtension,
            0, 0, false, "No Error",4, newData
        )
    }

    /**
     * Looks for exactly messageId_conferenceId_fileName among this conference's copies: id 42,
     * conference "7" and "a.pdf" give "42_7_a.pdf", and a null id gives "null_7_a.pdf". Files are
     * shared through the FileProvider authority packageName + ".provider" with a read grant.
     */
    fun previewFile(fileName: String, messageId: Int?) {
        listFile = getListOfFileFromStorage()
        listFileFinal = checkforconferenceId(listFile)
        Log.d("size_list",listFileFinal!!.size.toString())

            if (listFileFinal?.isNotEmpty() == true) {
                for (file in listFileFinal!!) {
                    Log.d("received_filename", fileName)
                    val filenameonly=messageId.toString()+ "_" + conferenceId + "_" +fileName
                    Log.d("preview_filename",file.name + "filename")
                    if (file.name == filenameonly) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        val uri = Uri.parse(file.absolutePath)
                        val path = uri.path
                        Log.d("previewuri", path.toString())
                        // The MIME type is chosen by substring tests on the whole path in this
                        // order, and the first match wins: "r.docx" matches ".doc", "s.pptx"
                        // matches ".ppt", and "v.mpeg" reaches the video branch.
                        if (uri.toString().contains(".doc") || uri.toString().contains(".docx")) {
                            // Word document
                            val uriToString = Uri.parse(file.path)
                            val fileCheck=File(uriToString.path)
                            // When the file is gone, no data or type is set, and startActivity
                            // below still runs with the bare ACTION_VIEW intent.
                            if(fileCheck.exists()) {
                                // Get URI and MIME type of file
                                val contentUri = FileProvider.getUriForFile(
                                    requireContext(),
                                    requireContext().packageName + ".provider",
                                    fileCheck
                                )
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.setDataAndType(contentUri, "application/msword")
                            }

                        } else if (uri.toString().contains(".pdf")) {
                            val uriToString = Uri.parse(file.path)
                            val fileCheck=File(uriToString.path)
                            if (fileCheck.exists()) {
                                // Get URI and MIME type of file
                                val contentUri = FileProvider.getUriForFile(
                                    requireContext(),
                                    requireContext().packageName + ".provider",
                                    fileCheck
                                )
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.setDataAndType(contentUri, "application/pdf")
                            }
                        } else if (uri.toString().contains(".ppt") || uri.toString().contains(".pptx")) {
                            // Powerpoint file
                            val uriToString = Uri.parse(file.path)
                            val fileCheck=File(uriToString.path)
                            // Get URI and MIME type of file
                            val contentUri = FileProvider.getUriForFile(
                                requireContext(),
                                requireContext().packageName + ".provider",
                                fileCheck
                            )
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.setDataAndType(contentUri, "application/vnd.ms-powerpoint")
                        } else if (uri.toString().contains(".xls") || uri.toString().contains(".xlsx")) {
                            // Excel file
                            val uriToString = Uri.parse(file.path)
                            val fileCheck=File(uriToString.path)
                            if (fileCheck.exists()) {
                                // Get URI and MIME type of file
                                val contentUri = FileProvider.getUriForFile(
                                    requireContext(),
                                    requireContext().packageName + ".provider",
                                    fileCheck
                                )
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.setDataAndType(contentUri, "application/vnd.ms-excel")
                            }

                        } else if (uri.toString().contains(".zip") || uri.toString().contains(".rar")) {
                            // Archive file
                            val uriToString = Uri.parse(file.path)
                            val fileCheck=File(uriToString.path)
                            if (fileCheck.exists()) {
                                // Get URI and MIME type of file
                                val contentUri = FileProvider.getUriForFile(
                                    requireContext(),
                                    requireContext().packageName + ".provider",
                                    fileCheck
                                )
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.setDataAndType(contentUri, if (uri.toString().contains(".zip")) "application/zip" else "application/x-rar-compressed")
                            }
                        } else if (uri.toString().contains(".rtf")) {
                            // RTF file
                            val uriToString = Uri.parse(file.path)
                            val fileCheck=File(uriToString.path)
                            if (fileCheck.exists()) {
                                // get URI and MIME type of file
                                val contentUri = FileProvider.getUriForFile(
                                    requireContext(),
                                    requireContext().packageName + ".provider",
                                    fileCheck
                                )
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.setDataAndType(contentUri, "application/rtf")
                            }
                        } else if (uri.toString().contains(".wav") || uri.toString().contains(".mp3")) {
                            // WAV or MP3 audio file
                            val uriToString = Uri.parse(file.path)
                            val fileCheck=File(uriToString.path)
                            if (fileCheck.exists()) {
                                // Get URI and MIME type of file
                                val contentUri = FileProvider.getUriForFile(
                                    requireContext(),
                                    requireContext().packageName + ".provider",
                                    fileCheck
                                )
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.setDataAndType(contentUri, if (uri.toString().contains(".mp3")) "audio/mpeg" else "audio/x-wav")
                            }
                        } else if (uri.toString().contains(".gif")) {
                            // GIF file
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            // This branch uses the listed file directly, without the exists check
                            // the neighbouring branches make.
                            intent.setDataAndType(FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".provider", file), "image/gif")
                        } else if (uri.toString().contains(".jpg") || uri.toString().contains(".jpeg") || uri.toString()
                                .contains(".png")
                        ) {
                            // JPG file
                            val uriToString = Uri.parse(file.path)
                            val fileCheck=File(uriToString.path)
                            if (fileCheck.exists()) {
                                // Get URI and MIME type of file
                                val contentUri = FileProvider.getUriForFile(
                                    requireContext(),
                                    requireContext().packageName + ".provider",
                                    fileCheck
                                )
                                // PNG copies are also sent with the image/jpeg type.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.setDataAndType(contentUri, "image/jpeg")
                            }
                        } else if (uri.toString().contains(".txt")) {
                            // txt file
                            val uriToString = Uri.parse(file.path)
                            val fileCheck=File(uriToString.path)
                            if (fileCheck.exists()) {
                                // Get URI and MIME type of file
                                val contentUri = FileProvider.getUriForFile(
                                    requireContext(),
                                    requireContext().packageName + ".provider",
                                    fileCheck
                                )
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.setDataAndType(contentUri, "text/plain")
                            }
                        } else if (uri.toString().contains(".3gp") || uri.toString().contains(".mpg") || uri.toString()
                                .contains(".mpeg") || uri.toString().contains(".mpe") || uri.toString()
                                .contains(".mp4") || uri.toString().contains(".avi")
                        ) {
                            // Video files
                            val uriToString = Uri.parse(file.path)
                            val fileCheck=File(uriToString.path)
                            if (fileCheck.exists()) {
                                // Get URI and MIME type of file
                                val contentUri = FileProvider.getUriForFile(
                                    requireContext(),
                                    requireContext().packageName + ".provider",
                                    fileCheck
                                )
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.setDataAndType(contentUri, "video/*")
                            }
                        } else {
                            val uriToString = Uri.parse(file.path)
                            val fileCheck=File(uriToString.path)
                            if (fileCheck.exists()) {
                                // Get URI and MIME type of file
                                val contentUri = FileProvider.getUriForFile(
                                    requireContext(),
                                    requireContext().packageName + ".provider",
                                    fileCheck
                                )
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.setDataAndType(contentUri, "*/*")
                            }
                        }
                        // A directory holds each name once, so at most one file matches and at
                        // most one viewer is started.
                        startActivity(intent)
                    }
                }
            }

    }
    /**
     * Creates the folder when needed. listFiles returns null when the path is not a readable
     * directory, and checkforconferenceId treats that as no files.
     */
    private fun getListOfFileFromStorage(): Array<File>? {

        val folderfile = File("$cacheDirectoryPath/saved_images")
        if (!folderfile.exists()) {
            folderfile.mkdirs()
        }
        return File(folderfile.path).listFiles()
    }
    /**
     * Keeps files whose second "_"-separated segment, the conference id of the
     * messageId_conferenceId_fileName names, equals conferenceId. With id "7", "42_7_a.jpg"
     * matches and "7_3_b.pdf" does not.
     */
    fun checkforconferenceId(listFile: Array<File>?) : Array<File>{
        var fileout: Array<File> = arrayOf()
        if(listFile!=null) {
            for (file in listFile)
            {
                val list = file.name.split("_")
                Log.d("list",list.toString())
                // drop(1).take(1) gives the second segment or nothing, so a name without "_" is
                // skipped instead of throwing; a null conferenceId never equals a segment.
                for (item in list.drop(1).take(1))
                {
                    if(item== conferenceId )
                    {
                        fileout = append(fileout, file)

                    }
                }
            }

        }
        return fileout
    }
    /**
     * Returns a new array one element longer with element last; arr must not be null.
     */
    fun append(arr:  Array<File>?, element: File): Array<File> {
        val list: MutableList<File> = arr!!.toMutableList()
        list.add(element)
        return list.toTypedArray()
    }
    /**
     * Asks the view model with MessageId as a one-element JSONArray; the answer is only logged and
     * no file is written here.
     */
    fun downloadFile(messageId: Int?)
    {
        val id= sessionManager.getUniqueID()!!
        val conferenceIdInt =conferenceId?.toInt()
        val messageIds=JSONArray()
        messageIds.put(messageId)
        val params = HashMap<Any, Any>()
        params["VoipToken"] = sessionManager.getUniqueID().toString()
        params["ConferenceId"] = conferenceIdInt!!
        params["MessageId"] = messageIds
        viewModel.downloadFile(params).observe(viewLifecycleOwner){
            Logs.p("DownloadFileModel : $it")
        }
    }

    @SuppressLint("LongLogTag")
    fun downloadFilenew(
        messageId: Int?,
        position:Int
    ) {
        // Pauses polling until onResponse or onError clears the flag, so the row at position is
        // not rebuilt away during the download.
        MyVariables.boolcheckdownload = true
        Log.d(
            "url",
            ApiClient.BASE_URL + "api/conversation/mobileDownloadFile"
        )
        val messageIds = JSONArray()
        messageIds.put(messageId)
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MessageID", messageIds)
            jsonObject.put("ConferenceId", conferenceId?.toInt())
            Log.d("Jsonobject", jsonObject.toString())
            jsonObject.put("VoipToken", sessionManager.getUniqueID().toString())
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        val bodyid=conferenceId?.toInt()
        AndroidNetworking.post(ApiClient.BASE_URL + "api/conversation/mobileDownloadFile")
            .addJSONObjectBody(jsonObject)
            .setTag("test")
            .setPriority(Priority.HIGH)
            .build()
            .setDownloadProgressListener { bytesDownloaded, totalBytes ->
                val progress = (bytesDownloaded * 100 / totalBytes)
                Log.d("progress", progress.toString())
                if(progress.toInt() == 100) {
                    try{
                        Log.d("inside", "100")
                        adapter?.notifyItemChanged(position)
                    } catch (e: Exception) {
                        Log.e("exception",e.toString())
                    }
                }

            }
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    MyVariables.boolcheckdownload = false
                    Log.d("printingdownload", response.toString())
                    try {
                        // The row is told the download completed before successCode or the payload
                        // are checked, so it is notified even when nothing is saved.
                        adapter?.notifydownloadComplete(position) // final call to download complete
                        val messageType: Int = response!!.getInt("messageType")
                        val encodedString = response.getString("fileData")
                        val receivedMessageId: Int = response.getInt("messageId")
                        val fileName: String = response.getString("fileName")
                        val mimetype: String = response.getString("mimeType")
                        val successCode: Int = response.getInt("successCode")
                        if (successCode == 1) //to check if successcode is one or not
                        {
                            // The two strings are joined with nothing between them: "report" and
                            // ".pdf" give "report.pdf".
                            val receivedfile = fileName + mimetype
                            when (messageType) {
                                // The image bytes are decoded to a Bitmap and written as PNG to
                                // cacheDir/receivedfile by bitmapToFile, then saved again as JPEG
                                // in saved_images under receivedMessageId. Types 3 and 4 are named
                                // with the requested messageId instead. A null from bitmapToFile
                                // throws at the !!, and the outer catch logs it.
                                2 -> {
                                    // for images
                                    val pureBase64EncodedeStr = encodedString.toByteArray()
                                    val decodedString: ByteArray = Base64.decode(pureBase64EncodedeStr, Base64.DEFAULT)
                                    val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                                    val bitmapreceivedfile: File? = bitmapToFile(decodedByte,receivedfile)
                                    saveImageToExternalStorage(bitmapreceivedfile!!,bitmapreceivedfile.name,bodyid.toString(),receivedMessageId)
                                }
                                3 -> {
                                    val pureBase64EncodedeStr = encodedString.toByteArray()
                                    val decodedString: ByteArray = Base64.decode(pureBase64EncodedeStr, Base64.DEFAULT)

                                    val folderfile = File("$cacheDirectoryPath/saved_images")
                                    folderfile.mkdirs()
                                    val newfile = File(
                                        folderfile,
                                        messageId.toString() + "_" + conferenceId + "_" + receivedfile
                                    )
                                    // The canonical-path check drops the response when
                                    // receivedfile would resolve outside saved_images, for example
                                    // a name containing "../", and leaves the folder untouched.
                                    if (!isWithinDirectory(folderfile, newfile)) {
                                        Logs.p("Error occurred Downloading")
                                        return
                                    }
                                    if (newfile.exists()) newfile.delete() //to delete if file already exists
                                    try {
                                        val fOut = FileOutputStream(newfile)
                                        fOut.write(decodedString)
                                        fOut.flush()
                                        fOut.close()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                4 -> {
                                    val pureBase64EncodedeStr = encodedString.toByteArray()
                                    val decodedString: ByteArray = Base64.decode(pureBase64EncodedeStr, Base64.DEFAULT)

                                    val folderfile = File("$cacheDirectoryPath/saved_images")
                                    folderfile.mkdirs()
                                    val newfile = File(
                                        folderfile,
                                        messageId.toString() + "_" + conferenceId + "_" + receivedfile
                                    )
                                    if (!isWithinDirectory(folderfile, newfile)) {
                                        Logs.p("Error occurred Downloading")
                                        return
                                    }
                                    if (newfile.exists()) newfile.delete() //to delete if file already exists
                                    try {
                                        val fOut = FileOutputStream(newfile)
                                        fOut.write(decodedString)
                                        fOut.flush()
                                        fOut.close()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }

                        } else {
                            Logs.p("Error occurred Downloading")
                        }
                    } catch (e: Exception) {
                        Log.d("Exception", e.toString())
                    }
                }

                override fun onError(anError: ANError?) {
                    // Clears the flag and logs the error body; the row keeps whatever progress
                    // state it last showed.
                    MyVariables.boolcheckdownload = false
                    Log.d("printingerror", anError?.errorBody.toString())

                }
            })

    }
    /**
     * Writes a PNG, where the quality argument has no effect, to cacheDir/fileNameToSave. A name
     * that escapes the cache folder raises IOException before file is set, so null is returned; a
     * failure after that returns the file as far as it was written.
     */
    fun bitmapToFile(bitmap: Bitmap, fileNameToSave: String): File? { // File name like "image.png"
        //create a file to write bitmap data
        var file: File? = null
        return try {
            val candidate = File(cacheDirectoryPath + File.separator + fileNameToSave)
            if (!isWithinDirectory(File(cacheDirectoryPath + File.separator), candidate)) {
                throw IOException("Invalid file name: $fileNameToSave")
            }
            file = candidate

            // createNewFile returns false when the file already exists; FileOutputStream below
            // overwrites it either way.
            file!!.createNewFile()
            //Convert bitmap to byte array
            val bos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos)
            val bitmapdata = bos.toByteArray()
            //write the bytes in file
            val fos = FileOutputStream(file)
            fos.write(bitmapdata)
            fos.flush()
            fos.close()
            file
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            file
        }
    }

    /**
     * Compares canonical paths, with ".." and symlinks resolved. The added separator stops a
     * sibling such as saved_images2 from passing as inside saved_images, and the directory itself
     * fails because its own path has no trailing separator.
     */
    private fun isWithinDirectory(directory: File, file: File): Boolean {
        val basePath = directory.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return file.canonicalPath.startsWith(prefix)
    }

    /**
     * Forces an immediate fetch from outside once the view exists; unlike the poll, it does not
     * check the MyVariables flags.
     */
    fun refreshApi() {
        if(viewcreated)
        {
            callfetchConversations(conferenceId!!.toInt())
        }
    }

    override fun onDestroy() {

        // Without this the handler would keep reposting runnableCode and keep a reference to the
        // fragment after it is destroyed.
        handler.removeCallbacks(runnableCode)
        super.onDestroy()
    }

}
