/* Stand-in for Sceneform (com.google.ar.sceneform), which no registry here serves and whose renderer needs a device: 
 * a light of the scene. */
package com.google.ar.sceneform.rendering;

public class Light {
    private float intensity;

    public Light(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() { return intensity; }

    public void setIntensity(float intensity) { this.intensity = intensity; }
}
