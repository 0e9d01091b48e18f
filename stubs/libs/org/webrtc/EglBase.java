/* Stand-in for Google's WebRTC build (org.webrtc), which needs native libraries that only a phone loads: 
 * the shared OpenGL context; nothing is drawn through OpenGL here. */
package org.webrtc;

public interface EglBase {
    interface Context {
    }

    static EglBase create() {
        Context context = new Context() { };
        return new EglBase() {
            @Override public Context getEglBaseContext() { return context; }

            // Frees nothing here, unlike WebRTC.
            @Override public void release() { }
        };
    }

    Context getEglBaseContext();

    void release();
}
