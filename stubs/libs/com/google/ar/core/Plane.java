/* Stand-in for ARCore (com.google.ar.core), a device API that needs an AR camera and native code: 
 * the floor, a horizontal plane Session.FLOOR_Y below the start pose, FLOOR_SIZE metres square. */
package com.google.ar.core;

public class Plane implements Trackable {
    static final float FLOOR_SIZE = 20f;

    Plane() { }

    @Override
    public TrackingState getTrackingState() { return TrackingState.TRACKING; }

    public Pose getCenterPose() {
        return new Pose(new float[]{0f, Session.FLOOR_Y, 0f}, new float[]{0f, 0f, 0f, 1f});
    }

    public boolean isPoseInPolygon(Pose pose) {
        return Math.abs(pose.tx()) <= FLOOR_SIZE / 2 && Math.abs(pose.tz()) <= FLOOR_SIZE / 2;
    }
}
