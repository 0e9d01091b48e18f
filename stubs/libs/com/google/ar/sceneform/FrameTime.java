/* Stand-in for Sceneform (com.google.ar.sceneform), which no registry here serves and whose renderer needs a device: 
 * the time of a scene update. */
package com.google.ar.sceneform;

public class FrameTime {
    private final float startSeconds;
    private final float deltaSeconds;

    FrameTime(float startSeconds, float deltaSeconds) {
        this.startSeconds = startSeconds;
        this.deltaSeconds = deltaSeconds;
    }

    public float getStartSeconds() { return startSeconds; }

    public float getDeltaSeconds() { return deltaSeconds; }
}
