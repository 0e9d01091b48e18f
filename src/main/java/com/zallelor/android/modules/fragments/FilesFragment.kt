/*
 * Shows a four-column grid of the files kept in the app's cache folder saved_images, limited to
 * files whose name carries this fragment's conference id, and lets the user select, delete and
 * open them. The folder is created in onAttach, then read and filtered in onViewCreated and again
 * in refreshApi, and each refresh rebuilds the adapter from listFileFinal. Deleting first drops
 * the chosen files from listFileFinal and the grid. It then asks HomeActivityVM to delete them on
 * the server, and only when the reply's successCode reads 1 does it remove them from disk and
 * reload. Opening a file sends an ACTION_VIEW intent with a FileProvider content URI and a MIME
 * type picked from the path's extension.
 */
package com.zallelor.android.modules.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.zallelor.android.R
import com.zallelor.android.databinding.FragmentFilesBinding
import com.zallelor.android.helpers.CustomProgress
import com.zallelor.android.helpers.Logs
import com.zallelor.android.helpers.SessionManager
import com.zallelor.android.modules.adapter.ImageGridAdapter
import com.zallelor.android.modules.viewmodel.HomeActivityVM
import java.io.File

/**
 * Both constructor parameters have defaults, so the fragment can also be built with no arguments.
 * Any values passed reach the fields both through init and through the arguments bundle.
 */
class FilesFragment(conferenceId:String? = null,companyName:String = "") : Fragment() {

    /**
     * Set in onCreateView. Every method that touches views, initAdapter included, must run after
     * that point, or reading this lateinit property throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentFilesBinding

    //instance of viewmodel
    lateinit var viewModel: HomeActivityVM

    //session manager to get the token
    private lateinit var sessionManager: SessionManager
    var companyName = ""
    //variable for all the file list array
    var listFile : Array<File>? =null

    //variable for only the particular conference id file list array
    var listFileFinal : Array<File>? =null


    //conference Id to check which files to show
    var conferenceId:String?=null


    /**
     * Created in onViewCreated, so showProgress and hideProgress only work after that point.
     */
    private lateinit var customProgress: CustomProgress
    /**
     * Stays empty until onAttach fills it with the cache directory. The saved_images paths used
     * for listing and deleting files are all built from it.
     */
    var cacheDirectoryPath = ""

    // adapter for the images view
    var adapter:ImageGridAdapter?=null


    // whether the view has been created, so the data can be refreshed
    private var viewcreated : Boolean=false


