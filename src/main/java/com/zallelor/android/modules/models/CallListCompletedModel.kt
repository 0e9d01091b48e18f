/*
 * Holds one completed call entry as twelve nullable strings that Gson fills from JSON through the
 * @SerializedName keys, and lets Android pass the entry between components as a Parcel.
 * writeToParcel and CREATOR.createFromParcel form a pair. Parcel fields carry no names, so the
 * write order and the read order are the only link between them.
 */
package com.zallelor.android.modules.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every value, including dates and flags such as isCompleted, is kept as a nullable String. A
 * missing JSON key or a null parcel entry therefore gives null rather than an error.
 */
class CallListCompletedModel(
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
) : Parcelable {

    /**
     * The write order here must match the read order in createFromParcel one for one. Swapping two
     * lines, for example, would silently hand old_end_date to old_start_date on the receiving
     * side.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(first_name)
        writeString(last_name)
        writeString(companyName)
        writeString(old_start_date)
        writeString(old_end_date)
        writeString(new_start_date)
        writeString(new_end_date)
        writeString(conferenceId)
        writeString(conferenceInvitationId)
        writeString(rescheduleStatus)
        writeString(isCompleted)
        writeString(isConferenceActivated)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<com.zallelor.android.modules.models.CallListCompletedModel> = object : Parcelable.Creator<com.zallelor.android.modules.models.CallListCompletedModel> {
            override fun createFromParcel(source: Parcel): CallListCompletedModel = CallListCompletedModel(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()
            )
            // The array has size slots, all null; the framework fills them afterwards.
            override fun newArray(size: Int): Array<CallListCompletedModel?> = arrayOfNulls(size)
        }
    }

}
