/*
 * Shows a live camera preview with Fotoapparat, lets the user toggle the torch and switch lenses,
 * and captures photos into files under external storage that appear in a horizontal list. onCreate
 * binds the layout, builds the camera on the preview view and reads the company name from the
 * launching intent. onStart starts the camera only once permissions are held; otherwise it
 * requests them, and the permission callback calls onStart again when nothing was denied. Each
 * capture is saved, wrapped in a MediaFile and added to adapter2 after a one-second delay. Done
 * returns adapter2's files under "list", while Cancel returns a null list.
 */
package com.zallelor.android.modules.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.zallelor.android.databinding.ActivityCameraCapture2Binding
import com.zallelor.android.helpers.Logs
import com.zallelor.android.helpers.PermissionCheckManager
import com.zallelor.android.modules.adapter.CameraCaptureAdapter
import com.zallelor.android.modules.adapter.CameraCaptureAdapter2
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.selector.back
import io.fotoapparat.selector.front
import io.fotoapparat.selector.off
import io.fotoapparat.selector.torch
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import kotlin.random.Random
import pl.aprilapps.easyphotopicker.MediaFile

/**
 * Holds the camera, the capture list and two view-state flags that the click handlers keep in step
 * with the lens and torch.
 */
class CameraCaptureActivity2 : AppCompatActivity() {

    private lateinit var binding : ActivityCameraCapture2Binding
    private lateinit var fotoapparat: Fotoapparat
    private var adapter : CameraCaptureAdapter? = null
    private var adapter2: CameraCaptureAdapter2? = null
    /**
     * Tracks what the icon shows; a lens switch turns both off.
     */
    private var isFlashOn = false
    /**
     * Flipped on each rotate tap. While false, the next tap selects the front lens.
     */
    private var isFrontCameraOn = false
    /**
     * Must be set before the first capture, because createFile reads it. Only getIntentData sets
     * it, and only when the intent carries extras.
     */
    private lateinit var companyNametoDisplay: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initPhotoApp, which reads binding.cameraView.
        binding = DataBindingUtil.setContentView(this,com.zallelor.android.R.layout.activity_camera_capture2)
        fotoapparat = initPhotoApp()
        getIntentData()

        binding.imgCapture.setOnClickListener {
            Logs.p("capture")
            // The cap counts the photos taken here, which go to adapter2.
            if(adapter2 != null && adapter2!!.itemCount > 9) return@setOnClickListener
            capturePhoto()

        }

        binding.imgFlash.setOnClickListener {
            if(isFlashOn) {
                isFlashOn = false
                binding.imgFlash.setImageResource(com.zallelor.android.R.drawable.ic_camera_flash_off)
                flashOff()
            }
            else {
                isFlashOn = true
                binding.imgFlash.setImageResource(com.zallelor.android.R.drawable.ic_camera_flash_on)
                flashOn()
            }

        }


        binding.imgRotate.setOnClickListener {
            // The switch turns the torch off, so the flag and icon follow it.
            isFlashOn = false
            binding.imgFlash.setImageResource(com.zallelor.android.R.drawable.ic_camera_flash_off)
            if(isFrontCameraOn){
                isFrontCameraOn = false
                backCamera()
            }
            else {
                isFrontCameraOn = true
                frontCamera()
            }
        }

        binding.tvDone.setOnClickListener {
            Logs.p("tvDone")

            val data = Intent()
            val bundle = Bundle()
            // With no capture yet, adapter2 is null, so "list" is stored as null.
            bundle.putParcelableArrayList("list", adapter2?.getAllFiles())
            data.putExtras(bundle)
            setResult(RESULT_OK, data)

            finish()
        }

