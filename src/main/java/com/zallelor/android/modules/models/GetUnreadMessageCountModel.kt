package com.zallelor.android.modules.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Unread chat messages per conference of this device; it travels to the call list in a Bundle.
 */
@Parcelize
data class GetUnreadMessageCountModel(
    @SerializedName("successCode") val successCode: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("messageList") val messageList: ArrayList<GetUnreadMessageCountMessageListModel>?
) : Parcelable
