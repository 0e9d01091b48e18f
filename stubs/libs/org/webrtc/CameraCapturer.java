/* Stand-in for Google's WebRTC build (org.webrtc), which needs native libraries that only a phone loads: 
 * the base of the camera capturers. startCapture asks the subclass for a camera session and hands
 * the session's frames to the observer given to initialize. */
package org.webrtc;

import android.content.Context;

import java.util.Arrays;

abstract class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private String cameraName;
    private Context applicationContext;
    private SurfaceTextureHelper surfaceHelper;
    private CapturerObserver capturerObserver;
    private CameraSession currentSession;
    private boolean capturing;
    private int width;
    private int height;
    private int framerate;

    /**
     * The camera name is not checked here; WebRTC's capturer throws when there are no cameras or
     * when the name matches none of them.
     */
    CameraCapturer(String cameraName, CameraEventsHandler eventsHandler, CameraEnumerator enumerator) {
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
        this.enumerator = enumerator;
    }

    protected abstract void createCameraSession(CameraSession.CreateSessionCallback createSessionCallback,
                                                CameraSession.Events events, Context applicationContext,
                                                SurfaceTextureHelper surfaceTextureHelper, String cameraName,
                                                int width, int height, int framerate);

    private final CameraSession.CreateSessionCallback createSessionCallback = new CameraSession.CreateSessionCallback() {
        @Override
        public void onDone(CameraSession session) {
            synchronized (CameraCapturer.this) {
                if (!capturing) {
                    session.stop();
                    return;
                }
                currentSession = session;
            }
            capturerObserver.onCapturerStarted(true);
        }

        @Override
        public void onFailure(CameraSession.FailureType failureType, String error) {
            synchronized (CameraCapturer.this) {
                capturing = false;
            }
            capturerObserver.onCapturerStarted(false);
            if (eventsHandler != null) eventsHandler.onCameraError(error);
        }
    };

    private final CameraSession.Events cameraSessionEvents = new CameraSession.Events() {
        @Override public void onCameraOpening() { }

        @Override public void onCameraError(CameraSession session, String error) {
            if (eventsHandler != null) eventsHandler.onCameraError(error);
        }

        @Override public void onCameraDisconnected(CameraSession session) {
            if (eventsHandler != null) eventsHandler.onCameraDisconnected();
        }

        @Override public void onCameraClosed(CameraSession session) {
            if (eventsHandler != null) eventsHandler.onCameraClosed();
        }

        @Override public void onFrameCaptured(CameraSession session, VideoFrame frame) {
            CapturerObserver observer = capturerObserver;
            if (session == currentSession && observer != null) observer.onFrameCaptured(frame);
        }
    };

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        this.applicationContext = context;
        this.surfaceHelper = surfaceTextureHelper;
        this.capturerObserver = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        synchronized (this) {
            if (capturing) return;
            this.width = width;
            this.height = height;
            this.framerate = framerate;
            capturing = true;
        }
        openSession();
    }

    private void openSession() {
        if (eventsHandler != null) eventsHandler.onCameraOpening(cameraName);
        createCameraSession(createSessionCallback, cameraSessionEvents, applicationContext, surfaceHelper,
                cameraName, width, height, framerate);
    }

    private synchronized boolean closeSession() {
        if (currentSession == null) return false;
        currentSession.stop();
        currentSession = null;
        return true;
    }

    @Override
    public void stopCapture() {
        synchronized (this) {
            capturing = false;
        }
        if (closeSession() && capturerObserver != null) capturerObserver.onCapturerStopped();
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        stopCapture();
        startCapture(width, height, framerate);
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    /** Moves to the next camera of the enumerator; a running capture goes on with it. */
    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (switchEventsHandler != null) switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            return;
        }
        cameraName = names[(Arrays.asList(names).indexOf(cameraName) + 1) % names.length];
        // When nothing is capturing, this stub only changes the camera name and reports success,
        // and it reports success before any new session opens. WebRTC's capturer reports that the
        // camera is not running, and reports a switch as done only once the new session is up.
        if (capturing) {
            closeSession();
            openSession();
        }
        if (switchEventsHandler != null) switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
    }

    protected String getCameraName() {
        return cameraName;
    }
}
