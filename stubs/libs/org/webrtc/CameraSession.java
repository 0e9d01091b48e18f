/* Stand-in for Google's WebRTC build (org.webrtc), which needs native libraries that only a phone loads: 
 * an open camera that produces frames until stopped. */
package org.webrtc;

interface CameraSession {
    enum FailureType { ERROR, DISCONNECTED }

    interface CreateSessionCallback {
        void onDone(CameraSession session);

        void onFailure(FailureType failureType, String error);
    }

    interface Events {
        void onCameraOpening();

        void onCameraError(CameraSession session, String error);

        void onCameraDisconnected(CameraSession session);

        void onCameraClosed(CameraSession session);

        void onFrameCaptured(CameraSession session, VideoFrame frame);
    }

    void stop();
}
