/*
 * Checks that FlashlightCamera2Capturer can switch the torch of a Robolectric fake camera on and
 * off while capturing. The test registers one back camera with a flash, creates the capturer
 * through Cam2Enum and starts capture on a SurfaceTextureHelper thread. Once the first frame
 * arrives, it reads FLASH_MODE from the session's private request builder after each flash call.
 */
package org.webrtc

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
class FlashlightCamera2CapturerTest {

    /**
     * Polls every 10 ms with real sleeps for up to 5 s, without idling the main looper. It does
     * not fail on timeout, so the assertions after it do.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    /**
     * captureRequestBuilder is private, so reflection reads it. The result is the builder's
     * FLASH_MODE, or null if it was never set.
     */
    private fun flashMode(session: FlaslightCamera2Session): Int? {
        val field = FlaslightCamera2Session::class.java.getDeclaredField("captureRequestBuilder")
        field.isAccessible = true
        return (field.get(session) as CaptureRequest.Builder).get(CaptureRequest.FLASH_MODE)
    }

    @Test
    fun turnsTheTorchOnAndOff() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val back = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(manager).addCamera("0", back)

        // The cast fails unless Cam2Enum hands back the flashlight capturer for camera "0".
        val capturer = Cam2Enum(context).createCapturer("0", null) as FlashlightCamera2Capturer
        var started = false
        var frames = 0
        capturer.initialize(SurfaceTextureHelper.create("CaptureThread", null), context, object : CapturerObserver {
            override fun onCapturerStarted(success: Boolean) { started = success }
            override fun onCapturerStopped() {}
            override fun onFrameCaptured(frame: VideoFrame) { frames++ }
        })
        capturer.startCapture(640, 480, 30)
        waitFor { started && frames > 0 }
        assertTrue(started)
        assertEquals("0", capturer.cameraId)

        // The on call must leave FLASH_MODE_TORCH in the current session's request builder, and
        // the off call FLASH_MODE_OFF.
        capturer.turnOnFlashLight()
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, flashMode(capturer.cameraSession))
        capturer.turnOffFlashLight()
        assertEquals(CaptureRequest.FLASH_MODE_OFF, flashMode(capturer.cameraSession))
        capturer.stopCapture()
    }
}