    /**
     * The constructor arguments are copied into the mutable fields, and later code reads
     * conferenceId and companyName only through those fields. They are kept in the arguments
     * too, so a fragment the system rebuilds with no arguments to its constructor gets them back
     * in onCreate.
     */
    init {
        // Because the fields take the constructor values at once, they are usable even before
        // onCreate runs.
        this.conferenceId=conferenceId
        this.companyName=companyName
        arguments = Bundle().apply {
            putString("conferenceId", conferenceId)
            putString("companyName", companyName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bundle values replace the fields. requireArguments throws only when no bundle is
        // set, and init always sets one.
        conferenceId = requireArguments().getString("conferenceId")
        // The two-argument getString returns "" when the key is absent or holds null, so
        // companyName never becomes null.
        companyName = requireArguments().getString("companyName", "")
    }


    // get the cache directory path
    override fun onAttach(context: Context) {
        // cacheDir is app-private storage that the system may clear when space runs low, so the
        // grid shows only what is left there.
        cacheDirectoryPath = context.cacheDir.toString()
        val files = File(cacheDirectoryPath + "/saved_images")
        // Creating the folder here means it exists before onViewCreated lists it.
        // getListOfFileFromStorage repeats the check for later calls, in case the folder was
        // removed in the meantime.
        if (!files.exists()) {
            files.mkdirs()
        }
        super.onAttach(context)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                             savedInstanceState: Bundle?): View {

        Log.d("inside_filefrag","onCreateView")
        // Inflate the layout for this fragment

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_files, container, false)
        // Gives LiveData used by the layout's data binding a lifecycle, so the bindings update and
        // stop along with this fragment.
        binding.lifecycleOwner = this
        // ViewModelProvider(this) scopes HomeActivityVM to this fragment. The instance is
        // therefore separate from any held by the activity or by other fragments.
        viewModel = ViewModelProvider(this).get(HomeActivityVM::class.java)
        sessionManager = SessionManager(requireContext())



        // Marks the binding as set, which lets refreshStoragedata rebuild the grid. Nothing in
        // this class ever clears the flag again.
        viewcreated=true
        return binding.root
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("inside_filefrag","onViewCreated")
        // Lists every file in the folder, then keeps only this conference's files. Both arrays
        // must be set before initAdapter runs, because it reads listFileFinal.
        listFile = getListOfFileFromStorage()
        listFileFinal=checkforconferenceId(listFile)

        initAdapter()
        Log.d("listFile", listFile?.size.toString())

        // Created here so the delete handler below can show it when the user confirms a deletion.
        customProgress= CustomProgress(requireContext())

        // Swaps the llSelectfiles control for the llFiles panel and calls setboolforcheck on the
        // adapter. Cancel and delete both swap the two controls back.
        binding.llSelectfiles.setOnClickListener {
            binding.llFiles.visibility= View.VISIBLE
            binding.llSelectfiles.visibility=View.GONE
            adapter?.setboolforcheck()

        }
        binding.deleteButton.setOnClickListener {
            // Both lists are filled in step: for each selected file, its message id and its stored
            // name are added at the same index. deleteFromStorage later pairs them again by that
            // index.
            val messageId = ArrayList<String>()
            val messageNameArray=ArrayList<String>()
            Log.d("ondeletclick","ondeleteclick")
            // deletepos holds the names of the picked files, as the comparison with file.name
            // below shows. If adapter or deletepos is null, this test is false, so the else branch
            // runs; the null check there then skips the loop and only resets the view.
            if(adapter?.deletepos?.size==0){
                alertOk(resources.getString(R.string.file_selection_alert))
            }else{

                if(listFileFinal!=null && adapter?.deletepos!=null){
                    // The progress dialog stays on until deletefromdb's reply hides it, either
                    // directly on failure or through deleteFromStorage.
                    showProgress()
                    for(file in listFileFinal!!){
                        // Every listed file is compared with every selected name. A name listed
                        // twice in deletepos adds that file's ids twice, while the second remove
                        // finds nothing and leaves the array as it is.
                        for (selectedName in adapter?.deletepos!!){
                            if(file.name==selectedName){
                                // listFileFinal is replaced with a shorter copy, while the for
                                // loop keeps walking the array it started with, so the file is
                                // found again by its place in the copy.
                                listFileFinal= remove(listFileFinal!!,listFileFinal!!.indexOf(file))
                                Log.d("printingarray",listFileFinal.toString())
                                // With limit 3 the split stops after two cuts, so underscores
                                // inside the file name survive. For example, m12_c7_photo_1.jpg
                                // gives [m12, c7, photo_1.jpg].
                                val getrowData = file.name.split("_",limit = 3)
                                val dataSize = getrowData.size
                                // file.name  ----->  messageid + "_" + conferenceid + "_" + filename
                                Log.d("printinglist",getrowData[0])

                                // The first part is the message id that is sent to the server.
                                messageId.add(getrowData[0])
                                if(dataSize == 4){
                                    val finalText = "ei_${getrowData[dataSize - 1]}"
                                    messageNameArray.add(finalText)
                                    Log.d("finalname",finalText)
                                }else{
                                    // The last part, photo_1.jpg in the example, is the stored
                                    // name. deleteFromStorage joins it back with the message id
                                    // and conferenceId to rebuild the path.
                                    messageNameArray.add(getrowData[dataSize - 1])
                                    Log.d("messagenameAray",messageNameArray.toString())
                                }

                                Log.d("messageIdArray",messageId.toString())
                            }
                        }
                    }

                    Log.d("afterdeletion",listFileFinal?.size.toString())

                    //call api to delete from server
                    deletefromdb(conferenceId,messageId,messageNameArray)

                }

                // Rebuilds the grid from the shortened listFileFinal immediately, before the
                // server replies, and leaves selection mode.
                initAdapter()
                binding.llFiles.visibility= View.GONE
                binding.llSelectfiles.visibility=View.VISIBLE


            }
            Log.d("messageIdarray",messageId.toString())

        }

        // Leaving without deleting rebuilds the adapter over the unchanged listFileFinal, so the
        // grid goes back to a new adapter over the same files.
        binding.cancel.setOnClickListener {
            binding.llFiles.visibility=View.GONE
            binding.llSelectfiles.visibility=View.VISIBLE
            initAdapter()
        }
    }


    // function to get all the list of files inside our folder in storage
    private fun getListOfFileFromStorage():Array<File>?{

        // Called on every refresh, so files saved into this folder elsewhere appear the next time
        // the list reloads.
        val mediaStorageDir = File((cacheDirectoryPath + "/saved_images"))
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs()
        }

        // listFiles returns null when the path is not a readable folder, and its entries come in
        // no guaranteed order. checkforconferenceId treats a null result as empty.
        return mediaStorageDir.listFiles()
    }


