/* Stand-in for Fotoapparat (io.fotoapparat), the camera library, which no registry here serves and whose camera is a device:
 * the camera's settings. */
package io.fotoapparat.configuration

import io.fotoapparat.selector.FlashSelector
import io.fotoapparat.selector.off

data class CameraConfiguration(val flashMode: FlashSelector = off()) {
    companion object {
        fun default() = CameraConfiguration()
    }
}

data class UpdateConfiguration(val flash: FlashSelector? = null)
