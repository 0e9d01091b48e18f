/*
 * Logging helpers: t does nothing, and p prints prefixed text to standard output.
 */
package org.webrtc;

import android.content.Context;

public class Logs {

    static void t(Context context, String logs) {
    }

    static void p(String logs) {
        System.out.println("----**" + logs);
    }
}
