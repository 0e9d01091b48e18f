/*
 * Holds one upcoming call entry as twelve nullable strings mapped from JSON keys by Gson, and
 * makes it Parcelable. Unlike a plain class, it is a data class, so it gains equals, hashCode,
 * toString and copy over all twelve constructor fields. Parcelling works by position:
 * writeToParcel writes each string in declaration order, and CREATOR.createFromParcel reads them
 * back in that order into the constructor.
 */
package com.zallelor.android.modules.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Because it is a data class, two instances with the same twelve strings compare equal. null
 * fields count as equal to null.
 */
data class CallListUpComingStatus1Model(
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

    override fun describeContents() = 0

    /**
     * The sequence of writes is the whole wire format. It must stay in step with the reads in
     * createFromParcel, or values land in the wrong fields.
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

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<com.zallelor.android.modules.models.CallListUpComingStatus1Model> = object : Parcelable.Creator<com.zallelor.android.modules.models.CallListUpComingStatus1Model> {
            // Each readString returns the next positional entry, including any null that was
            // written.
            override fun createFromParcel(source: Parcel): CallListUpComingStatus1Model = CallListUpComingStatus1Model(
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
            // The framework fills these null slots after allocation.
            override fun newArray(size: Int): Array<CallListUpComingStatus1Model?> = arrayOfNulls(size)
        }
    }
}
