/* Stand-in for Google's WebRTC build (org.webrtc), which needs native libraries that only a phone loads: 
 * the camera's frame target and thread. The stand-in camera gives plain grey 640x480 frames to its
 * listener, ten a second, while listening. */
package org.webrtc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Frames here do not come from the SurfaceTexture: while a sink listens, the helper makes dark
 * grey 640x480 frames every 100 ms. It ignores both the texture size set on it and the shared EGL
 * context.
 */
public class SurfaceTextureHelper {
    private static final int FRAME_INTERVAL_MS = 100;

    private final HandlerThread thread;
    private final Handler handler;
    private SurfaceTexture surfaceTexture;
    private volatile VideoSink listener;
    private int frameRotation;

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    private SurfaceTextureHelper(String threadName) {
        thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private final Runnable deliverFrame = new Runnable() {
        @Override
        public void run() {
            VideoSink sink = listener;
            if (sink == null) return;
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.DKGRAY);
            VideoFrame frame = new VideoFrame(new VideoFrame.BitmapBuffer(bitmap), frameRotation, System.nanoTime());
            sink.onFrame(frame);
            frame.release();
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public Handler getHandler() {
        return handler;
    }

    public synchronized SurfaceTexture getSurfaceTexture() {
        if (surfaceTexture == null) surfaceTexture = new SurfaceTexture(0);
        return surfaceTexture;
    }

    public void setTextureSize(int width, int height) {
        getSurfaceTexture().setDefaultBufferSize(width, height);
    }

    public void setFrameRotation(int rotation) {
        frameRotation = rotation;
    }

    public void startListening(VideoSink sink) {
        listener = sink;
        handler.removeCallbacks(deliverFrame);
        handler.post(deliverFrame);
    }

    public void stopListening() {
        listener = null;
        handler.removeCallbacks(deliverFrame);
    }

    public void dispose() {
        stopListening();
        thread.quitSafely();
        if (surfaceTexture != null) surfaceTexture.release();
    }
}
