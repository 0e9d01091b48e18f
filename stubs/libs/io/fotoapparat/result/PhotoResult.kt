/* Stand-in for Fotoapparat (io.fotoapparat), the camera library, which no registry here serves and whose camera is a device:
 * a photo being taken. */
package io.fotoapparat.result

import android.graphics.Bitmap
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.Future

class PhotoResult internal constructor(private val picture: () -> Bitmap) {

    /** Writes the photo as a JPEG on the camera's thread. */
    fun saveToFile(file: File): Future<Unit> = CAMERA_THREAD.submit<Unit> {
        val bitmap = picture()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        bitmap.recycle()
    }

    private companion object {
        val CAMERA_THREAD = Executors.newSingleThreadExecutor()
    }
}
