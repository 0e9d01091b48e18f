/*
 * Session setup is a chain of asynchronous steps: create opens the camera, onOpened calls
 * startPreview, and onConfigured submits the first repeating request, starts frame listening and
 * reports onDone. Failures while opening or configuring go to the CreateSessionCallback; errors of
 * an opened camera and of later requests go to events. Camera and session callbacks and each
 * repeating request use the SurfaceTextureHelper's handler. The torch and zoom methods change one
 * shared request builder and resubmit it through repeat, which stops submitting once stop has run.
 */
package org.webrtc;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import java.util.Collections;

/**
 * A Camera2 session for FlashlightCamera2Capturer: it opens the camera, repeats a preview request
 * into the helper's surface and hands the helper's frames on; the torch and the zoom are set by
 * changing that request.
 */
public class FlaslightCamera2Session implements CameraSession {
    /**
     * Added or removed on each zoomIn or zoomOut call: from 1.0, two zoomIn calls give 1.5 and
     * then 2.0, unless the camera's maximum is lower.
     */
    private static final float ZOOM_STEP = 0.5f;

    private final CreateSessionCallback callback;
    private final Events events;
    private final CameraManager cameraManager;
    private final SurfaceTextureHelper surfaceTextureHelper;
    private final String cameraId;
    private final int width;
    private final int height;
    private CameraCharacteristics characteristics;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    /**
     * Built once in startPreview; torch and zoom settings accumulate in it, and each repeat builds
     * a fresh request from its current state.
     */
    private CaptureRequest.Builder captureRequestBuilder;
    private Surface surface;
    /**
     * Current digital zoom factor: 1 is the full active array, and 2 is a crop of half its width
     * and height.
     */
    private float zoom = 1f;
    /**
     * Set by stop; after that repeat refuses to submit, so later torch or zoom calls change only
     * the builder.
     */
    private boolean stopped;

    /**
     * Returns nothing; the new session reports success or failure later through the callback, from
     * camera callbacks on the helper's handler.
     */
    public static void create(CreateSessionCallback callback, Events events, Context applicationContext,
                              CameraManager cameraManager, SurfaceTextureHelper surfaceTextureHelper,
                              String cameraId, int width, int height, int framerate) {
        new FlaslightCamera2Session(callback, events, cameraManager, surfaceTextureHelper, cameraId, width, height).open();
    }

    private FlaslightCamera2Session(CreateSessionCallback callback, Events events, CameraManager cameraManager,
                                    SurfaceTextureHelper surfaceTextureHelper, String cameraId, int width, int height) {
        this.callback = callback;
        this.events = events;
        this.cameraManager = cameraManager;
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.cameraId = cameraId;
        this.width = width;
        this.height = height;
    }

