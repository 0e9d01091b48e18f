/* Stand-in for Sceneform (com.google.ar.sceneform), which no registry here serves and whose renderer needs a device: 
 * one gesture of a transformable node, which can be turned off. */
package com.google.ar.sceneform.ux;

public class BaseTransformationController {
    private boolean enabled = true;

    BaseTransformationController() { }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
