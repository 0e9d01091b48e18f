/* Stand-in for Google's WebRTC build (org.webrtc), which needs native libraries that only a phone loads: 
 * a video frame, reference counted. Its pixels are held as a Bitmap here. */
package org.webrtc;

import android.graphics.Bitmap;

public class VideoFrame {
    public interface Buffer {
        int getWidth();

        int getHeight();

        void retain();

        void release();
    }

    /** A frame's pixels as a Bitmap, recycled when the last reference is released. */
    public static class BitmapBuffer implements Buffer {
        private final Bitmap bitmap;
        private int references = 1;

        public BitmapBuffer(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override public int getWidth() { return bitmap.getWidth(); }

        @Override public int getHeight() { return bitmap.getHeight(); }

        @Override public synchronized void retain() { references++; }

        @Override public synchronized void release() {
            if (--references == 0) bitmap.recycle();
        }
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() { return buffer; }

    public int getRotation() { return rotation; }

    public long getTimestampNs() { return timestampNs; }

    public void retain() { buffer.retain(); }

    public void release() { buffer.release(); }
}
