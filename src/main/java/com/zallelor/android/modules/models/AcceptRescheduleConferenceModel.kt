/*
 * Reply to accepting a reschedule: success code and message, null when absent.
 */
package com.zallelor.android.modules.models

import com.google.gson.annotations.SerializedName

data class AcceptRescheduleConferenceModel(
    @SerializedName("successCode") val successCode: String?,
    @SerializedName("message") val message: String?
)
