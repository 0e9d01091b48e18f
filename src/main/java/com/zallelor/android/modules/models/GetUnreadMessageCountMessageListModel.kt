/*
 * One conference's unread message count, parcelable so it can travel in a Bundle within its list.
 */
package com.zallelor.android.modules.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class GetUnreadMessageCountMessageListModel(
    @SerializedName("conferenceId") val conferenceId: Int?,
    @SerializedName("unreadCount") val unreadCount: Int?
) : Parcelable
