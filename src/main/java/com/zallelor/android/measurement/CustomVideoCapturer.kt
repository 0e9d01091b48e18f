/*
 * Turns a view into a WebRTC frame source by drawing it into a bitmap on a repeating main-thread
 * task. startCapture sets the flag and posts the task. Each run emits a frame when the view has a
 * size and an observer is set, then reposts itself. stopCapture clears the flag and removes
 * pending runs. The observer comes only from initialize, so no frames flow before it.
 */
package com.zallelor.android.measurement

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.ar.sceneform.ArSceneView
import java.util.concurrent.TimeUnit
import org.webrtc.CapturerObserver
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoFrame

/**
 * Captures the AR view, framesPerSecond times a second, as the call's video frames.
 */
class CustomVideoCapturer(private val arSceneView: ArSceneView?, private var framesPerSecond: Int) : VideoCapturer {

    /**
     * Main looper, because views must be drawn on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var capturerObserver: CapturerObserver? = null
    private var isCapturing = false

    private val capture = object : Runnable {
        override fun run() {
            // A run already dequeued when capture stopped exits without reposting.
            if (!isCapturing) return
            val view = arSceneView
            val observer = capturerObserver
            if (view != null && observer != null && view.width > 0 && view.height > 0) {
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // Rotation 0, timestamp in nanoseconds of uptime, e.g. 2,500 ms gives
                // 2,500,000,000 ns.
                val frame = VideoFrame(VideoFrame.BitmapBuffer(bitmap), 0, TimeUnit.MILLISECONDS.toNanos(SystemClock.uptimeMillis()))
                observer.onFrameCaptured(frame)
                // Drops this side's reference once the observer has handled the frame.
                frame.release()
            }
            // Integer milliseconds, e.g. 30 fps waits 33 ms. framesPerSecond must be above zero.
            handler.postDelayed(this, 1000L / framesPerSecond)
        }
    }

    override fun initialize(surfaceTextureHelper: SurfaceTextureHelper?, context: Context?, capturerObserver: CapturerObserver?) {
        this.capturerObserver = capturerObserver
    }

    override fun startCapture(width: Int, height: Int, framerate: Int) {
        // A repeated start is ignored, so only one chain of runs is posted.
        if (isCapturing) return
        isCapturing = true
        capturerObserver?.onCapturerStarted(true)
        handler.post(capture)
    }

    override fun stopCapture() {
        if (!isCapturing) return
        isCapturing = false
        handler.removeCallbacks(capture)
        capturerObserver?.onCapturerStopped()
    }

    override fun changeCaptureFormat(width: Int, height: Int, framerate: Int) {
        // Takes effect at the next repost, not on a run already waiting.
        framesPerSecond = framerate
    }

    override fun dispose() = stopCapture()

    override fun isScreencast() = true
}
