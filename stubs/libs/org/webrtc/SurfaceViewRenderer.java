/* Stand-in for Google's WebRTC build (org.webrtc), which needs native libraries that only a phone loads: 
 * a SurfaceView that draws each frame it is given, scaled to fit. */
package org.webrtc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Draws only BitmapBuffer frames, straight onto the surface's canvas, and ignores each frame's
 * rotation. Its init and release do nothing, whereas the library's set up and tear down an OpenGL
 * renderer.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private boolean mirror;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** rendererEvents: the renderer's callbacks; the app passes none. */
    public void init(EglBase.Context sharedContext, Object rendererEvents) {
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!(frame.getBuffer() instanceof VideoFrame.BitmapBuffer)) return;
        SurfaceHolder holder = getHolder();
        if (holder.getSurface() == null || !holder.getSurface().isValid()) return;
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) return;
        try {
            VideoFrame.BitmapBuffer buffer = (VideoFrame.BitmapBuffer) frame.getBuffer();
            float scale = Math.min(canvas.getWidth() / (float) buffer.getWidth(), canvas.getHeight() / (float) buffer.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(mirror ? -scale : scale, scale);
            if (mirror) matrix.postTranslate(buffer.getWidth() * scale, 0);
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(buffer.getBitmap(), matrix, null);
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public void release() {
    }
}