        binding.tvCancel.setOnClickListener {
            val data = Intent()
            val bundle = Bundle()
            // Cancel also reports RESULT_OK, so the caller can tell it from Done only by the null
            // "list".
            bundle.putParcelableArrayList("list", null)
            data.putExtras(bundle)
            setResult(RESULT_OK, data)

            finish()
        }
    }

    private fun frontCamera() {
        // Applying CameraConfiguration.default() replaces the whole configuration, flash included.
        fotoapparat.switchTo(
            lensPosition = front(),
            cameraConfiguration = CameraConfiguration.default()
        )
    }

    private fun backCamera() {
        fotoapparat.switchTo(
            lensPosition = back(),
            cameraConfiguration = CameraConfiguration.default()
        )
    }

    private fun flashOn() {
        // Only the flash setting is updated; the current lens stays as it is.
        fotoapparat.updateConfiguration(
            UpdateConfiguration(
                flash = torch()
            )
        )
    }

    private fun flashOff() {
        fotoapparat.updateConfiguration(
            UpdateConfiguration(
                flash = off()
            )
        )
    }

    private fun initPhotoApp(): Fotoapparat {
        return Fotoapparat(
            context = this,
            view = binding.cameraView
        )
    }

    private fun capturePhoto() {
        // takePicture returns a pending result, and nothing here waits for saveToFile to finish
        // writing.
        val photoResult = fotoapparat.takePicture()

        val file = createFile()
        photoResult.saveToFile(file)

        Logs.p("file name - " + file.path)
        val fileUri = Uri.fromFile(file)
        Logs.p("file uri - $fileUri")

        val mediaFile = MediaFile(fileUri,file)

        // Give the photo time to be written before showing it
        Handler(Looper.getMainLooper()).postDelayed({
            initAdapter2(mediaFile)
        }, 1000)

    }

    /**
     * Random.nextInt(1000) yields 0 to 999, so a name reads like "Acme_417.jpg".
     */
    private fun createFile(): File {
        return File(
            Environment.getExternalStorageDirectory(),
            "${companyNametoDisplay}_${Random.nextInt(1000)}.jpg"
        )
    }

    /**
     * Writes the bytes before building the MediaFile, so it adds to adapter2 at once with no
     * delay. Random.nextInt() can be negative, giving a name like "-12-photo1.jpg".
     */
    private fun createFileOnDisk(data: ByteArray) {
        var output: OutputStream? = null
        val filepath = Environment.getExternalStorageDirectory()
        val file = File(filepath, (Random.nextInt().toString())+"-photo1.jpg")
        try {
            output = FileOutputStream(file.path)
            output.write(data)
            output.close()
        }
        catch (e: Exception) {
            e.printStackTrace()
        }

        Logs.p("file name - " + file.path)
        val fileUri = Uri.fromFile(file)
        Logs.p("file uri - $fileUri")

        val mediaFile = MediaFile(fileUri,file)
        initAdapter2(mediaFile)

    }



    private fun addMoreInAdapter(list : MediaFile) {
        adapter?.addMore(list)
    }

    /**
     * Sets up the list with the first adapter type. initAdapter2 later replaces both the layout
     * manager and the adapter.
     */
    private fun initAdapter() {
        binding.rv.setHasFixedSize(true)
        binding.rv.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adapter = CameraCaptureAdapter(this, arrayListOf<MediaFile>())
        binding.rv.adapter = adapter
    }

    override fun onStart() {
        super.onStart()

        // Runs on every return to the foreground, so the camera starts only while permissions are
        // held.
        if (checkPermission()) {
            fotoapparat.start()
        } else {
            loadPermissions()
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with start in onStart and releases the camera while the activity is hidden.
        fotoapparat.stop()
    }


    fun loadPermissions(){
        Logs.p("loadPermissions")
        val permissionCheckManager = PermissionCheckManager(this)
        permissionCheckManager.makeRequest()
    }
    fun checkPermission(): Boolean{
        val permissionCheckManager = PermissionCheckManager(this)
        // The spread operator passes the permission array as varargs.
        return permissionCheckManager.hasPermissions(*PermissionCheckManager.permissionList)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PermissionCheckManager.REQUEST_PERMISSION_CODE -> {
                val permissionMap = HashMap<String,Int>()
                var deniedCount = 0
                var i=0
                // i indexes permissions and grantResults in parallel. For example, with
                // permissions [CAMERA, WRITE] and results [GRANTED, DENIED], the map ends as
                // {WRITE=-1} and deniedCount is 1.
                for(grant in grantResults){
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                        permissionMap[permissions[i]] = grantResults[i]
                        deniedCount++
                    }
                    i++
                }
                Logs.p("permission map - $permissionMap ")
                Logs.p("permission map size - ${permissionMap.size} ")

                if(deniedCount==0){
                    // Calls onStart directly so the camera starts now, since the system will not
                    // call it again for this grant.
                    onStart()
                }else{
                    // Android returns true here when camera access was refused without "don't ask
                    // again"; only then is the request repeated. Otherwise the preview stays
                    // stopped.
                    val isR = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)
                    if(isR){
                        loadPermissions()
                        Logs.p("rational if - ")

                    }else{
                        Logs.p("rational else - ")
                    }
                }
                return
            }
        }
    }

    private fun initAdapter2(list: MediaFile) {
        // The first photo creates adapter2 with a one-item list; later photos are appended through
        // addMore.
        if(adapter2 == null) {
            var uris = arrayListOf<MediaFile>()
            uris.add(list)

            binding.rv.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            adapter2 = CameraCaptureAdapter2(this, uris)
            binding.rv.adapter = adapter2

            binding.rv.post {
            }
        }else{
            adapter2?.addMore(list)
        }

    }

    private fun getIntentData() {

        intent.extras?.let {
            // The string template turns a missing "companyName" into the text "null" rather than
            // leaving the field unset.
            companyNametoDisplay = "${it.getString("companyName")}"
        }
    }

}
