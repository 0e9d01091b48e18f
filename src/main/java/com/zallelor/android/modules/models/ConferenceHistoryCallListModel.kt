/*
 * Carries one conference history entry: participant names, company, old and new start and end
 * dates, conference and invitation ids, and reschedule, completion and activation flags, all as
 * nullable strings. Gson maps the JSON keys named in SerializedName onto the fields. The
 * Parcelable methods turn an instance into a Parcel and back, and both directions rely on one
 * shared field order.
 */
package com.zallelor.android.modules.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ConferenceHistoryCallListModel(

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
     * Each field goes out as a string in declaration order. A Parcel stores values without names,
     * so this order is the contract that createFromParcel depends on.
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

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR :
        Parcelable.Creator<ConferenceHistoryCallListModel> {
        override fun createFromParcel(
            parcel: Parcel
        ): ConferenceHistoryCallListModel {
            // Arguments are positional, so the nth readString fills the nth constructor parameter,
            // and nulls written earlier are read back as null.
            return ConferenceHistoryCallListModel(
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
        ): Array<ConferenceHistoryCallListModel?> {
            // Returns an array of the given size filled with nulls, for the framework to fill when
            // it rebuilds arrays of this type.
            return arrayOfNulls(size)

        }
    }
}
