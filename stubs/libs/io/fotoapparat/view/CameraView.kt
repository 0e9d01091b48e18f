/* Stand-in for Fotoapparat (io.fotoapparat), the camera library, which no registry here serves and whose camera is a device:
 * the preview's view; it shows a plain colour for the lens in use, lighter with the torch on. */
package io.fotoapparat.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    internal fun showPreview(color: Int) = setBackgroundColor(color)

    internal fun hidePreview() = setBackgroundColor(Color.BLACK)
}