    // set the adapter for the recyclerview of files
    private fun initAdapter(){
        // Each call sets a new four-column vertical staggered layout and a new adapter, so the
        // previous adapter, including its deletepos, is dropped.
        binding.filesRecyclerview.layoutManager=StaggeredGridLayoutManager(4,StaggeredGridLayoutManager.VERTICAL)
        adapter=ImageGridAdapter(requireContext(),listFileFinal,this)
        binding.filesRecyclerview.adapter=adapter
        adapter!!.notifyDataSetChanged()
    }


    // removes the element at the given index and sends back a new array
    fun remove(arr: Array<File>, index: Int): Array<File> =
        if (index in arr.indices) arr.filterIndexed { i, _ -> i != index }
            .toTypedArray() else arr


    // function to hit the api to delete the selected  images from  the database
    fun deletefromdb(conferenceId:String?,messageID:ArrayList<String>?,messageNameArray:ArrayList<String>?){

        Log.d("messageID",messageID.toString())

        // The map sent to deleteFile has three keys: voipToken from the session, conferenceId
        // (which may be null) and the list of message ids.
        val map=HashMap<String,Any?>()
        // The !! throws NullPointerException when the session has no unique id, before any request
        // is made.
        map["voipToken"]=sessionManager.getUniqueID()!!
        map["conferenceId"]=conferenceId
        map["messageID"]=messageID

        // The unchecked cast only changes the static type; generics are erased, so it cannot fail
        // at runtime. The observer is tied to viewLifecycleOwner, so a reply that arrives after
        // the view is destroyed is not delivered, and the files stay on disk.
        @Suppress("UNCHECKED_CAST")
        viewModel.deleteFile(map as HashMap<Any, Any>).observe(viewLifecycleOwner){
            Logs.p("DeleteFileModel : $it")
            Log.d("Successcode_delete",it.successCode.toString())
            // successCode is compared as text, so only a value whose toString() is "1" deletes the
            // local files. Any other value, including null, hides the progress and leaves the files
            // on disk and in the grid.
            when(it.successCode.toString()){
                "1" ->{
                    /* /delete image from storage location*/
                    deleteFromStorage(conferenceId,messageID,messageNameArray)
                }
                else -> {
                    hideProgress()
                    // The grid already hid the chosen files; they stay, so it shows them again.
                    refreshApi()
                }


            }
        }

    }

    //function to check for the conference id from file name and select only those file

    fun checkforconferenceId(listFile:Array<File>?):Array<File>{
        // The result starts empty, so a null listFile, or a null conferenceId that no name part
        // can equal, yields an empty array.
        var listfilewithconfrID=arrayOf<File>()
        listFile?.forEach { file ->
        val name=    file.name
           // Only the second underscore-separated part, the conference id of the
           // messageId_conferenceId_fileName names, is compared with conferenceId.
           val list= name.split("_")
            Log.d("list",list.toString())
            // drop(1).take(1) yields the second part when the name has at least one underscore and
            // nothing otherwise, so names without an underscore never match. For m12_c7_photo.jpg
            // it yields c7.
            list.drop(1).take(1).forEach {
               if(it==conferenceId){
                 // Each match copies the whole result array through append, leaving the previous
                 // array untouched.
                 listfilewithconfrID=listfilewithconfrID.append(file)
               }
            }
        }
        return listfilewithconfrID
    }
    /**
     * Copies the receiver into a mutable list, adds the element and returns a new array, leaving
     * the receiver unchanged. In this class it is only called on the non-null array started in
     * checkforconferenceId.
     */
    fun Array<File>?.append(element: File): Array<File> {
        val list = this?.toMutableList()
        list!!.add(element)
        return list.toTypedArray()
    }
     /**
      * Runs only after the server reports success. Each path is rebuilt as
      * folder/messageId_conferenceId_name. This reproduces the file's own name, because
      * checkforconferenceId kept only files whose second part equals conferenceId.
      */
     fun deleteFromStorage(conferenceId: String?, messageID: ArrayList<String>?, messageNameArray:ArrayList<String>?) {
         messageNameArray?.forEachIndexed { index, item ->
             val path = "${cacheDirectoryPath + "/saved_images"}/${messageID!![index]}_${conferenceId}_${item}"
             Log.d("deletion_path",path)
                 val file = File(path)
                 Log.d("bool",file.absoluteFile.exists().toString())
                 // A missing file is skipped. The result of delete is only logged, so a file that
                 // could not be removed stays on disk and reappears on the next refresh.
                 if (file.exists()) {
                     Log.d("insidefile","exists")
                     Log.d("deletedfromStorage",file.delete().toString())
                 }
                 // The reload runs once, at the last pair, after every file has been tried.
                 // refreshApi re-reads the folder, and hideProgress ends the dialog that the
                 // delete click started.
                 if (index == messageNameArray.size - 1) {
                     refreshApi()
                     // Refresh Gallery
                     initAdapter()
                     hideProgress()
                 }
         }

    }




