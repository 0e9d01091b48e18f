package com.zallelor.android.measurement

import com.google.ar.sceneform.AnchorNode

/**
 * Data class to keep track of all three nodes created
 */
data class NodesModel(
val firstNode: AnchorNode,
val lastNode: AnchorNode,
val centerNode: AnchorNode
)
