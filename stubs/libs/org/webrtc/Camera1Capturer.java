/* Stand-in for Google's WebRTC build (org.webrtc), which needs native libraries that only a phone loads: 
 * a capturer of the old Camera API. Its sessions come from subclasses. */
package org.webrtc;

import android.content.Context;

public class Camera1Capturer extends CameraCapturer {
    public Camera1Capturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        super(cameraName, eventsHandler, new Camera1Enumerator(captureToTexture));
    }

    @Override
    protected void createCameraSession(CameraSession.CreateSessionCallback createSessionCallback,
                                       CameraSession.Events events, Context applicationContext,
                                       SurfaceTextureHelper surfaceTextureHelper, String cameraName,
                                       int width, int height, int framerate) {
        // This always fails here, while WebRTC opens a camera session.
        createSessionCallback.onFailure(CameraSession.FailureType.ERROR, "This stand-in opens no Camera1 session");
    }
}