    // opens the file in a viewer app picked by its extension, shared through the FileProvider
     fun previewFile(file: File?) {
         // The intent is started at the end whichever branch runs. In the branches that check for
         // the file, a missing file leaves the intent with no data or type.
         val intent = Intent()
         intent.action = Intent.ACTION_VIEW
         // The path is parsed as a Uri only so its text can be tested. For a plain path, toString
         // gives the same string back, so the tests below match anywhere in the full path, not
         // only at its end.
         val uri: Uri = Uri.parse(file?.absolutePath)
         Log.d("previewuri", uri.path.toString())
         run {
             if (!uri.toString().contains(".doc")) {
                 if (!uri.toString().contains(".docx")) {
                     if (uri.toString().contains(".pdf")) {
                         //pdf
                         val fileCheck = File(Uri.parse(file?.path).path)
                         if(fileCheck.exists()){
                             // getUriForFile needs the authority packageName.provider to match a
                             // FileProvider the app declares, and the file to lie under one of
                             // that provider's configured paths; otherwise it throws
                             // IllegalArgumentException. FLAG_GRANT_READ_URI_PERMISSION lets the
                             // chosen viewer read this one content URI.
                             val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                             intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                             intent.setDataAndType(contentUri, "application/pdf")


                         }
                     } else if (!uri.toString().contains(".ppt")) {
                         if (!uri.toString().contains(".pptx")) {
                             if (!uri.toString().contains(".xls")) {
                                 if (!uri.toString().contains(".xlsx")) {
                                     if (!uri.toString().contains(".zip")) {
                                         if (!uri.toString().contains(".rar")) {
                                             if (uri.toString().contains(".rtf")) {
                                                 //Rich text format

                                                 val fileCheck = File(Uri.parse(file?.path).path)
                                                 if(fileCheck.exists()){
                                                     val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                                     intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                     intent.setDataAndType(contentUri, "application/rtf")
                                                 }

                                             } else if (!uri.toString().contains(".wav")) {
                                                 if (!uri.toString().contains(".mp3")) {
                                                     // Unlike most branches, the .gif branch builds the
                                                     // content URI straight from the Uri's path, with no
                                                     // check that the file exists.
                                                     if (uri.toString().contains(".gif")) {
                                                         //GIF file
                                                         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                         intent.setDataAndType(FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",File(uri.path!!)), "image/gif")
                                                     } else if (!uri.toString().contains(".jpg")) {
                                                         if (!uri.toString().contains(".jpeg")) {
                                                             if (!uri.toString().contains(".png")) {
                                                                 if (uri.toString().contains(".txt")) {
                                                                     //Text file
                                                                     val fileCheck = File(Uri.parse(file?.path).path)
                                                                     if(fileCheck.exists()){
                                                                         val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                                                         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                                         intent.setDataAndType(contentUri, "text/plain")
                                                                     }

                                                                 } else if (!uri.toString()
                                                                         .contains(".3gp")
                                                                 ) {
                                                                     if (!uri.toString()
                                                                             .contains(".mpg")
                                                                     ) {
                                                                         if (!uri.toString()
                                                                                 .contains(
                                                                                     ".mpeg"
                                                                                 )
                                                                         ) {
                                                                             if (!uri.toString()
                                                                                     .contains(
                                                                                         ".mpe"
                                                                                     )
                                                                             ) {
                                                                                 if (!uri.toString()
                                                                                         .contains(
                                                                                             ".mp4"
                                                                                         )
                                                                                 ) {
                                                                                     if (!uri.toString()
                                                                                             .contains(
                                                                                                 ".avi"
                                                                                             )
                                                                                     ) {
                                                                                         val fileCheck = File(Uri.parse(file?.path).path)
                                                                                         if(fileCheck.exists()){
                                                                                             val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                                                                             intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                                                             intent.setDataAndType(contentUri, "*/*")
                                                                                         }
                                                                                     } else{
                                                                                         val fileCheck = File(Uri.parse(file?.path).path)
                                                                                         if(fileCheck.exists()){
                                                                                             val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                                                                             intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                                                             intent.setDataAndType(contentUri, "video/*")
                                                                                         }

                                                                                     }
                                                                                 } else {
                                                                                     val fileCheck = File(Uri.parse(file?.path).path)
                                                                                     if(fileCheck.exists()){
                                                                                         val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                                                                         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                                                         intent.setDataAndType(contentUri, "video/*")
                                                                                     }

                                                                                 }

                                                                             } else {
                                                                                 //MPEG format
                                                                                 val fileCheck = File(Uri.parse(file?.path).path)
                                                                                 if(fileCheck.exists()){
                                                                                     val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                                                                     intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                                                     intent.setDataAndType(contentUri, "video/*")
                                                                                 }

                                                                             }

                                                                         } else {
                                                                             //mpegformat
                                                                             val fileCheck = File(Uri.parse(file?.path).path)
                                                                             if(fileCheck.exists()){
                                                                                 val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                                                                 intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                                                 intent.setDataAndType(contentUri, "video/*")
                                                                             }

                                                                         }

                                                                     } else {
                                                                         //MPEG format
                                                                         val fileCheck = File(Uri.parse(file?.path).path)
                                                                         if(fileCheck.exists()){
                                                                             val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                                                             intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                                             intent.setDataAndType(contentUri, "video/*")
                                                                         }

                                                                     }

                                                                 } else {
                                                                     //3GP video file
                                                                     val fileCheck = File(Uri.parse(file?.path).path)
                                                                     if(fileCheck.exists()){
                                                                         val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                                                         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                                         intent.setDataAndType(contentUri, "video/*")
                                                                     }

                                                                 }
                                                             } else {
                                                                 //Image file
                                                                 val fileCheck = File(Uri.parse(file?.path).path)
                                                                 // Paths with .png get the same image/jpeg type as
                                                                 // .jpg and .jpeg.
                                                                 if(fileCheck.exists()){
                                                                     val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                                                     intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                                     intent.setDataAndType(contentUri, "image/jpeg")
                                                                 }

                                                             }
                                                         } else {
                                                             //Image file
                                                             val fileCheck = File(Uri.parse(file?.path).path)
                                                             if(fileCheck.exists()){
                                                                 val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                                                 intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                                 intent.setDataAndType(contentUri, "image/jpeg")
                                                             }

                                                         }
                                                     } else {
                                                         //Image file
                                                         val fileCheck = File(Uri.parse(file?.path).path)
                                                         if(fileCheck.exists()){
                                                             val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                                             intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                             intent.setDataAndType(contentUri, "image/jpeg")
                                                         }

                                                     }
                                                 } else {
                                                     //MP3 file
                                                     val fileCheck = File(Uri.parse(file?.path).path)
                                                     if(fileCheck.exists()){
                                                         val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                                         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                         intent.setDataAndType(contentUri, "audio/mpeg")
                                                     }

                                                 }


                                             } else {
                                                 //WAV file
                                                 val fileCheck = File(Uri.parse(file?.path).path)
                                                 if(fileCheck.exists()){
                                                     val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                                     intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                     intent.setDataAndType(contentUri, "audio/x-wav")
                                                 }

                                             }
                                         } else {
                                             //RAR file
                                             val fileCheck = File(Uri.parse(file?.path).path)
                                             if(fileCheck.exists()){
                                                 val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                                 intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                 intent.setDataAndType(contentUri, "application/x-rar-compressed")
                                             }

                                         }
                                     } else {
                                         //ZIP file
                                         val fileCheck = File(Uri.parse(file?.path).path)
                                         if(fileCheck.exists()){
                                             val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                             intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                             intent.setDataAndType(contentUri, "application/zip")
                                         }

                                     }
                                 } else {
                                     //excel sheet
                                     val fileCheck = File(Uri.parse(file?.path).path)
                                     if(fileCheck.exists()){
                                         val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                         intent.setDataAndType(contentUri, "application/vnd.ms-excel")
                                     }

                                 }
                             } else {
                                 //excel sheet
                                 val fileCheck = File(Uri.parse(file?.path).path)
                                 // Reached by any path containing .xls, which includes .xlsx, so
                                 // both open as application/vnd.ms-excel.
                                 if(fileCheck.exists()){
                                     val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                                     intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                     intent.setDataAndType(contentUri, "application/vnd.ms-excel")
                                 }

                             }
                         } else {
                             //powerpoint
                             val fileCheck = File(Uri.parse(file?.path).path)
                             val contentUri = FileProvider.getUriForFile(requireContext(),
                                     requireContext().packageName + ".provider",
                                     fileCheck)
                             intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                             intent.setDataAndType(contentUri, "application/vnd.ms-powerpoint")

                         }
                     } else {
                         //powerpoint
                         val fileCheck = File(Uri.parse(file?.path).path)
                         // Any path containing .ppt, including .pptx, lands here. Unlike most
                         // branches, it builds the URI without checking that the file exists.
                         val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                         intent.setDataAndType(contentUri, "application/vnd.ms-powerpoint")

                     }
                 } else {
                     //word document
                     val fileCheck = File(Uri.parse(file?.path).path)
                     if(fileCheck.exists()){
                         val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                         intent.setDataAndType(contentUri, "application/msword")
                     }

                 }
             } else {

                 // Reached by any path containing .doc. Since that also covers .docx, both open as
                 // application/msword.
                 val fileCheck = File(Uri.parse(file?.path).path)
                 if(fileCheck.exists()){
                     val contentUri = FileProvider.getUriForFile(requireContext(),requireContext().packageName+".provider",fileCheck)
                     intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                     intent.setDataAndType(contentUri, "application/msword")
                 }

             }
         }
         // startActivity throws ActivityNotFoundException when no installed app accepts the
         // intent's data and type.
         startActivity(intent)
     }




     /**
      * Only logs. The list is reloaded through setUserVisibleHint and the delete flow, not here.
      */
     override fun onResume() {
        Log.d("resume_file","onResume")
         super.onResume()
     }


     /**
      * customProgress is lateinit, so this must not run before onViewCreated.
      */
     fun showProgress(){
         customProgress.progressShow()
     }
     fun hideProgress(){
         customProgress.progressHide()
     }

     /**
      * Re-reads the folder and filters it by conferenceId again. The arrays are refreshed even
      * before the view exists; only the grid rebuild waits for it.
      */
     fun refreshApi(){
         //reload the files from storage and refresh the list
         listFile = getListOfFileFromStorage()
         listFileFinal=checkforconferenceId(listFile)
         refreshStoragedata()
     }

     //refresh our adapter data
     fun refreshStoragedata(){
         // viewcreated guards the lateinit binding used inside initAdapter, so a refresh before
         // onCreateView only updates the arrays.
         if(viewcreated){
             initAdapter()
             Log.d("refresh",listFileFinal.toString())
         }
         else{
             Log.d("notcreated","notcreated")
         }
     }




     //Alert using alertDialog just to alert the userr
    fun alertOk(message: String){
        // requireContext throws IllegalStateException when the fragment is not attached. The
        // dialog uses my_dialog_theme and closes when its single button is pressed.
        AlertDialog.Builder(requireContext(),R.style.my_dialog_theme)
            .setTitle(resources.getString(R.string.alert_with_exclamation))
            .setMessage(message)
            .setPositiveButton(resources.getString(R.string.positive_button)) { dialog, _ ->
                dialog.dismiss()

            }
            .setIcon(R.mipmap.ic_launcher)
            .show()
    }

    /*Checking fragment visibility*/
    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Pagers that use the older visibility hint call this, and the call can come before
        // onAttach or onCreateView.
        super.setUserVisibleHint(isVisibleToUser)
        // Each time the page becomes visible, the files are reloaded and selection mode is left.
        // If the view does not exist yet, refreshApi skips the grid, and the binding read then
        // throws UninitializedPropertyAccessException, which the catch absorbs.
        if(isVisibleToUser){
            try {
                refreshApi()
                binding.llFiles.visibility=View.GONE
                binding.llSelectfiles.visibility=View.VISIBLE
            }
            catch (ex:Exception){
                // ignored while the view is not ready yet
            }
        }
    }


}
