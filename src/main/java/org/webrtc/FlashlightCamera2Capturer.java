/*
 * Extends Camera2Capturer so the session it creates is kept as a FlaslightCamera2Session, and
 * passes that session's zoom, flash, torch and camera-id operations on to callers.
 * createCameraSession records the camera name and wraps the callback: on success it stores the
 * session before forwarding it, and failures pass through unchanged. The session-backed methods
 * read cameraSession directly, so they need onDone to have run first.
 */
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

public class FlashlightCamera2Capturer extends Camera2Capturer {
    public boolean captureToTexture;
    public FlaslightCamera2Session cameraSession;
    private Boolean isFlashAvailable;
    private String cameraName;
    private final CameraManager cameraManager;
    public Context context;

    public FlashlightCamera2Capturer(
            Context context, String cameraName,
            CameraVideoCapturer.CameraEventsHandler eventsHandler,
            boolean captureToTexture) {
        super(context, cameraName, eventsHandler);
        this.captureToTexture = captureToTexture;
        // Taken from the construction context; getCameraIndex uses it directly, and the session
        // factory receives it.
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }


    @Override
    protected void createCameraSession(CameraSession.CreateSessionCallback createSessionCallback,
                                       CameraSession.Events events,
                                       Context applicationContext,
                                       SurfaceTextureHelper surfaceTextureHelper,
                                       String cameraName, int width, int height, int framerate) {
        this.cameraName = cameraName;
        CameraSession.CreateSessionCallback callback = new CameraSession.CreateSessionCallback() {
            @Override
            public void onDone(CameraSession session) {
                // The session is stored before the caller is notified, so the control methods
                // already work when the caller's onDone runs.
                cameraSession = (FlaslightCamera2Session)session;
                createSessionCallback.onDone(session);
            }

            @Override
            public void onFailure(CameraSession.FailureType failureType, String error) {
                createSessionCallback.onFailure(failureType, error);
            }
        };
        FlaslightCamera2Session.create(callback, events,
                applicationContext , cameraManager,
                surfaceTextureHelper, cameraName, width, height, framerate);
    }

    /**
     * Returns the position of the id in the system camera list, for example "1" in ["0","1"] gives
     * 1. A name that is not in the list, or a list that cannot be read, ends in
     * IllegalArgumentException.
     */
    public int getCameraIndex(String cameraName) {
        try {
            String[] cameraNames = cameraManager.getCameraIdList();
            for(int i = 0 ; i < cameraNames.length ; i++){
                if (cameraName.equals(cameraNames[i])) {
                    return i;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        throw new IllegalArgumentException("No such camera: " + cameraName);
    }

    public void zoomIn(){
        Logs.p("cameraSession : zoomIn");
        cameraSession.zoomIn();
    }

    public void zoomOut(){
        Logs.p("cameraSession : zoomOut");
        cameraSession.zoomOut();
    }

    public int getMaxZoom(){
        // If the session reports a fractional maximum, the cast truncates it toward zero.
        return (int)cameraSession.getMaxZoom();
    }

    @Override
    public String getCameraName(){
        return this.cameraName;
    }

    public String getCameraId(){
        // A null or empty session id becomes "", so callers never receive null here.
        if(cameraSession.getCameraId() != null && !cameraSession.getCameraId().equals(""))
            return this.cameraSession.getCameraId();
        return "";
    }

    public void resetZoom(){
        this.cameraSession.resetZoom();
    }

    public void turnOnFlashLight() {
        Logs.p("turnOnFlashLight : " + isFlashAvailable);
        try {
            Logs.p("turnOnFlashLight : swithch : cameraName : " + cameraName);
            // Exceptions from the flash call are printed and swallowed, so the caller gets no
            // signal that it failed.
            cameraSession.onFlash();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void turnOffFlashLight() {
        Logs.p("turnOffFlashLight : " + isFlashAvailable);
        try {
            Logs.p("turnOffFlashLight : swithch : cameraName : " + cameraName);
            cameraSession.offFlash();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void torchOn(){
        // Unlike the flash methods, the torch calls do not catch exceptions, so any failure
        // reaches the caller.
        cameraSession.torchOn();
    }

    public void torchOff(){
        cameraSession.torchOff();
    }

    public boolean allowCameraSupport(String cameraName){
        return cameraSession.allowCamera2Support(cameraName);
    }

    public boolean isFlashAvailable(){
        return this.cameraSession.isFlashAvailable();
    }

    public CameraManager getMyCameraManager(){
        return cameraSession.getCameraManager();
    }
}
