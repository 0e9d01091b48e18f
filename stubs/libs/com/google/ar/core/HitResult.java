/* Stand-in for ARCore (com.google.ar.core), a device API that needs an AR camera and native code: 
 * where a screen ray met a trackable. */
package com.google.ar.core;

public class HitResult {
    private final Session session;
    private final Pose hitPose;
    private final Trackable trackable;
    private final float distance;

    HitResult(Session session, Pose hitPose, Trackable trackable, float distance) {
        this.session = session;
        this.hitPose = hitPose;
        this.trackable = trackable;
        this.distance = distance;
    }

    public Pose getHitPose() { return hitPose; }

    public Trackable getTrackable() { return trackable; }

    public float getDistance() { return distance; }

    public Anchor createAnchor() { return session.createAnchor(hitPose); }
}
