/*
 * Holds a save-text response (success code, message and a list of message entries) that Gson fills
 * from the SerializedName keys, and moves it through a Parcel. writeToParcel and the Parcel
 * constructor must handle the fields in the same order: two strings, then the list count, then
 * each entry written by that entry's own writeToParcel.
 */
package com.zallelor.android.modules.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class SavetextMessageModel(
    @SerializedName("successCode") val successCode: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("messageList") val messageList: ArrayList<SavetextMessageMessageListModel>
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        arrayListOf<SavetextMessageMessageListModel>().apply {
            // The count comes first and sets how many entries to read, so a count of 0 leaves the
            // list empty. Each entry reads from the parcel's current position.
            val size = parcel.readInt()
            repeat(size) {
                add(SavetextMessageMessageListModel.createFromParcel(parcel))
            }
        }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(successCode)
        dest.writeString(message)
        dest.writeInt(messageList.size)
        messageList.forEach { it.writeToParcel(dest, flags) }
    }

    companion object CREATOR : Parcelable.Creator<SavetextMessageModel> {
        override fun createFromParcel(parcel: Parcel): SavetextMessageModel {
            return SavetextMessageModel(parcel)
        }

        override fun newArray(size: Int): Array<SavetextMessageModel?> {
            return arrayOfNulls(size)
        }
    }
}
