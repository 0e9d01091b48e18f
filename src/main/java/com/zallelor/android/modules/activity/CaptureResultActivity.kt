package com.zallelor.android.modules.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.zallelor.android.R
import com.zallelor.android.databinding.ActivityCaptureResultBinding
import com.zallelor.android.helpers.Logs
import com.zallelor.android.modules.adapter.CaptureImagesAdapter
import com.zallelor.android.modules.adapter.CapturePagerAdapter
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

/**
 * Activity class for viewing captured photos before submitting
 * @property companyName is the company's name
 */

class CaptureResultActivity : AppCompatActivity() , CaptureImagesAdapter.OnImageTouch{
    private lateinit var binding:ActivityCaptureResultBinding
    private val CAMERA_CODE = 7877
    /**
     * Grid position of the selected photo; 1 is the first photo because the plus tile takes
     * position 0.
     */
    private var selectedPosition:Int? =1

    private var fromCamera:Boolean = false
    lateinit var companyName:String

    private var adapter: CaptureImagesAdapter?=null
    private var adapterPager: CapturePagerAdapter?=null
    private lateinit var easyImage: EasyImage
    override fun onAddImage() {
        adapter?.let{
            // The grid holds the plus tile plus at most 10 photos, so adding stops once it has 11
            // items.
            if(it.itemCount<11){
                if (fromCamera == false){
                    Logs.p("fromCamera - $fromCamera")
                    pickMultipleImagesGallery()
                }else {
                    val bundle = Bundle()
                    bundle.putString("companyName",companyName)
                    Logs.p("fromCamera - $fromCamera")
                    val intent = Intent(this,CameraCaptureActivity2::class.java)
                    intent.putExtras(bundle)
                    startActivityForResult(intent,CAMERA_CODE)
                }

            }
        }
    }

    override fun onImagePreview(uri: MediaFile, position: Int) {
        this.selectedPosition = position
        // The grid's position 0 is the plus tile, so grid position N shows pager page N-1;
        // onPageSelected adds the 1 back.
        binding.rvViewPager.setCurrentItem(position-1,false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this,R.layout.activity_capture_result)
        initEasyImage()
        getIntentData()

        binding.imgDelete.setOnClickListener {
            // A count of 1 means only the plus tile is left, so there is no photo to delete.
            if(adapter!!.itemCount>1){
                if(selectedPosition == 1){
                    adapter?.let {
                        it.removeItem(selectedPosition!!)
                    }
                    adapterPager?.let {
                        it.removeItem(selectedPosition!!-1)
                    }

                    // After deleting the first photo, selection moves to the last grid position;
                    // with 4 tiles left that is 3, and the pager, one behind the grid, goes to 2.
                    // With only the plus tile left it stays 1, where the next photo will be.
                    selectedPosition = maxOf(adapter!!.itemCount-1, 1)
                    Logs.p("selectedPosition if $selectedPosition")
                    binding.rvViewPager.setCurrentItem(selectedPosition!! - 1)
                }else{
                    adapter?.let {
                        it.removeItem(selectedPosition!!)
                    }
                    adapterPager?.let {
                        it.removeItem(selectedPosition!!-1)
                    }
                    // Any other deletion selects the grid item just before the removed one; from
                    // position 3 this gives 2.
                    selectedPosition = selectedPosition!! -1
                    Logs.p("selectedPosition else $selectedPosition")
                    binding.rvViewPager.setCurrentItem(selectedPosition!! - 1)
                }
            }
        }

        binding.tvCancel.setOnClickListener {
            finish()
        }

        val list = ArrayList<Any>()
        // The plus icon is the first grid item and acts as the add-image button.
        list.add(R.drawable.ic_plus_icon)

        initAdapter(list)

        binding.tvDone.setOnClickListener {
            Logs.p("tvDone")
            val intent = Intent()
            val bundle = Bundle()
            // Only MediaFile items go into the result, so the plus tile drawable id is left out.
            bundle.putParcelableArrayList("list",getUriList(adapter!!.getAllUri()))
            intent.putExtras(bundle)
            setResult(RESULT_OK, intent)
            finish()
        }

        // Opening the picker or camera right away means the screen never shows an empty grid on
        // first launch.
        if (fromCamera == false){
            Logs.p("fromCamera - $fromCamera")
            pickMultipleImagesGallery()
        }else {
            val bundle = Bundle()
            bundle.putString("companyName",companyName)
            Logs.p("fromCamera - $fromCamera")
            val intent = Intent(this,CameraCaptureActivity2::class.java)
            intent.putExtras(bundle)
            startActivityForResult(intent,CAMERA_CODE)
        }
    }

    /**
     * Function for retrieving intent data through activity intent:
     * whether opened from the camera activity or from the gallery photo picker, and the company name
     */
    private fun getIntentData(){
        intent.extras?.let{
            // Any value other than "camera", or no extras at all, leaves the gallery flow
            // selected.
            fromCamera = it.getString("from_where") == "camera"
            // When the extra is missing this stores the text "null", since toString is called on a
            // null String.
            companyName = it.getString("companyName").toString()
        }
    }

    /**
     * Initialize easy image and define parameters
     * @features setCopyImagesToPublicGalleryFolder = copy captured images to folder passed on @property setFolderName
     */
    private fun initEasyImage(){
        // Picked images are copied into a public "FieldPhotos" gallery folder, and more than one
        // image can be chosen at a time.
        easyImage = EasyImage.Builder(this)
            .setCopyImagesToPublicGalleryFolder(true)
            .setFolderName("FieldPhotos")
            .setChooserTitle("FieldPhotos")
            .allowMultiple(true)
            .build()
    }

