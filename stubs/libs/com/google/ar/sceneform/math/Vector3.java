/* Stand-in for Sceneform (com.google.ar.sceneform), which no registry here serves and whose renderer needs a device: 
 * a 3D vector. */
package com.google.ar.sceneform.math;

public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3() { }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vector3 zero() { return new Vector3(); }

    public static Vector3 up() { return new Vector3(0f, 1f, 0f); }

    public static Vector3 add(Vector3 a, Vector3 b) { return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z); }

    public static Vector3 subtract(Vector3 a, Vector3 b) { return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z); }

    public static Vector3 cross(Vector3 a, Vector3 b) {
        return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    public float length() { return (float) Math.sqrt(x * x + y * y + z * z); }

    public Vector3 scaled(float factor) { return new Vector3(x * factor, y * factor, z * factor); }

    public Vector3 normalized() {
        float length = length();
        // Only an exact zero length gives the zero vector in this stub; Sceneform's normalized()
        // also gives zero for a nearly zero length.
        return length == 0f ? zero() : scaled(1f / length);
    }

    @Override
    public String toString() { return "[x=" + x + ", y=" + y + ", z=" + z + "]"; }
}
