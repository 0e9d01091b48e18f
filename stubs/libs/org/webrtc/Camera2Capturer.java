/* Stand-in for Google's WebRTC build (org.webrtc), which needs native libraries that only a phone loads: 
 * a capturer of the Camera2 API. Its sessions come from subclasses. */
package org.webrtc;

import android.content.Context;

public class Camera2Capturer extends CameraCapturer {
    public Camera2Capturer(Context context, String cameraName, CameraEventsHandler eventsHandler) {
        super(cameraName, eventsHandler, new Camera2Enumerator(context));
    }

    @Override
    protected void createCameraSession(CameraSession.CreateSessionCallback createSessionCallback,
                                       CameraSession.Events events, Context applicationContext,
                                       SurfaceTextureHelper surfaceTextureHelper, String cameraName,
                                       int width, int height, int framerate) {
        // This always fails here, while WebRTC opens a camera session.
        createSessionCallback.onFailure(CameraSession.FailureType.ERROR, "This stand-in opens no Camera2 session");
    }
}
