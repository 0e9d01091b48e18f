/* Stand-in for Sceneform (com.google.ar.sceneform), which no registry here serves and whose renderer needs a device: 
 * a shape with a material. */
package com.google.ar.sceneform.rendering;

public class ModelRenderable extends Renderable {
    private final Material material;

    ModelRenderable(Material material) {
        this.material = material;
    }

    public Material getMaterial() { return material; }
}
