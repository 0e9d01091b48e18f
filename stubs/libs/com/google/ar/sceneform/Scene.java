/* Stand-in for Sceneform (com.google.ar.sceneform), which no registry here serves and whose renderer needs a device: 
 * the nodes of an AR view and its update listeners. */
package com.google.ar.sceneform;

import com.google.ar.sceneform.rendering.Light;

import java.util.concurrent.CopyOnWriteArrayList;

public class Scene extends NodeParent {
    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    private final Camera camera;
    private final Node sunlight = new Node();
    private final CopyOnWriteArrayList<OnUpdateListener> updateListeners = new CopyOnWriteArrayList<>();

    Scene(ArSceneView view) {
        camera = new Camera(view);
        sunlight.setLight(new Light(1000f));
        addChild(sunlight);
    }

    public Camera getCamera() {
        return camera;
    }

    public Node getSunlight() {
        return sunlight;
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        updateListeners.add(listener);
    }

    public void removeOnUpdateListener(OnUpdateListener listener) {
        updateListeners.remove(listener);
    }

    void dispatchUpdate(FrameTime frameTime) {
        for (Node child : getChildren()) child.dispatchUpdate(frameTime);
        for (OnUpdateListener listener : updateListeners) listener.onUpdate(frameTime);
    }
}
