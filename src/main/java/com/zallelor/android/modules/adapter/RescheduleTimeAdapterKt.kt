@file:JvmName("RescheduleTimeAdapterKt")

package com.zallelor.android.modules.adapter

/**
 * These tag values also serve as RecyclerView view types in RescheduleTimeAdapter.
 */
val VIEW_OCCUPIED = 0

val VIEW_PREVIOUS_SELECTION = 1

val VIEW_SELECTED = 2
