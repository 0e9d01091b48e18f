/* Stand-in for ARCore (com.google.ar.core), a device API that needs an AR camera and native code: 
 * whether the device supports AR: this stand-in device does. */
package com.google.ar.core;

import android.content.Context;

public class ArCoreApk {
    public enum Availability {
        UNKNOWN_CHECKING(false), UNSUPPORTED_DEVICE_NOT_CAPABLE(false), SUPPORTED_INSTALLED(true);

        private final boolean supported;

        Availability(boolean isSupported) {
            this.supported = isSupported;
        }

        public boolean isSupported() { return supported; }
    }

    private static final ArCoreApk INSTANCE = new ArCoreApk();

    public static ArCoreApk getInstance() { return INSTANCE; }

    public Availability checkAvailability(Context context) {
        // Always supported here; ARCore answers by the device and may give UNKNOWN_CHECKING first.
        return Availability.SUPPORTED_INSTALLED;
    }
}
