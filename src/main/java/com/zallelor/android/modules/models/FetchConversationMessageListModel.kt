package com.zallelor.android.modules.models

import com.google.gson.annotations.SerializedName

/**
 * One chat message. Messages written here start with messageId 0 until the server answers with
 * the saved one; messageOrigin is true for messages sent from this device.
 */
data class FetchConversationMessageListModel(
    @SerializedName("messageId") val messageId: Int?,
    @SerializedName("conferenceId") val conferenceId: Int?,
    @SerializedName("message") val message: String?,
    @SerializedName("messageType") val messageType: Int?,
    @SerializedName("mediaFileName") val mediaFileName: String?,
    @SerializedName("messageDate") val messageDate: String?,
    @SerializedName("messageOrigin") val messageOrigin: Boolean?,
    @SerializedName("unreadCount") val unreadCount: Int?,
    @SerializedName("mediaURL") val mediaURL: String?
)
