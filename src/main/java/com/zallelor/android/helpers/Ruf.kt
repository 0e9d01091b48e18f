/*
 * Holds a main-thread Handler and a Runnable that, once posted, reruns every half second,
 * computing the seconds elapsed since startTime.
 */
package com.zallelor.android.helpers

import android.os.Handler
import android.os.Looper

class Ruf {
    private var startTime: Long = 0

    private val timerHandler = Handler(Looper.getMainLooper())
    val timerRunnable: Runnable = object : Runnable {
        override fun run() {
            var seconds = ((System.currentTimeMillis() - startTime) / 1000).toInt()

            // Keeps the seconds within a minute: 125 becomes 5.
            seconds %= 60

            // Reschedules itself every half second
            timerHandler.postDelayed(this, 500)
        }
    }
}
