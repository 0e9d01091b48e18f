/* Stand-in for ARCore (com.google.ar.core), a device API that needs an AR camera and native code: 
 * the AR session of a device held FLOOR_Y above a floor. The camera starts at the origin pitched
 * 45 degrees down; moveCamera is how the device is moved. */
package com.google.ar.core;

import android.content.Context;

public class Session {
    public static final float FLOOR_Y = -1.2f;

    final Plane floor = new Plane();
    private volatile Pose cameraPose = new Pose(new float[]{0f, 0f, 0f},
            new float[]{(float) -Math.sin(Math.PI / 8), 0f, 0f, (float) Math.cos(Math.PI / 8)});
    private Config config;
    private int viewWidth;
    private int viewHeight;

    public Session(Context context) {
        config = new Config(this);
    }

    public void configure(Config config) { this.config = config; }

    public Config getConfig() { return config; }

    /**
     * Does nothing here; ARCore's resume opens the camera and can throw
     * CameraNotAvailableException.
     */
    public void resume() { }

    public void pause() { }

    public void setDisplayGeometry(int rotation, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void moveCamera(Pose pose) { cameraPose = pose; }

    public Frame update() { return new Frame(this, cameraPose, viewWidth, viewHeight); }

    public Anchor createAnchor(Pose pose) { return new Anchor(pose); }
}
