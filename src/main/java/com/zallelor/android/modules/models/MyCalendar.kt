/*
 * Holds one calendar day as display strings, plus a mutable selection flag.
 */
package com.zallelor.android.modules.models

data class MyCalendar(
    val day: String,
    val date: String,
    val month: String,
    val year: String,
    val daysOfWeek: Int,
    var isSelected: Boolean = false
)
