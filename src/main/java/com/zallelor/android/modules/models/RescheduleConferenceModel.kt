/*
 * Holds eleven nullable strings (a success code and message, names and company, old and new start
 * and end dates, a conference id and a reschedule status), which Gson fills from the JSON keys
 * named in SerializedName. As a Parcelable it can be flattened into an Android Parcel and rebuilt:
 * writeToParcel writes the fields in declaration order, and createFromParcel reads them back in
 * that same order, so the two must change together.
 */
package com.zallelor.android.modules.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RescheduleConferenceModel(
    @SerializedName("successCode")
    val successCode:String?,
    @SerializedName("message")
    val message:String?,
    @SerializedName("first_name")
    val first_name:String?,
    @SerializedName("last_name")
    val last_name:String?,
    @SerializedName("companyName")
    val companyName:String?,
    @SerializedName("old_start_date")
    val old_start_date:String?,
    @SerializedName("old_end_date")
    val old_end_date:String?,
    @SerializedName("new_start_date")
    val new_start_date:String?,
    @SerializedName("new_end_date")
    val new_end_date:String?,
    @SerializedName("conferenceId")
    val conferenceId:String?,
    @SerializedName("rescheduleStatus")
    val rescheduleStatus:String?
) : Parcelable{
    companion object CREATOR : Parcelable.Creator<RescheduleConferenceModel> {
        override fun createFromParcel(parcel: Parcel): RescheduleConferenceModel {
            // Each readString fills the next constructor parameter, so reordering either this list
            // or writeToParcel shifts every later field; a null written as a string reads back as
            // null.
            return RescheduleConferenceModel(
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
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RescheduleConferenceModel?> {
            // Every slot starts out null.
            return arrayOfNulls<RescheduleConferenceModel?>(size)
        }
    }



    /**
     * Zero means no file descriptors are among the written values.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(successCode)
        parcel.writeString(message)
        parcel.writeString(first_name)
        parcel.writeString(last_name)
        parcel.writeString(companyName)
        parcel.writeString(old_start_date)
        parcel.writeString(old_end_date)
        parcel.writeString(new_start_date)
        parcel.writeString(new_end_date)
        parcel.writeString(conferenceId)
        parcel.writeString(rescheduleStatus)
    }
}
