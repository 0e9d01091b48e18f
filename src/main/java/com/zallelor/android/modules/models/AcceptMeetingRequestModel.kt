/*
 * Reply to accepting a meeting: success code and message, null when absent.
 */
package com.zallelor.android.modules.models

import com.google.gson.annotations.SerializedName

data class AcceptMeetingRequestModel(
    @SerializedName("successCode") val successCode: String?,
    @SerializedName("message") val message: String?
)
