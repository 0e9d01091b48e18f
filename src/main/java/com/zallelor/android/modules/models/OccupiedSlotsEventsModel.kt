/*
 * Groups the occupied-slot time ranges listed under one scheduled date string.
 */
package com.zallelor.android.modules.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Both fields are nullable, so callers must handle a null date or a null list, not just an empty
 * one.
 */
@Parcelize
data class OccupiedSlotsEventsModel(
    @SerializedName("scheduledDate") val scheduledDate: String?,
    @SerializedName("eventDetails") val eventDetails: ArrayList<OccupiedSlotsEventDetailsModel>?,
) : Parcelable
