/* Stand-in for Sceneform (com.google.ar.sceneform), which no registry here serves and whose renderer needs a device: 
 * the gestures that move nodes, and the selected node. */
package com.google.ar.sceneform.ux;

public class TransformationSystem {
    private TransformableNode selected;

    TransformationSystem() { }

    public TransformableNode getSelectedNode() { return selected; }

    boolean select(TransformableNode node) {
        selected = node;
        return true;
    }
}
