/* Stand-in for ARCore (com.google.ar.core), a device API that needs an AR camera and native code: 
 * the device camera's pose in a frame. */
package com.google.ar.core;

public class Camera {
    private final Pose pose;

    Camera(Pose pose) {
        this.pose = pose;
    }

    public Pose getPose() { return pose; }

    /**
     * Always TRACKING here; ARCore reports PAUSED while tracking is lost.
     */
    public TrackingState getTrackingState() { return TrackingState.TRACKING; }
}
