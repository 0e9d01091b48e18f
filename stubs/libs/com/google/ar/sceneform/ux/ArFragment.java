/* Stand-in for Sceneform (com.google.ar.sceneform), which no registry here serves and whose renderer needs a device: 
 * the AR fragment of the layouts. */
package com.google.ar.sceneform.ux;

public class ArFragment extends BaseArFragment {
}
