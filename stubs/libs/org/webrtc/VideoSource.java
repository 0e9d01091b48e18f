/* Stand-in for Google's WebRTC build (org.webrtc), which needs native libraries that only a phone loads: 
 * a video source: what its capturer observer receives goes to the tracks made from it. */
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    private final boolean isScreencast;
    private final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<>();

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override public void onCapturerStarted(boolean success) { }

        @Override public void onCapturerStopped() { }

        @Override public void onFrameCaptured(VideoFrame frame) {
            for (VideoTrack track : tracks) track.onFrame(frame);
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    void addTrack(VideoTrack track) {
        tracks.add(track);
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public boolean isScreencast() {
        return isScreencast;
    }

    public void dispose() {
        tracks.clear();
    }
}