    /**
     * Filters a mixed list down to its MediaFile items, keeping their order.
     */
    private fun getUriList(list: ArrayList<Any>): ArrayList<MediaFile> {
        val listFiles = ArrayList<MediaFile>()
        if (list.isNotEmpty()) {
            for (o in list) {
                if (o is MediaFile) listFiles.add(o)
            }
        }
        return listFiles
    }

    /**
     * Function for initializing adapter for images
     * @param uris is the list of items shown in the grid
     */
    private fun initAdapter(uris: List<Any>) {
        binding.rv.layoutManager = GridLayoutManager(this,5)
        // The adapter gets the same list object, so the plus tile added in onCreate becomes its
        // first item.
        adapter = CaptureImagesAdapter(uris as ArrayList<Any>,fromCamera)
        adapter!!.setListener(this)
        binding.rv.adapter = adapter
    }

    /**
     * Function for initializing the view pager adapter for images
     * @param uris is an array of Media Files
     */
    private fun initViewPager(uris: MutableList<MediaFile>){
        adapterPager = CapturePagerAdapter(this,uris as ArrayList<MediaFile>)
        binding.rvViewPager.adapter = adapterPager
        binding.rvViewPager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback(){

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                binding.rv.smoothScrollToPosition(position)
                // Shifts the page index by one to skip the plus tile at grid position 0, so page 0
                // highlights grid item 1, which delete then removes.
                adapter?.setSelectedPosition(position+1)
                selectedPosition = position+1
            }
        })
    }

    /**
     * Function for picking picture from the gallery feature
     *
     * @requires easyImage is instantiated
     */
    private fun pickMultipleImagesGallery() {
        easyImage.openGallery(this)
    }

    /**
     * Builds an intent for picking a single picture from the gallery; the intent is not launched
     */
    private fun pickSingleImageGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
    }

    @Deprecated("Deprecated in Java")
    @SuppressLint("LongLogTag")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Photos from the camera screen come back under "list"; a successful result without that
        // list closes this screen.
        if (resultCode == RESULT_OK && requestCode == CAMERA_CODE) {
            Logs.p("Photo selection"  )
            Log.d("inside","cameraback")
            val list =  data?.getParcelableArrayListExtra<MediaFile>("list")
            if (list != null) {
                handleMultiPicGalleryResultArrayList(list)
            }else{
                finish()
            }

        }

        if (resultCode == RESULT_CANCELED && requestCode == CAMERA_CODE) {
            Log.d("cancelled","cancelled")
            val list =  data?.getParcelableArrayListExtra<MediaFile>("list")
            Log.d("inside0", list?.size.toString())
            // Cancelling the camera with no photos closes this screen, so no empty review screen
            // is left behind; photos already shown stay for review.
            if (list == null && adapter!!.itemCount == 1) {
                finish()
            }

        }

        // Every result is also passed to EasyImage, which reacts only to its own gallery requests.
        easyImage.handleActivityResult(requestCode,resultCode,data,this,object :DefaultCallback(){
            override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                handleMultiPicGalleryResult(imageFiles)
            }

            override fun onImagePickerError(error: Throwable, source: MediaSource) {
                error.printStackTrace()
            }

            override fun onCanceled(source: MediaSource) {

            }
        })

    }

    /**
     * Function for handling data that is result from EasyImage (MEDIA FILES)
     * @param imageFiles is the file obtained from the gallery
     */
    private fun handleMultiPicGalleryResult(imageFiles: Array<MediaFile>){
        val list = ArrayList<MediaFile>()
        if(imageFiles.size>11-adapter!!.itemCount){
            if(imageFiles.isNotEmpty()){
                // Caps the batch at the free slots, counting the plus tile: with 4 tiles shown, 11
                // - 4 = 7 files are kept; this trim runs when more were picked than there is room for.
                var dif = 11 - (adapter!!.itemCount)
                adapter?.let {
                    dif = 11-(adapter!!.itemCount)
                }
                val selectedFiles = imageFiles.copyOfRange(0,dif)
                for(image in selectedFiles){
                    list.add(image)
                }
            }
        }else{
            if(imageFiles.isNotEmpty()){
                for(image in imageFiles){
                    list.add(image)
                }
            }
        }

        onImagesPicked(list)
    }

    private fun handleMultiPicGalleryResultArrayList(imageFiles: ArrayList<MediaFile>){
        onImagesPicked(imageFiles)
    }

    /**
     * Function for handling single picture captured in the gallery
     * @param data is the result intent carrying the picked image
     */
    private fun handleSinglePicGallaryResult(data:Intent?){
        onImagePicked(data!!.data)
    }

    /**
     * Function for handling multiple images picked from the gallery or captured by the camera
     * @param uris is the list of picked media files
     */
    private fun onImagesPicked(uris: MutableList<MediaFile>){
        // The same batch goes into the grid and the pager, so their positions stay one apart.
        adapter?.let{
            it.addMore(uris as ArrayList<MediaFile>)
        }

        // The pager is built from the first batch of photos; later batches are appended to it.
        adapterPager?.let {
            it.addMore(uris as ArrayList<MediaFile>)
        }?:run{
            initViewPager(uris)
        }

    }

    /**
     * Function for handling single image picked from the gallery
     * @param uri is the result of an image from @function handleSinglePicGallaryResult
     */
    private fun onImagePicked(uri:Uri?){
        Logs.p("Single URI : $uri")
    }
}
