/* Stand-in for Sceneform (com.google.ar.sceneform), which no registry here serves and whose renderer needs a device: 
 * the AR view. It shows a plain floor colour in place of the camera image, and while resumed it
 * updates its session and scene thirty times a second on the main thread. */
package com.google.ar.sceneform;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.ar.core.Frame;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;

public class ArSceneView extends FrameLayout {
    /**
     * Sceneform drives each frame from the display's Choreographer callback, whereas this stub
     * re-posts a Handler runnable on a fixed delay, so the frame timing here is not tied to the
     * screen's refresh.
     */
    private static final long FRAME_MS = 33;

    private final Scene scene = new Scene(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Session session;
    private Frame arFrame;
    private long lastFrameMs;
    private boolean resumed;

    public ArSceneView(Context context) {
        this(context, null);
    }

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(150, 130, 105));
    }

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            if (!resumed) return;
            long now = SystemClock.uptimeMillis();
            if (session != null) {
                session.setDisplayGeometry(0, getWidth(), getHeight());
                arFrame = session.update();
                Pose pose = arFrame.getCamera().getPose();
                scene.getCamera().setWorldPosition(new Vector3(pose.tx(), pose.ty(), pose.tz()));
                scene.getCamera().setWorldRotation(new Quaternion(pose.qx(), pose.qy(), pose.qz(), pose.qw()));
            }
            scene.dispatchUpdate(new FrameTime(now / 1000f, lastFrameMs == 0 ? 0f : (now - lastFrameMs) / 1000f));
            lastFrameMs = now;
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public void setupSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public Frame getArFrame() {
        return arFrame;
    }

    public Scene getScene() {
        return scene;
    }

    /**
     * In Sceneform, resume() declares CameraNotAvailableException, but this stub never throws.
     */
    public void resume() {
        if (resumed) return;
        resumed = true;
        if (session != null) session.resume();
        handler.post(update);
    }

    public void pause() {
        resumed = false;
        handler.removeCallbacks(update);
        if (session != null) session.pause();
    }

    /**
     * In Sceneform, destroy() also releases the view's renderer, but here it only pauses.
     */
    public void destroy() {
        pause();
    }
}
