/* Stand-in for Sceneform (com.google.ar.sceneform), which no registry here serves and whose renderer needs a device: 
 * the scene's camera node, at the AR camera's pose. */
package com.google.ar.sceneform;

import com.google.ar.sceneform.collision.Ray;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;

public class Camera extends Node {
    private static final double VERTICAL_FOV = Math.toRadians(60);
    private final ArSceneView view;

    Camera(ArSceneView view) {
        this.view = view;
    }

    public Ray screenPointToRay(float x, float y) {
        float width = Math.max(1, view.getWidth());
        float height = Math.max(1, view.getHeight());
        // The field of view is fixed here; Sceneform takes it from the AR camera's projection.
        float tan = (float) Math.tan(VERTICAL_FOV / 2);
        Vector3 local = new Vector3((2 * x / width - 1) * tan * width / height, (1 - 2 * y / height) * tan, -1f);
        return new Ray(getWorldPosition(), Quaternion.rotateVector(getWorldRotation(), local));
    }
}
