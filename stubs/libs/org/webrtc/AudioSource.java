/* Stand-in for Google's WebRTC build (org.webrtc), which needs native libraries that only a phone loads: 
 * the microphone's source. */
package org.webrtc;

public class AudioSource {
    AudioSource() { }

    /**
     * Frees nothing here, while WebRTC's dispose frees the native source.
     */
    public void dispose() { }
}
