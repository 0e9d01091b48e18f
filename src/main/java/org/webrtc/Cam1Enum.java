/*
 * Makes the Camera1 enumerator create FlashlightCameraCapturer instances, which always get texture
 * capture on, whatever flag the constructor received.
 */
package org.webrtc;

public class Cam1Enum extends Camera1Enumerator {
    public Cam1Enum(boolean captureToTexture) {
        super(captureToTexture);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new FlashlightCameraCapturer(deviceName, eventsHandler, true);
    }
}
