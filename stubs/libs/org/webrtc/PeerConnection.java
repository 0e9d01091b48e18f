/* Stand-in for Google's WebRTC build (org.webrtc), which needs native libraries that only a phone loads: 
 * one call's connection. It answers an offer with the offer's media sections, reports a local host
 * candidate per section once the local description is set, and connects once both descriptions and
 * a remote candidate are in; the remote stream is announced then, and its video track gets plain
 * frames (no media travels). Observers are called on the connection's own thread.
 */
package org.webrtc;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs every observer and SDP callback on one private thread, and handles SDP by line matching
 * alone. Unlike the WebRTC library, it probes no network and sends or receives no media. It
 * declares itself connected as soon as both descriptions and one remote candidate are set.
 * createAnswer ignores its constraints.
 */
public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public enum AdapterType { UNKNOWN, ETHERNET, WIFI, CELLULAR, VPN, LOOPBACK }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public AdapterType networkPreference = AdapterType.UNKNOWN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private final Observer observer;
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
    private final List<MediaStreamTrack> localTracks = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private ScheduledFuture<?> remoteFrames;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /**
     * Returns nothing and ignores streamIds, whereas the library's addTrack returns the RtpSender
     * for the track.
     */
    public void addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (track != null) localTracks.add(track);
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public IceConnectionState iceConnectionState() {
        return iceState;
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        thread.execute(() -> {
            if (iceState == IceConnectionState.CLOSED) {
                sdpObserver.onSetFailure("The connection is closed");
                return;
            }
            if (sdp == null || !sdp.description.contains("m=")) {
                sdpObserver.onSetFailure("The description has no media section");
                return;
            }
            remoteDescription = sdp;
            observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
                    ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            connectWhenReady();
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        thread.execute(() -> {
            if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("No remote offer to answer");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, answerFor(remoteDescription.description)));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        thread.execute(() -> {
            if (iceState == IceConnectionState.CLOSED) {
                sdpObserver.onSetFailure("The connection is closed");
                return;
            }
            localDescription = sdp;
            // Reports STABLE whatever the description's type, where the library reports
            // HAVE_LOCAL_OFFER after a local offer is set.
            observer.onSignalingChange(SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            List<String> mids = mids(sdp.description);
            for (int i = 0; i < mids.size(); i++) {
                // Each candidate is a fixed loopback host address, one per m= section with ports
                // counting up from 50000, not an address gathered from the device's network
                // interfaces.
                observer.onIceCandidate(new IceCandidate(mids.get(i), i,
                        "candidate:1 1 udp 2122260223 127.0.0.1 " + (50000 + i) + " typ host"));
            }
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            connectWhenReady();
        });
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null || candidate == null) return false;
        thread.execute(() -> {
            remoteCandidates.add(candidate);
            connectWhenReady();
        });
        return true;
    }

    private void connectWhenReady() {
        if (iceState != IceConnectionState.NEW || localDescription == null || remoteDescription == null
                || remoteCandidates.isEmpty()) return;
        iceState = IceConnectionState.CHECKING;
        observer.onIceConnectionChange(iceState);
        iceState = IceConnectionState.CONNECTED;
        observer.onIceConnectionChange(iceState);
        observer.onIceConnectionReceivingChange(true);
        MediaStream stream = new MediaStream("remote");
        VideoTrack video = new VideoTrack("remote-video");
        AudioTrack audio = new AudioTrack("remote-audio");
        stream.videoTracks.add(video);
        stream.audioTracks.add(audio);
        observer.onAddStream(stream);
        observer.onAddTrack(new RtpReceiver(audio), new MediaStream[]{stream});
        observer.onAddTrack(new RtpReceiver(video), new MediaStream[]{stream});
        // Remote video is a solid-colour 640x480 frame made here every 200 ms, not frames decoded
        // from received packets.
        remoteFrames = thread.scheduleAtFixedRate(() -> {
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(20, 40, 90));
            VideoFrame frame = new VideoFrame(new VideoFrame.BitmapBuffer(bitmap), 0, System.nanoTime());
            video.onFrame(frame);
            frame.release();
        }, 0, 200, TimeUnit.MILLISECONDS);
    }

    private static List<String> mids(String sdp) {
        List<String> mids = new ArrayList<>();
        int sections = 0;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                mids.add(String.valueOf(sections++));
            } else if (line.startsWith("a=mid:") && !mids.isEmpty()) {
                mids.set(mids.size() - 1, line.substring(6).trim());
            }
        }
        return mids;
    }

    /** An answer with one section per offered one: same media, payloads and mid; sending what we have. */
    private String answerFor(String offer) {
        StringBuilder sections = new StringBuilder();
        String media = null;
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=")) {
                media = line.substring(2, line.indexOf(' ') > 2 ? line.indexOf(' ') : line.length());
                // The answer carries no ICE credential or DTLS fingerprint lines, which answers
                // from the library contain.
                sections.append(line).append("\r\n").append("c=IN IP4 0.0.0.0\r\n")
                        .append(hasLocal(media) ? "a=sendrecv\r\n" : "a=recvonly\r\n");
            } else if (media != null && (line.startsWith("a=mid:") || line.startsWith("a=rtpmap:"))) {
                sections.append(line).append("\r\n");
            }
        }
        String bundle = String.join(" ", mids(offer));
        return "v=0\r\no=- " + System.currentTimeMillis() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "a=group:BUNDLE " + bundle + "\r\n" + sections;
    }

    private boolean hasLocal(String media) {
        for (MediaStreamTrack track : localTracks) {
            if (media.equals("video") == (track instanceof VideoTrack)) return true;
        }
        return false;
    }

    public void close() {
        thread.execute(() -> {
            if (remoteFrames != null) remoteFrames.cancel(false);
            if (iceState == IceConnectionState.CLOSED) return;
            iceState = IceConnectionState.CLOSED;
            observer.onIceConnectionChange(iceState);
            observer.onSignalingChange(SignalingState.CLOSED);
        });
    }

    public void dispose() {
        close();
        thread.shutdown();
    }
}
