package com.zallelor.android.modules.models

import com.google.gson.annotations.SerializedName

/**
 * A conference's chat; messageList is read without a null check, so the server always sends it.
 */
data class FetchConversationModel(
    @SerializedName("successCode") val successCode: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("messageList") val messageList: ArrayList<FetchConversationMessageListModel>
)
