/* Stand-in for Google's WebRTC build (org.webrtc), which needs native libraries that only a phone loads: 
 * a data channel; the app opens none. */
package org.webrtc;

public class DataChannel {
    DataChannel() { }
}
