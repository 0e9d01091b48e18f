/*
 * Holds one upcoming call entry as twelve nullable strings that Gson fills from JSON by the
 * @SerializedName keys. It also serialises the entry to an Android Parcel. writeToParcel writes
 * each field in declaration order, and CREATOR rebuilds the object by reading the same number of
 * strings back in the same order.
 */
package com.zallelor.android.modules.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * It is a plain class, not a data class, so equals compares references. Two instances with
 * identical fields are not equal.
 */
class CallListUpComingModel(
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
     * Each writeString call puts one positional slot into the parcel. Adding, removing or
     * reordering a field here needs the same change in createFromParcel, or every later value
     * shifts by one.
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
        val CREATOR: Parcelable.Creator<com.zallelor.android.modules.models.CallListUpComingModel> = object : Parcelable.Creator<com.zallelor.android.modules.models.CallListUpComingModel> {
            // The twelve readString calls fill the constructor arguments positionally, first_name
            // first and isConferenceActivated last.
            override fun createFromParcel(source: Parcel): CallListUpComingModel = CallListUpComingModel(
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
            // All size slots start as null.
            override fun newArray(size: Int): Array<CallListUpComingModel?> = arrayOfNulls(size)
        }
    }
}
