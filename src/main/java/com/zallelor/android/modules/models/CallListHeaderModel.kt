/*
 * Wraps a single nullable text value, read by Gson from the "text" key, and makes it Parcelable.
 */
package com.zallelor.android.modules.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class CallListHeaderModel(
        @SerializedName("text") val text: String?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<com.zallelor.android.modules.models.CallListHeaderModel> = object : Parcelable.Creator<com.zallelor.android.modules.models.CallListHeaderModel> {
            override fun createFromParcel(source: Parcel): CallListHeaderModel = CallListHeaderModel(
                    source.readString()
            )
            override fun newArray(size: Int): Array<CallListHeaderModel?> = arrayOfNulls(size)
        }
    }
}