    private void open() {
        events.onCameraOpening();
        try {
            // Characteristics are read before openCamera, so an unknown id fails here with
            // IllegalArgumentException and reaches the catch below without opening anything.
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
            cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    events.onCameraDisconnected(FlaslightCamera2Session.this);
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    // cameraDevice is set only in onOpened, so null here means the camera failed
                    // while opening and the creation callback is told; otherwise the running
                    // session's events are.
                    if (cameraDevice == null) callback.onFailure(FailureType.ERROR, "Camera error " + error);
                    else events.onCameraError(FlaslightCamera2Session.this, "Camera error " + error);
                }
            }, surfaceTextureHelper.getHandler());
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            callback.onFailure(FailureType.ERROR, "Camera " + cameraId + ": " + e.getMessage());
        }
    }

    @SuppressWarnings("deprecation")
    private void startPreview() {
        try {
            // The texture size is set before the Surface is made from it, so the camera's buffers
            // come out at the requested width and height.
            surfaceTextureHelper.setTextureSize(width, height);
            surface = new Surface(surfaceTextureHelper.getSurfaceTexture());
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(surface);
            captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            // The same Surface is the session's only output and the request's only target; Camera2
            // rejects a request whose target is not among the session's outputs.
            cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    // If the first repeating request cannot be set, creation fails and frames are
                    // never listened for.
                    if (!repeat()) {
                        callback.onFailure(FailureType.ERROR, "The preview request was refused");
                        return;
                    }
                    // Listening starts only once the repeating request is in place and before
                    // onDone, so each frame the helper delivers goes to events tagged with this
                    // session.
                    surfaceTextureHelper.startListening(frame -> events.onFrameCaptured(FlaslightCamera2Session.this, frame));
                    callback.onDone(FlaslightCamera2Session.this);
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    callback.onFailure(FailureType.ERROR, "The capture session could not be configured");
                }
            }, surfaceTextureHelper.getHandler());
        } catch (CameraAccessException | IllegalStateException e) {
            callback.onFailure(FailureType.ERROR, "Camera " + cameraId + ": " + e.getMessage());
        }
    }

    private boolean repeat() {
        // Returns false without calling the camera before the session is configured or after stop;
        // on a camera exception it reports to events and also returns false.
        if (captureSession == null || stopped) return false;
        try {
            captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, surfaceTextureHelper.getHandler());
            return true;
        } catch (CameraAccessException | IllegalStateException e) {
            events.onCameraError(this, e.getMessage());
            return false;
        }
    }

    @Override
    public void stop() {
        if (stopped) return;
        stopped = true;
        // Frames stop being forwarded before the session, device and Surface are closed; each is
        // null-checked because stop can come before startPreview has finished.
        surfaceTextureHelper.stopListening();
        if (captureSession != null) captureSession.close();
        if (cameraDevice != null) cameraDevice.close();
        if (surface != null) surface.release();
        events.onCameraClosed(this);
    }

    public void torchOn() {
        captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        repeat();
    }

    public void torchOff() {
        captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        repeat();
    }

    /** The torch, where this camera has a flash unit. */
    public void onFlash() {
        // Throws instead of sending a torch request when the characteristics report no flash unit.
        if (!isFlashAvailable()) throw new IllegalStateException("Camera " + cameraId + " has no flash");
        torchOn();
    }

    public void offFlash() {
        if (!isFlashAvailable()) throw new IllegalStateException("Camera " + cameraId + " has no flash");
        torchOff();
    }

    public boolean isFlashAvailable() {
        Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        return available != null && available;
    }

    public float getMaxZoom() {
        Float max = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // A missing value counts as 1, which keeps zoomIn clamped at no zoom.
        return max == null ? 1f : max;
    }

    public void zoomIn() {
        // Clamped to the camera's maximum: at 3.8 with a maximum of 4, zoomIn gives 4, not 4.3.
        setZoom(Math.min(getMaxZoom(), zoom + ZOOM_STEP));
    }

    public void zoomOut() {
        // Never below 1, the full active array: from 1.3, zoomOut gives 1, not 0.8.
        setZoom(Math.max(1f, zoom - ZOOM_STEP));
    }

    public void resetZoom() {
        setZoom(1f);
    }

    /** Zooms by cropping the sensor's active area around its centre. */
    private void setZoom(float level) {
        // The level is recorded before the checks, so it is kept even when no crop can be set yet.
        zoom = level;
        Rect sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (sensor == null || captureRequestBuilder == null) return;
        // Example: a 4000 by 3000 active array centred at (2000, 1500) at zoom 2 gives a 2000 by
        // 1500 crop from left 1000, top 750; the int casts truncate fractional sizes.
        int cropWidth = (int) (sensor.width() / zoom);
        int cropHeight = (int) (sensor.height() / zoom);
        int left = sensor.centerX() - cropWidth / 2;
        int top = sensor.centerY() - cropHeight / 2;
        captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(left, top, left + cropWidth, top + cropHeight));
        repeat();
    }

    public String getCameraId() {
        return cameraId;
    }

    /** Whether the camera offers more than the legacy level of Camera2. */
    public boolean allowCamera2Support(String cameraName) {
        try {
            Integer level = cameraManager.getCameraCharacteristics(cameraName)
                    .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            // Queries the camera named by the argument, which need not be this session's camera; a
            // missing level, an unknown name or an access error all give false.
            return level != null && level != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
        } catch (CameraAccessException | IllegalArgumentException e) {
            return false;
        }
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }
}
