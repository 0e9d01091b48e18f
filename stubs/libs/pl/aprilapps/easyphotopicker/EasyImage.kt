/* Stand-in for EasyImage (pl.aprilapps.easyphotopicker), which no registry here serves: opens the
 * system's picker for images and copies each picked item into a file, into the named folder of
 * the public Pictures when images are to be copied to the public gallery, else into the cache. */
package pl.aprilapps.easyphotopicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import java.io.File

class EasyImage private constructor(
    private val context: Context,
    private val chooserTitle: String,
    private val folderName: String,
    private val allowMultiple: Boolean,
    private val copyImagesToPublicGalleryFolder: Boolean,
) {

    class Builder(private val context: Context) {
        private var chooserTitle = ""
        private var folderName = "EasyImage"
        private var allowMultiple = false
        private var copyImagesToPublicGalleryFolder = false

        fun setChooserTitle(title: String) = apply { chooserTitle = title }
        fun setFolderName(name: String) = apply { folderName = name }
        fun allowMultiple(allow: Boolean) = apply { allowMultiple = allow }
        fun setCopyImagesToPublicGalleryFolder(copy: Boolean) = apply { copyImagesToPublicGalleryFolder = copy }
        fun build() = EasyImage(context, chooserTitle, folderName, allowMultiple, copyImagesToPublicGalleryFolder)
    }

    fun openGallery(activity: Activity) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
        activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), REQUEST_GALLERY)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity, callbacks: DefaultCallback) {
        if (requestCode != REQUEST_GALLERY) return
        if (resultCode != Activity.RESULT_OK || data == null) {
            callbacks.onCanceled(MediaSource.GALLERY)
            return
        }
        try {
            val uris = data.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } }
                ?: listOfNotNull(data.data)
            if (uris.isEmpty()) {
                callbacks.onCanceled(MediaSource.GALLERY)
                return
            }
            callbacks.onMediaFilesPicked(uris.map { MediaFile(it, copy(activity, it)) }.toTypedArray(), MediaSource.GALLERY)
        } catch (e: Exception) {
            callbacks.onImagePickerError(e, MediaSource.GALLERY)
        }
    }

    private fun copy(activity: Activity, uri: Uri): File {
        val folder = if (copyImagesToPublicGalleryFolder) {
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName)
        } else {
            File(context.cacheDir, "EasyImage")
        }
        folder.mkdirs()
        val name = activity.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null
        } ?: "${System.currentTimeMillis()}.jpg"
        val file = File(folder, name)
        activity.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    private companion object {
        const val REQUEST_GALLERY = 34961
    }
}
