/*
 * Holds a file-download response: status and message, the message id, the file contents as a
 * string in fileData, and its name, MIME type, message type, size, dates and a total count. Every
 * field is a nullable string filled by Gson. Parceling flattens the eleven strings in constructor
 * order, and createFromParcel feeds them back by position.
 */
package com.zallelor.android.modules.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class DownloadFileModel(@SerializedName("successCode") val successCode : String?,
                        @SerializedName("message") val message : String?,
                        @SerializedName("messageId") val messageId : String?,
                        @SerializedName("fileData") val fileData : String?,
                        @SerializedName("fileName") val fileName : String?,
                        @SerializedName("mimeType") val mimeType : String?,
                        @SerializedName("messageType") val messageType : String?,
                        @SerializedName("fileSize") val fileSize : String?,
                        @SerializedName("messageDate") val messageDate : String?,
                        @SerializedName("createdDateString") val createdDateString : String?,
                        @SerializedName("totalCount") val totalCount : String?) : Parcelable {

    class Creator : Parcelable.Creator<DownloadFileModel> {

        override fun createFromParcel(parcel: Parcel): DownloadFileModel {
            // The eleven reads must line up with writeToParcel's eleven writes. A new field needs
            // a write and a read at the same position, or every later field shifts by one.
            return DownloadFileModel(parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<DownloadFileModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * fileData travels through the parcel as a single string, so a large file makes the whole
     * parcel large as well.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(successCode)
        parcel.writeString(message)
        parcel.writeString(messageId)
        parcel.writeString(fileData)
        parcel.writeString(fileName)
        parcel.writeString(mimeType)
        parcel.writeString(messageType)
        parcel.writeString(fileSize)
        parcel.writeString(messageDate)
        parcel.writeString(createdDateString)
        parcel.writeString(totalCount)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DownloadFileModel> = Creator()
    }

}
