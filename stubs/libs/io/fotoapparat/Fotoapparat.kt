/* Stand-in for Fotoapparat (io.fotoapparat), the camera library, which no registry here serves and whose camera is a device:
 * the camera. Its stand-in device has a back and a front lens and a torch; a photo is a plain
 * 640x480 picture of the preview's colour. */
package io.fotoapparat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.Flash
import io.fotoapparat.selector.LensPosition
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.selector.back
import io.fotoapparat.view.CameraView

class Fotoapparat(
    context: Context,
    private val view: CameraView,
    lensPosition: LensPositionSelector = back(),
    cameraConfiguration: CameraConfiguration = CameraConfiguration.default(),
) {
    private var lens: LensPosition = LensPosition.entries.lensPosition() ?: LensPosition.BACK
    private var flash: Flash = Flash.entries.(cameraConfiguration.flashMode)() ?: Flash.OFF
    private var started = false

    private fun previewColor(): Int = when {
        flash == Flash.TORCH -> Color.rgb(230, 220, 160)
        lens == LensPosition.FRONT -> Color.rgb(70, 90, 120)
        else -> Color.rgb(90, 110, 80)
    }

    private fun show() {
        if (started) view.post { view.showPreview(previewColor()) }
    }

    fun start() {
        started = true
        show()
    }

    fun stop() {
        started = false
        view.post { view.hidePreview() }
    }

    fun switchTo(lensPosition: LensPositionSelector, cameraConfiguration: CameraConfiguration) {
        lens = LensPosition.entries.lensPosition() ?: lens
        flash = Flash.entries.(cameraConfiguration.flashMode)() ?: Flash.OFF
        show()
    }

    fun updateConfiguration(newConfiguration: UpdateConfiguration) {
        newConfiguration.flash?.let { flash = Flash.entries.it() ?: flash }
        show()
    }

    fun takePicture(): PhotoResult {
        val color = previewColor()
        return PhotoResult {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        }
    }
}
