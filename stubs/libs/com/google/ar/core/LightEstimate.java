/* Stand-in for ARCore (com.google.ar.core), a device API that needs an AR camera and native code: 
 * the scene's light: an evenly lit room. */
package com.google.ar.core;

public class LightEstimate {
    LightEstimate() { }

    public float[] getEnvironmentalHdrMainLightIntensity() {
        // Fixed here; ARCore measures this from each camera frame.
        return new float[]{1f, 1f, 1f};
    }
}
