/* Stand-in for EasyImage (pl.aprilapps.easyphotopicker), which no registry here serves: what the
 * picker reports. */
package pl.aprilapps.easyphotopicker

abstract class DefaultCallback {
    abstract fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource)

    open fun onImagePickerError(error: Throwable, source: MediaSource) {}

    open fun onCanceled(source: MediaSource) {}
}
