package com.zallelor.android.modules.activity

import org.webrtc.SessionDescription

/**
 * Once the local answer is set, sends it to the caller through the activity's signaling.
 */
class LocalDescriptionObserver(private val activity: HomeActivity, private val sdp: SessionDescription) :
    CustomSdpObserver("localSetLocal") {

    override fun onSetSuccess() {
        super.onSetSuccess()
        // Sent only after the local description is set; a failure is only logged.
        activity.emitMessage(sdp)
    }
}
