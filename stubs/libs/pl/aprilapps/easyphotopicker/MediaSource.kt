/* Stand-in for EasyImage (pl.aprilapps.easyphotopicker), which no registry here serves: where
 * picked items come from. */
package pl.aprilapps.easyphotopicker

enum class MediaSource { GALLERY, DOCUMENTS, CAMERA_IMAGE, CAMERA_VIDEO, CHOOSER }
