/*
 * Top-level occupied-slots response with a success code, a message and the list of dated event
 * groups, with JSON keys fixed by SerializedName.
 */
package com.zallelor.android.modules.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelable lets the whole response pass between Android components.
 */
@Parcelize
data class OccupiedSlotsModel(
    @SerializedName("successCode") val successCode: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("events") val events: ArrayList<OccupiedSlotsEventsModel>?,
) : Parcelable
