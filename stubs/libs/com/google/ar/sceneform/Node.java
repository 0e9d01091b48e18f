/* Stand-in for Sceneform (com.google.ar.sceneform), which no registry here serves and whose renderer needs a device: 
 * a node of the scene with a pose relative to its parent. */
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Light;
import com.google.ar.sceneform.rendering.Renderable;

import java.util.ArrayList;
import java.util.List;

public class Node extends NodeParent {
    public interface LifecycleListener {
        void onActivated(Node node);

        void onUpdated(Node node, FrameTime frameTime);

        void onDeactivated(Node node);
    }

    private NodeParent parent;
    private Vector3 localPosition = Vector3.zero();
    private Quaternion localRotation = new Quaternion();
    private Renderable renderable;
    private Light light;
    private boolean enabled = true;
    private final List<LifecycleListener> lifecycleListeners = new ArrayList<>();

    public NodeParent getParent() {
        return parent;
    }

    public void setParent(NodeParent newParent) {
        if (parent == newParent) return;
        boolean wasActive = isActive();
        if (parent != null) parent.detach(this);
        parent = newParent;
        if (parent != null) parent.attach(this);
        boolean active = isActive();
        if (active != wasActive) {
            for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
                if (active) listener.onActivated(this);
                else listener.onDeactivated(this);
            }
        }
    }

    public Scene getScene() {
        NodeParent at = parent;
        while (at instanceof Node) at = ((Node) at).parent;
        return at instanceof Scene ? (Scene) at : null;
    }

    public boolean isActive() {
        // Sceneform also counts a node as inactive when any ancestor is disabled, but this stub
        // checks only this node's own flag and whether it reaches a scene.
        return enabled && getScene() != null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sceneform fires onActivated or onDeactivated when toggling the flag changes the node's
     * active state, but this stub only stores the flag and calls no listener.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Renderable getRenderable() {
        return renderable;
    }

    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
    }

    public Light getLight() {
        return light;
    }

    public void setLight(Light light) {
        this.light = light;
    }

    /**
     * This returns the stored vector itself, where Sceneform returns a copy, so changing the
     * result moves the node here.
     */
    public Vector3 getLocalPosition() {
        return localPosition;
    }

    public void setLocalPosition(Vector3 position) {
        localPosition = position;
    }

    public Quaternion getLocalRotation() {
        return localRotation;
    }

    public void setLocalRotation(Quaternion rotation) {
        localRotation = rotation;
    }

    private Node parentNode() {
        return parent instanceof Node ? (Node) parent : null;
    }

    public Vector3 getWorldPosition() {
        Node up = parentNode();
        if (up == null) return localPosition;
        return Vector3.add(up.getWorldPosition(), Quaternion.rotateVector(up.getWorldRotation(), localPosition));
    }

    public void setWorldPosition(Vector3 position) {
        Node up = parentNode();
        if (up == null) {
            localPosition = position;
            return;
        }
        Quaternion inverse = up.getWorldRotation();
        inverse = new Quaternion(-inverse.x, -inverse.y, -inverse.z, inverse.w);
        localPosition = Quaternion.rotateVector(inverse, Vector3.subtract(position, up.getWorldPosition()));
    }

    public Quaternion getWorldRotation() {
        Node up = parentNode();
        return up == null ? localRotation : Quaternion.multiply(up.getWorldRotation(), localRotation);
    }

    public void setWorldRotation(Quaternion rotation) {
        Node up = parentNode();
        if (up == null) {
            localRotation = rotation;
            return;
        }
        Quaternion parentRotation = up.getWorldRotation();
        localRotation = Quaternion.multiply(
                new Quaternion(-parentRotation.x, -parentRotation.y, -parentRotation.z, parentRotation.w), rotation);
    }

    public void addLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    void dispatchUpdate(FrameTime frameTime) {
        // In Sceneform an inactive node receives no update, but this stub updates every node in
        // the tree, disabled ones included.
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) listener.onUpdated(this, frameTime);
        for (Node child : getChildren()) child.dispatchUpdate(frameTime);
    }
}
