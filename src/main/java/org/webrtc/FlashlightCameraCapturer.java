/*
 * Replaces Camera1Capturer's session creation with one that opens the camera itself and stores it,
 * so flash can change mid-call. The camera is opened by index, its preview is pointed at the
 * helper's texture and started. Frames then pass from the texture listener to
 * events.onFrameCaptured. Stopping releases that camera. The stored reference is cleared only if
 * it is still the same one. The flash methods do nothing while no camera is stored.
 */
package org.webrtc;

import android.content.Context;
import android.hardware.Camera;

/**
 * A Camera1 capturer that keeps its open camera reachable, so the call can turn the flashlight on
 * and off and zoom. Camera names are the camera indexes that Camera1Enumerator lists.
 */
@SuppressWarnings("deprecation")
public class FlashlightCameraCapturer extends Camera1Capturer {
    /**
     * Set by the latest successful session, cleared when that session stops.
     */
    private Camera camera;

    public FlashlightCameraCapturer(String cameraName, CameraVideoCapturer.CameraEventsHandler eventsHandler,
                                    boolean captureToTexture) {
        super(cameraName, eventsHandler, captureToTexture);
    }

    @Override
    protected void createCameraSession(CameraSession.CreateSessionCallback createSessionCallback,
                                       CameraSession.Events events, Context applicationContext,
                                       SurfaceTextureHelper surfaceTextureHelper, String cameraName,
                                       int width, int height, int framerate) {
        events.onCameraOpening();
        final Camera opened;
        try {
            // The name is parsed as the index, e.g. "0"; a non-numeric name throws, caught below.
            opened = Camera.open(Integer.parseInt(cameraName));
            opened.setPreviewTexture(surfaceTextureHelper.getSurfaceTexture());
            Camera.Parameters parameters = opened.getParameters();
            // An unsupported size makes setParameters throw, reported as a failure.
            parameters.setPreviewSize(width, height);
            opened.setParameters(parameters);
            opened.startPreview();
        } catch (Exception e) {
            // Any failure from open to startPreview goes here with the camera name, and no session
            // is created.
            createSessionCallback.onFailure(CameraSession.FailureType.ERROR, "Camera " + cameraName + ": " + e.getMessage());
            return;
        }
        // Stored only once preview runs, so flash calls never see a camera whose setup failed.
        camera = opened;
        CameraSession session = new CameraSession() {
            @Override
            public void stop() {
                surfaceTextureHelper.stopListening();
                opened.stopPreview();
                opened.release();
                // A newer session may have replaced camera, so only this session's own camera is
                // cleared.
                if (camera == opened) camera = null;
                events.onCameraClosed(this);
            }
        };
        // Listening starts after the session exists, so each frame is reported with it.
        surfaceTextureHelper.startListening(frame -> events.onFrameCaptured(session, frame));
        createSessionCallback.onDone(session);
    }

    public Camera getCamera() {
        return camera;
    }

    public void turnOnFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void turnOffFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        Logs.p("setFlashMode : " + mode);
        // Before a session starts or after it stops, nothing is changed.
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }
}
