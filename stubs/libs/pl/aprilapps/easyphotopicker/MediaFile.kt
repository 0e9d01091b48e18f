/* Stand-in for EasyImage (pl.aprilapps.easyphotopicker), which no registry here serves: a picked
 * item, its uri and the file it was copied to. */
package pl.aprilapps.easyphotopicker

import android.net.Uri
import android.os.Parcelable
import java.io.File
import kotlinx.parcelize.Parcelize

@Parcelize
class MediaFile(val uri: Uri, val file: File) : Parcelable
