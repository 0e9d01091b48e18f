/*
 * Describes one uploaded-file message that Gson maps from JSON, and makes it Parcelable so it can
 * travel inside UploadFileModel's list. Strings are written as they are. Each nullable Int gets a
 * presence flag ahead of its value. The Parcel constructor must read the fields in exactly the
 * order that writeToParcel writes them.
 */
package com.zallelor.android.modules.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UploadFileMessageListModel(
    @SerializedName("messageID") val messageID: String?,
    @SerializedName("conferenceID") val conferenceID: Int?,
    @SerializedName("messageType") val messageType: Int?,
    @SerializedName("message") val message: String?,
    @SerializedName("mediaFileName") val mediaFileName: String?,
    @SerializedName("mediaURL") val mediaURL: String?,
    @SerializedName("messageDate") val messageDate: String?
): Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(messageID)
        if (conferenceID == null) {
            parcel.writeInt(0)
        } else {
            // For example, a conferenceID of 42 writes 1 and then 42, while a null conferenceID
            // writes only 0.
            parcel.writeInt(1)
            parcel.writeInt(conferenceID)
        }
        if (messageType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(messageType)
        }
        parcel.writeString(message)
        parcel.writeString(mediaFileName)
        parcel.writeString(mediaURL)
        parcel.writeString(messageDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UploadFileMessageListModel> {
        override fun createFromParcel(parcel: Parcel): UploadFileMessageListModel {
            return UploadFileMessageListModel(parcel)
        }

        override fun newArray(size: Int): Array<UploadFileMessageListModel?> {
            return arrayOfNulls(size)
        }
    }
}
