/*
 * Holds one call entry: names, company, old and new start and end dates, conference ids and status
 * flags, all kept as nullable strings so that absent JSON keys become null. Gson fills the fields
 * from the keys named in SerializedName. The Parcelable methods write the twelve strings to a
 * Parcel in a fixed order and rebuild the object from them through CREATOR.
 */
package com.zallelor.android.modules.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CallListUpComingStatus4Model(

    @SerializedName("first_name")
    val first_name: String?,

    @SerializedName("last_name")
    val last_name: String?,

    @SerializedName("companyName")
    val companyName: String?,

    @SerializedName("old_start_date")
    val old_start_date: String?,

    @SerializedName("old_end_date")
    val old_end_date: String?,

    @SerializedName("new_start_date")
    val new_start_date: String?,

    @SerializedName("new_end_date")
    val new_end_date: String?,

    @SerializedName("conferenceId")
    val conferenceId: String?,

    @SerializedName("conferenceInvitationId")
    val conferenceInvitationId: String?,

    @SerializedName("rescheduleStatus")
    val rescheduleStatus: String?,

    @SerializedName("isCompleted")
    val isCompleted: String?,

    @SerializedName("isConferenceActivated")
    val isConferenceActivated: String?,

    ) : Parcelable {

    /**
     * Writes the twelve fields in constructor order. createFromParcel reads them back by position,
     * with no keys, so adding, removing or reordering a field here needs the same change there;
     * otherwise values shift into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(first_name)
        parcel.writeString(last_name)
        parcel.writeString(companyName)
        parcel.writeString(old_start_date)
        parcel.writeString(old_end_date)
        parcel.writeString(new_start_date)
        parcel.writeString(new_end_date)
        parcel.writeString(conferenceId)
        parcel.writeString(conferenceInvitationId)
        parcel.writeString(rescheduleStatus)
        parcel.writeString(isCompleted)
        parcel.writeString(isConferenceActivated)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that the Parcelable
     * framework looks up when it rebuilds an instance.
     */
    companion object CREATOR :
        Parcelable.Creator<CallListUpComingStatus4Model> {
        override fun createFromParcel(
            parcel: Parcel
        ): CallListUpComingStatus4Model {
            // A null written by writeString comes back as null from readString, so missing fields
            // survive the round trip.
            return CallListUpComingStatus4Model(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(
            size: Int
        ): Array<CallListUpComingStatus4Model?> {
            return arrayOfNulls(size)

        }
    }
}
