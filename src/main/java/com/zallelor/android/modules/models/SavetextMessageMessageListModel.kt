package com.zallelor.android.modules.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SavetextMessageMessageListModel(
    @SerializedName("messageId")
    var messageID:Int?,
    @SerializedName("conferenceId")
    var conferenceID:Int?,
    @SerializedName("messageType")
    var messageType:Int?,
    @SerializedName("message")
    var message:String?,
    @SerializedName("mediaFileName")
    var mediaFileName:String?,
    @SerializedName("mediaURL")
    var mediaURL:String?,
    @SerializedName("messageDate")
    var messageDate:String?,
    @SerializedName("messageOrigin")
    var messageOrigin:Boolean?,
    @SerializedName("unreadCount")
    var unreadCount:Int?
) : Parcelable {
override fun describeContents(): Int {
    return 0
}

/**
 * Each nullable Int or Boolean is written as a presence flag, 0 for null and 1 for set, followed
 * by the value only when set; createFromParcel must read the fields in this same order.
 */
override fun writeToParcel(parcel: Parcel, flags: Int) {
    if (messageID== null){
        parcel.writeInt(0)
    }else{
    parcel.writeInt(1)
    parcel.writeInt(messageID!!)
}
if (conferenceID== null){
    parcel.writeInt(0)
}else{
    parcel.writeInt(1)
    parcel.writeInt(conferenceID!!)
}
if (messageType== null){
    parcel.writeInt(0)
}else{
    parcel.writeInt(1)
    parcel.writeInt(messageType!!)
}

parcel.writeString(message)
parcel.writeString(mediaFileName)
parcel.writeString(mediaURL)
parcel.writeString(messageDate)
    if(messageOrigin== null){
        parcel.writeInt(0)
    }else{
        parcel.writeInt(1)
        // The Boolean is stored as an int, true as 1 and false as 0, after its own presence flag,
        // so false takes two ints in the parcel, 1 then 0, while null takes a single 0.
        parcel.writeInt(if(messageOrigin == true) 1 else 0)
    }
if (unreadCount== null){
    parcel.writeInt(0)
}else{
    parcel.writeInt(1)
    parcel.writeInt(unreadCount!!)
}
}

companion object CREATOR : Parcelable.Creator<SavetextMessageMessageListModel> {
override fun createFromParcel(parcel: Parcel): SavetextMessageMessageListModel {
// Arguments follow the constructor order, which matches the write order here; reordering the
// constructor parameters would change the read order without changing the writes.
return SavetextMessageMessageListModel(

    (if (parcel.readInt() == 0) // null check on int from parcel
    null
else
    parcel.readInt()), // actual value from parcel

    (if (parcel.readInt() == 0) // null check on int from parcel
    null
else
parcel.readInt()), // actual value from parcel

    (if (parcel.readInt() == 0) // null check on int from parcel
    null
else
parcel.readInt()), // actual value from parcel
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    (if (parcel.readInt() == 0) // null check on int from parcel
        null
    else
        parcel.readInt() != 0  ), // actual int>boolean from parcel
    (if (parcel.readInt() == 0) // null check on int from parcel
        null
    else
        parcel.readInt()), // actual value from parcel
)
}

override fun newArray(size: Int): Array<SavetextMessageMessageListModel?> {
return arrayOfNulls(size)
}
}
}
