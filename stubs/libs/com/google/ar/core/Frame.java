/* Stand-in for ARCore (com.google.ar.core), a device API that needs an AR camera and native code: 
 * one camera frame. hitTest casts the ray through a point of the view (vertical field of view
 * 60 degrees) from the camera's pose and returns its hit on the floor, if any. */
package com.google.ar.core;

import java.util.ArrayList;
import java.util.List;

public class Frame {
    private static final double VERTICAL_FOV = Math.toRadians(60);

    private final Session session;
    private final Camera camera;
    private final int viewWidth;
    private final int viewHeight;

    Frame(Session session, Pose cameraPose, int viewWidth, int viewHeight) {
        this.session = session;
        this.camera = new Camera(cameraPose);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public Camera getCamera() { return camera; }

    public LightEstimate getLightEstimate() { return new LightEstimate(); }

    /**
     * Only the one floor plane can be hit, so this gives at most one result; ARCore can return
     * several hits, nearest first.
     */
    public List<HitResult> hitTest(float x, float y) {
        List<HitResult> hits = new ArrayList<>();
        if (viewWidth <= 0 || viewHeight <= 0) return hits;
        float tan = (float) Math.tan(VERTICAL_FOV / 2);
        float aspect = viewWidth / (float) viewHeight;
        float[] local = {(2 * x / viewWidth - 1) * tan * aspect, (1 - 2 * y / viewHeight) * tan, -1f};
        Pose pose = camera.getPose();
        float[] dir = pose.rotateVector(local);
        if (dir[1] >= 0) return hits;
        float t = (Session.FLOOR_Y - pose.ty()) / dir[1];
        if (t <= 0) return hits;
        Pose hit = new Pose(new float[]{pose.tx() + dir[0] * t, Session.FLOOR_Y, pose.tz() + dir[2] * t},
                new float[]{0f, 0f, 0f, 1f});
        float length = (float) Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1] + dir[2] * dir[2]);
        hits.add(new HitResult(session, hit, session.floor, t * length));
        return hits;
    }
}
