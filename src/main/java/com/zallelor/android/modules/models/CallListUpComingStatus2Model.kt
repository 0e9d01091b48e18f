package com.zallelor.android.modules.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * An upcoming call in reschedule state 2; the same fields and keys as the other upcoming states.
 */
@Parcelize
data class CallListUpComingStatus2Model(
        @SerializedName("first_name") val first_name: String?,
        @SerializedName("last_name") val last_name: String?,
        @SerializedName("companyName") val companyName: String?,
        @SerializedName("old_start_date") val old_start_date: String?,
        @SerializedName("old_end_date") val old_end_date: String?,
        @SerializedName("new_start_date") val new_start_date: String?,
        @SerializedName("new_end_date") val new_end_date: String?,
        @SerializedName("conferenceId") val conferenceId:String?,
        @SerializedName("conferenceInvitationId") val conferenceInvitationId:String?,
        @SerializedName("rescheduleStatus") val rescheduleStatus:String?,
        @SerializedName("isCompleted") val isCompleted:String?,
        @SerializedName("isConferenceActivated") val isConferenceActivated:String?
) : Parcelable
