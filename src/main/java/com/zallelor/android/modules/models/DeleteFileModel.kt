/*
 * Wraps a status code, a message and a list of message entries parsed by Gson, and makes them
 * Parcelable. Unlike ConferenceHistoryModel, the list is written with no presence flag: a count,
 * then each DeleteFileMessageListModel in turn. createFromParcel reads them back in the same
 * order.
 */
package com.zallelor.android.modules.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class DeleteFileModel(@SerializedName("successCode") val successCode : String?,
                      @SerializedName("message") val message : String?,
                      @SerializedName("messageList") val messageList : ArrayList<DeleteFileMessageListModel>) : Parcelable {

    class Creator : Parcelable.Creator<DeleteFileModel> {

        override fun createFromParcel(parcel: Parcel): DeleteFileModel {
            val successCode = parcel.readString()
            val message = parcel.readString()
            // The count follows straight after the two strings. An empty list is written as 0 and
            // reads back as an empty list, never null.
            val size = parcel.readInt()
            val messageList = ArrayList<DeleteFileMessageListModel>(size)
            for (i in 0 until size) {
                messageList.add(DeleteFileMessageListModel.CREATOR.createFromParcel(parcel))
            }
            return DeleteFileModel(successCode, message, messageList)
        }

        override fun newArray(size: Int): Array<DeleteFileModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(successCode)
        parcel.writeString(message)
        parcel.writeInt(messageList.size)
        for (messageItem in messageList) {
            messageItem.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeleteFileModel> = Creator()
    }

}
