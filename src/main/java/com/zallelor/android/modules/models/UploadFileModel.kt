/*
 * Holds an upload response that Gson decodes: a success code, a message and the resulting file
 * messages. It also stores itself in a Parcel. The list is stored as its size, followed by each
 * UploadFileMessageListModel in turn. The Parcel constructor reads that count and then calls
 * createFromParcel that many times.
 */
package com.zallelor.android.modules.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class UploadFileModel(
    @SerializedName("successCode") val successCode: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("messageList") val messageList: ArrayList<UploadFileMessageListModel>
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        arrayListOf<UploadFileMessageListModel>().apply {
            val size = parcel.readInt()
            repeat(size) {
                add(UploadFileMessageListModel.createFromParcel(parcel))
            }
        }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(successCode)
        dest.writeString(message)
        // The size must come before the entries because the reader loops exactly that many times.
        // An empty list writes only 0.
        dest.writeInt(messageList.size)
        messageList.forEach { it.writeToParcel(dest, flags) }
    }

    companion object CREATOR : Parcelable.Creator<UploadFileModel> {
        override fun createFromParcel(parcel: Parcel): UploadFileModel {
            return UploadFileModel(parcel)
        }

        override fun newArray(size: Int): Array<UploadFileModel?> {
            return arrayOfNulls(size)
        }
    }
}
