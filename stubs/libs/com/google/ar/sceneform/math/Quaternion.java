/* Stand-in for Sceneform (com.google.ar.sceneform), which no registry here serves and whose renderer needs a device: 
 * a rotation. */
package com.google.ar.sceneform.math;

public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w = 1f;

    public Quaternion() { }

    /**
     * Sceneform's constructor normalizes the four values, but this stub keeps them as given, so a
     * non-unit quaternion passed to rotateVector scales the vector by its squared length as well
     * as turning it.
     */
    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public static Quaternion multiply(Quaternion a, Quaternion b) {
        return new Quaternion(
                a.w * b.x + a.x * b.w + a.y * b.z - a.z * b.y,
                a.w * b.y - a.x * b.z + a.y * b.w + a.z * b.x,
                a.w * b.z + a.x * b.y - a.y * b.x + a.z * b.w,
                a.w * b.w - a.x * b.x - a.y * b.y - a.z * b.z);
    }

    public static Quaternion axisAngle(Vector3 axis, float degrees) {
        Vector3 unit = axis.normalized();
        double half = Math.toRadians(degrees) / 2;
        float sin = (float) Math.sin(half);
        return new Quaternion(unit.x * sin, unit.y * sin, unit.z * sin, (float) Math.cos(half));
    }

    /** The rotation that turns -z towards forward, keeping y as close to up as it can. */
    public static Quaternion lookRotation(Vector3 forward, Vector3 up) {
        Vector3 back = forward.normalized().scaled(-1f);
        Vector3 right = Vector3.cross(up, back).normalized();
        Vector3 newUp = Vector3.cross(back, right);
        float m00 = right.x, m01 = newUp.x, m02 = back.x;
        float m10 = right.y, m11 = newUp.y, m12 = back.y;
        float m20 = right.z, m21 = newUp.z, m22 = back.z;
        float trace = m00 + m11 + m22;
        if (trace > 0) {
            float s = (float) Math.sqrt(trace + 1f) * 2f;
            return new Quaternion((m21 - m12) / s, (m02 - m20) / s, (m10 - m01) / s, 0.25f * s);
        } else if (m00 > m11 && m00 > m22) {
            float s = (float) Math.sqrt(1f + m00 - m11 - m22) * 2f;
            return new Quaternion(0.25f * s, (m01 + m10) / s, (m02 + m20) / s, (m21 - m12) / s);
        } else if (m11 > m22) {
            float s = (float) Math.sqrt(1f + m11 - m00 - m22) * 2f;
            return new Quaternion((m01 + m10) / s, 0.25f * s, (m12 + m21) / s, (m02 - m20) / s);
        }
        float s = (float) Math.sqrt(1f + m22 - m00 - m11) * 2f;
        return new Quaternion((m02 + m20) / s, (m12 + m21) / s, 0.25f * s, (m10 - m01) / s);
    }

    public static Vector3 rotateVector(Quaternion q, Vector3 v) {
        Quaternion p = multiply(multiply(q, new Quaternion(v.x, v.y, v.z, 0f)), new Quaternion(-q.x, -q.y, -q.z, q.w));
        return new Vector3(p.x, p.y, p.z);
    }
}
