/* Stand-in for Sceneform (com.google.ar.sceneform), which no registry here serves and whose renderer needs a device: 
 * makes materials. */
package com.google.ar.sceneform.rendering;

import android.content.Context;

import java.util.concurrent.CompletableFuture;

public final class MaterialFactory {
    private MaterialFactory() { }

    public static CompletableFuture<Material> makeTransparentWithColor(Context context, Color color) {
        // Completes at once and ignores the context, unlike Sceneform's loaded material.
        return CompletableFuture.completedFuture(new Material(color));
    }
}
