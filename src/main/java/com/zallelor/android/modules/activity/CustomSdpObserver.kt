package com.zallelor.android.modules.activity

import com.zallelor.android.helpers.Logs
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Logs each step of creating or setting a session description under its tag; callers override
 * the steps they act on.
 */
open class CustomSdpObserver(private val tag: String) : SdpObserver {

    /**
     * Each step is only logged here; overrides call super to keep the log.
     */
    override fun onCreateSuccess(sessionDescription: SessionDescription) {
        Logs.p("$tag onCreateSuccess")
    }

    override fun onSetSuccess() {
        Logs.p("$tag onSetSuccess")
    }

    override fun onCreateFailure(s: String) {
        Logs.p("$tag onCreateFailure $s")
    }

    override fun onSetFailure(s: String) {
        Logs.p("$tag onSetFailure $s")
    }
}
