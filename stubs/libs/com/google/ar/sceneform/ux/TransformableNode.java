/* Stand-in for Sceneform (com.google.ar.sceneform), which no registry here serves and whose renderer needs a device: 
 * a node the user can select, move, turn and scale. */
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

public class TransformableNode extends Node {
    private final TransformationSystem transformationSystem;
    private final BaseTransformationController translationController = new BaseTransformationController();
    private final BaseTransformationController rotationController = new BaseTransformationController();
    private final BaseTransformationController scaleController = new BaseTransformationController();

    public TransformableNode(TransformationSystem transformationSystem) {
        this.transformationSystem = transformationSystem;
    }

    public BaseTransformationController getTranslationController() { return translationController; }

    public BaseTransformationController getRotationController() { return rotationController; }

    public BaseTransformationController getScaleController() { return scaleController; }

    public boolean select() { return transformationSystem.select(this); }
}
