/*
 * Pairs an optional integer tag and some text with a scheduled date string, and flattens them into
 * a Parcel. The nullable tag goes out as a 0/1 presence flag followed by its value only when
 * present. createFromParcel reads the flag, then the value, then the two strings, in that order.
 */
package com.zallelor.android.modules.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RescheduleEventTimeModel(
    var tag:Int?,
    var text:String?,
    @SerializedName("scheduledDate")
    var scheduledDate:String?
) : Parcelable{
    companion object CREATOR : Parcelable.Creator<RescheduleEventTimeModel> {
        override fun createFromParcel(parcel: Parcel): RescheduleEventTimeModel {
            return RescheduleEventTimeModel(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<RescheduleEventTimeModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The local copy lets the null check smart-cast the mutable property to Int.
        val tag = tag
        if (tag == null) {
            // For example, a null tag writes just 0, while a tag of 5 writes 1 then 5.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(tag)
        }
        parcel.writeString(text)
        parcel.writeString(scheduledDate)
    }
}
