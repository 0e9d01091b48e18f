/* Stand-in for ARCore (com.google.ar.core), a device API that needs an AR camera and native code: 
 * a position and a rotation (quaternion x, y, z, w). */
package com.google.ar.core;

public class Pose {
    private final float[] translation;
    private final float[] rotation;

    public Pose(float[] translation, float[] rotation) {
        this.translation = translation.clone();
        this.rotation = rotation.clone();
    }

    public float tx() { return translation[0]; }

    public float ty() { return translation[1]; }

    public float tz() { return translation[2]; }

    public float qx() { return rotation[0]; }

    public float qy() { return rotation[1]; }

    public float qz() { return rotation[2]; }

    public float qw() { return rotation[3]; }

    public float[] getTranslation() { return translation.clone(); }

    /** The vector rotated by this pose's rotation. */
    public float[] rotateVector(float[] v) {
        float x = qx(), y = qy(), z = qz(), w = qw();
        float ix = w * v[0] + y * v[2] - z * v[1];
        float iy = w * v[1] + z * v[0] - x * v[2];
        float iz = w * v[2] + x * v[1] - y * v[0];
        float iw = -x * v[0] - y * v[1] - z * v[2];
        return new float[]{
                ix * w + iw * -x + iy * -z - iz * -y,
                iy * w + iw * -y + iz * -x - ix * -z,
                iz * w + iw * -z + ix * -y - iy * -x};
    }

    @Override
    public String toString() {
        return "t:[" + tx() + ", " + ty() + ", " + tz() + "], q:[" + qx() + ", " + qy() + ", " + qz() + ", " + qw() + "]";
    }
}
