/*
 * Builds the week list once, on first access to weeklyData, and keeps it for the life of the
 * process. Each week holds seven consecutive days, starting from a Monday. The date helpers shift
 * a Date by one day in the default time zone, keeping the time of day.
 */
package com.zallelor.android.helpers

import com.zallelor.android.modules.models.MyCalendar
import com.zallelor.android.modules.models.MyWeeklyCalendar
import java.util.Calendar
import java.util.Date

/**
 * The weeks a meeting can be moved to, one pager page each, from the current week on.
 */
object CalendarHelper {

    private const val WEEKS = 12

    /**
     * Fixed at first access, so it does not roll forward while the process lives.
     */
    val weeklyData: ArrayList<MyWeeklyCalendar> by lazy { buildWeeks(Calendar.getInstance()) }

    private fun buildWeeks(today: Calendar): ArrayList<MyWeeklyCalendar> {
        val day = today.clone() as Calendar
        day.firstDayOfWeek = Calendar.MONDAY
        // Monday is set as first day before moving, so a Sunday the 14th goes back to Monday the
        // 8th, not forward to the 15th.
        day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        val weeks = ArrayList<MyWeeklyCalendar>()
        repeat(WEEKS) {
            // The calendar advances after each day and carries across weeks, giving 84 consecutive
            // days. MONTH is zero-based, so March becomes "3".
            val days = (0 until 7).map {
                val item = MyCalendar(
                    day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale) ?: "",
                    day.get(Calendar.DAY_OF_MONTH).toString(),
                    (day.get(Calendar.MONTH) + 1).toString(),
                    day.get(Calendar.YEAR).toString(),
                    day.get(Calendar.DAY_OF_WEEK)
                )
                day.add(Calendar.DAY_OF_MONTH, 1)
                item
            }
            weeks.add(MyWeeklyCalendar(days[0], days[1], days[2], days[3], days[4], days[5], days[6]))
        }
        return weeks
    }

    fun decrementDateByOne(date: Date): Date = addDays(date, -1)

    fun incrementDateByOne(date: Date): Date = addDays(date, 1)

    private fun addDays(date: Date, days: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.DAY_OF_MONTH, days)
        return calendar.time
    }
}
