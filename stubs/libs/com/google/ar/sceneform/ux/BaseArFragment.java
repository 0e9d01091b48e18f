/* Stand-in for Sceneform (com.google.ar.sceneform), which no registry here serves and whose renderer needs a device: 
 * a fragment holding an AR view and its session, resumed with the fragment. */
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;

public abstract class BaseArFragment extends Fragment {
    public interface OnTapArPlaneListener {
        void onTapPlane(HitResult hitResult, Plane plane, MotionEvent motionEvent);
    }

    public interface OnSessionInitializationListener {
        void onSessionInitialization(Session session);
    }

    private final TransformationSystem transformationSystem = new TransformationSystem();
    private ArSceneView arSceneView;
    private OnTapArPlaneListener onTapArPlaneListener;
    private OnSessionInitializationListener onSessionInitializationListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        arSceneView = new ArSceneView(requireContext());
        arSceneView.setOnTouchListener((view, event) -> {
            Frame frame = arSceneView.getArFrame();
            // This fires on any ACTION_UP for any plane hit. Sceneform's fragment waits for a
            // single tap from its gesture detector, needs the camera to be tracking, and needs the
            // hit pose to lie inside the plane's polygon.
            if (event.getAction() != MotionEvent.ACTION_UP || frame == null || onTapArPlaneListener == null) return false;
            for (HitResult hit : frame.hitTest(event.getX(), event.getY())) {
                if (hit.getTrackable() instanceof Plane) {
                    onTapArPlaneListener.onTapPlane(hit, (Plane) hit.getTrackable(), event);
                    return true;
                }
            }
            return false;
        });
        return arSceneView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The session is made straight away; Sceneform's fragment first asks for the camera
        // permission and for ARCore to be installed.
        if (arSceneView.getSession() == null) {
            Session session = new Session(requireContext());
            session.configure(getSessionConfiguration(session));
            arSceneView.setupSession(session);
            if (onSessionInitializationListener != null) onSessionInitializationListener.onSessionInitialization(session);
        }
        arSceneView.resume();
    }

    @Override
    public void onPause() {
        arSceneView.pause();
        super.onPause();
    }

    protected Config getSessionConfiguration(Session session) {
        return new Config(session);
    }

    public ArSceneView getArSceneView() {
        return arSceneView;
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }

    public void setOnTapArPlaneListener(OnTapArPlaneListener listener) {
        onTapArPlaneListener = listener;
    }

    public void setOnSessionInitializationListener(OnSessionInitializationListener listener) {
        onSessionInitializationListener = listener;
    }

    public void onUpdate(FrameTime frameTime) {
    }
}
