/* Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves: 
 * bytes received so far. */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
