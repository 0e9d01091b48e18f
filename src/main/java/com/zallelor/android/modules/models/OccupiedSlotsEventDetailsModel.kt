/*
 * Carries the start and end date strings of one occupied slot, and either may be null.
 */
package com.zallelor.android.modules.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class OccupiedSlotsEventDetailsModel(
    @SerializedName("startDate") val startDate: String?,
    @SerializedName("endDate") val endDate: String?,
) : Parcelable
