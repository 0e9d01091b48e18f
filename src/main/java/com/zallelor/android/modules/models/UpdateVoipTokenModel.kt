/*
 * Holds the success code and message that Gson decodes from a VoIP token update response.
 */
package com.zallelor.android.modules.models

import com.google.gson.annotations.SerializedName

data class UpdateVoipTokenModel(
    @SerializedName("successCode") val successCode: String?,
    @SerializedName("message") val message: String?

)
