/* Stand-in for Google's WebRTC build (org.webrtc), which needs native libraries that only a phone loads: 
 * a receiver of video frames. */
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
