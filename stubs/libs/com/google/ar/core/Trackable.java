/* Stand-in for ARCore (com.google.ar.core), a device API that needs an AR camera and native code: 
 * something the camera tracks. */
package com.google.ar.core;

public interface Trackable {
    TrackingState getTrackingState();
}
