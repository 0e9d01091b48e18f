/* Stand-in for Google's WebRTC build (org.webrtc), which needs native libraries that only a phone loads: 
 * an audio track; no sound is carried. */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
