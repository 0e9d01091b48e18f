/*
 * Holds a conference-history response made of a status code, a message and an optional list of
 * calls. Gson fills it from the annotated JSON keys, and Parcelable lets it pass between Android
 * components. writeToParcel and Creator.createFromParcel must handle the same fields in the same
 * order: two strings, then a presence flag, then a count and the items.
 * ConferenceHistoryCallListModel's own parcel code writes and reads each item.
 */
package com.zallelor.android.modules.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ConferenceHistoryModel(@SerializedName("successCode") val successCode : String?,
                                  @SerializedName("message") val message : String?,
                                  @SerializedName("callList") val callList : ArrayList<ConferenceHistoryCallListModel>?) : Parcelable {

    class Creator : Parcelable.Creator<ConferenceHistoryModel> {

        override fun createFromParcel(parcel: Parcel): ConferenceHistoryModel {
            val successCode = parcel.readString()
            val message = parcel.readString()
            val callList: ArrayList<ConferenceHistoryCallListModel>?
            // A leading 0 marks a null list
            if (parcel.readInt() == 0) {
                callList = null
            } else {
                // This is reached only when the flag was nonzero. The count from writeToParcel
                // presizes the list, so 3 calls give size 3 and three nested reads.
                val size = parcel.readInt()
                val items = ArrayList<ConferenceHistoryCallListModel>(size)
                for (i in 0 until size) {
                    items.add(ConferenceHistoryCallListModel.CREATOR.createFromParcel(parcel))
                }
                callList = items
            }
            return ConferenceHistoryModel(successCode, message, callList)
        }

        override fun newArray(size: Int): Array<ConferenceHistoryModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(successCode)
        parcel.writeString(message)
        if (callList == null) {
            parcel.writeInt(0)
        } else {
            // A flag of 1 marks a present list, so an empty list (flag 1, size 0) comes back empty
            // rather than null.
            parcel.writeInt(1)
            parcel.writeInt(callList.size)
            for (callListItem in callList) {
                callListItem.writeToParcel(parcel, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConferenceHistoryModel> = Creator()
    }
}
