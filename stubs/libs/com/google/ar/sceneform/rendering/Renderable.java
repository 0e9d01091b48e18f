/* Stand-in for Sceneform (com.google.ar.sceneform), which no registry here serves and whose renderer needs a device: 
 * what a node shows; nothing is rendered. */
package com.google.ar.sceneform.rendering;

public class Renderable {
    private boolean shadowCaster = true;
    private boolean shadowReceiver = true;

    Renderable() { }

    public boolean isShadowCaster() { return shadowCaster; }

    public void setShadowCaster(boolean shadowCaster) { this.shadowCaster = shadowCaster; }

    public boolean isShadowReceiver() { return shadowReceiver; }

    public void setShadowReceiver(boolean shadowReceiver) { this.shadowReceiver = shadowReceiver; }
}
