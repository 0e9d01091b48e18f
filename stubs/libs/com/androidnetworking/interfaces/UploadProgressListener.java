/* Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves: 
 * bytes sent so far. */
package com.androidnetworking.interfaces;

public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
