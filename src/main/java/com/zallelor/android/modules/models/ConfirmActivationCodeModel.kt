/*
 * Carries the reply to an activation-code confirmation: a status code and message, plus a user
 * token, a name, start and end dates, a company name and conference and invitation ids. All ten
 * are nullable strings that Gson fills from the annotated keys. As a Parcelable it is flattened
 * into ten strings. createFromParcel passes the reads to the constructor by position, so the
 * constructor's parameter order, the read order and the write order in writeToParcel must stay
 * identical.
 */
package com.zallelor.android.modules.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ConfirmActivationCodeModel(@SerializedName("successCode") val successCode : String?,
                                      @SerializedName("message") val message : String?,
                                      @SerializedName("user_token") val user_token : String?,
                                      @SerializedName("first_name") val first_name : String?,
                                      @SerializedName("last_name") val last_name : String?,
                                      @SerializedName("start_date") val start_date : String?,
                                      @SerializedName("end_date") val end_date : String?,
                                      @SerializedName("companyName") val companyName : String?,
                                      @SerializedName("conferenceId") val conferenceId : String?,
                                      @SerializedName("conferenceInvitationId") val conferenceInvitationId : String?): Parcelable {

    class Creator : Parcelable.Creator<ConfirmActivationCodeModel> {

        override fun createFromParcel(parcel: Parcel): ConfirmActivationCodeModel {
            // Kotlin evaluates arguments left to right, so the first string read becomes
            // successCode and the tenth becomes conferenceInvitationId. Swapping two parameters of
            // the same type would still compile but would silently exchange their values.
            return ConfirmActivationCodeModel(parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<ConfirmActivationCodeModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(successCode)
        parcel.writeString(message)
        parcel.writeString(user_token)
        parcel.writeString(first_name)
        parcel.writeString(last_name)
        parcel.writeString(start_date)
        parcel.writeString(end_date)
        parcel.writeString(companyName)
        parcel.writeString(conferenceId)
        parcel.writeString(conferenceInvitationId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfirmActivationCodeModel> = Creator()
    }

}
