/*
 * Describes one message entry: ids, type, text, media file name and URL, and a date. All are
 * nullable strings that Gson fills from the annotated keys. It is parcelled as seven strings in
 * declaration order. It is also the element type that DeleteFileModel writes and reads inline
 * within its own parcel.
 */
package com.zallelor.android.modules.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DeleteFileMessageListModel(@SerializedName("messageID") val messageID : String?,
                                      @SerializedName("conferenceID") val conferenceID : String?,
                                      @SerializedName("messageType ") val messageType : String?,
                                      @SerializedName("message ") val message : String?,
                                      @SerializedName("mediaFileName ") val mediaFileName : String?,
                                      @SerializedName("mediaURL ") val mediaURL : String?,
                                      @SerializedName("messageDate ") val messageDate : String?) : Parcelable {

    class Creator : Parcelable.Creator<DeleteFileMessageListModel> {

        override fun createFromParcel(parcel: Parcel): DeleteFileMessageListModel {
            // The seven reads map by position onto the constructor and match writeToParcel's order
            // from messageID to messageDate. A null field survives the round trip, because
            // Parcel's string read returns what was written, null included.
            return DeleteFileMessageListModel(parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<DeleteFileMessageListModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(messageID)
        parcel.writeString(conferenceID)
        parcel.writeString(messageType)
        parcel.writeString(message)
        parcel.writeString(mediaFileName)
        parcel.writeString(mediaURL)
        parcel.writeString(messageDate)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeleteFileMessageListModel> = Creator()
    }

}
