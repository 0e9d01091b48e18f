/*
 * Groups seven MyCalendar days as one week, with one fixed non-null field per day.
 */
package com.zallelor.android.modules.models

data class MyWeeklyCalendar(
    val day1: MyCalendar,
    val day2: MyCalendar,
    val day3: MyCalendar,
    val day4: MyCalendar,
    val day5: MyCalendar,
    val day6: MyCalendar,
    val day7: MyCalendar
)
