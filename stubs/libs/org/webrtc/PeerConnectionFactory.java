/* Stand-in for Google's WebRTC build (org.webrtc), which needs native libraries that only a phone loads: 
 * makes peer connections, sources and tracks. */
package org.webrtc;

import android.content.Context;

/**
 * Ignores the options, context, encoder and decoder factories, RTC configuration and audio
 * constraints it is given, and makes plain Java objects. Unlike the library, it loads no native
 * code, but createPeerConnectionFactory still throws until initialize has been called.
 */
public class PeerConnectionFactory {
    private static boolean initialized;

    public static class InitializationOptions {
        public static class Builder {
            Builder(Context context) { }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }
    }

    public static class Options {
    }

    public static class Builder {
        public Builder setOptions(Options options) { return this; }

        public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory factory) { return this; }

        public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory factory) { return this; }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            return new PeerConnectionFactory();
        }
    }

    public static void initialize(InitializationOptions options) {
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource(isScreencast);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        if (source != null) source.addTrack(track);
        return track;
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }
}
