/* Stand-in for ARCore (com.google.ar.core), a device API that needs an AR camera and native code: 
 * whether something is tracked. */
package com.google.ar.core;

public enum TrackingState { TRACKING, PAUSED, STOPPED }
