/*
 * Makes the Camera2 enumerator create FlashlightCamera2Capturer instances, keeping its own Context
 * reference so it can pass it into each capturer, always with texture capture on.
 */
package org.webrtc;

import android.content.Context;

public class Cam2Enum extends Camera2Enumerator {
    private final Context context;

    public Cam2Enum(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new FlashlightCamera2Capturer(context, deviceName, eventsHandler, true);
    }

}
