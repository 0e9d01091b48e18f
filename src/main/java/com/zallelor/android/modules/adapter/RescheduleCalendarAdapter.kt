/*
 * Lets the user pick one weekday from a list of seven-day rows. Each MyWeeklyCalendar entry
 * becomes one row inflated from adapter_week_view, and Holder.bind draws every cell's day letter,
 * date, selection colors and weekend dimming from that entry's flags. The click handlers set up in
 * onBindViewHolder, and setFirstSelected for the first row, write isSelected flags into the shared
 * list entries and ask RecyclerView to redraw that row. They then hand the picked date, as a
 * year-month-date string, to the OnDateSelected listener. The model objects in list hold all
 * selection state; the views only mirror them on each bind.
 */
package com.zallelor.android.modules.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zallelor.android.R
import com.zallelor.android.helpers.Logs
import com.zallelor.android.modules.models.MyWeeklyCalendar
import java.util.Calendar

/**
 * The adapter works on the caller's ArrayList directly rather than a copy, so flag changes made
 * here are visible to whoever owns the list, and changes made there show up on the next bind. The
 * Activity is used only to load the weekend warning string.
 */
class RescheduleCalendarAdapter(
    private val context: Activity,
    private val list: ArrayList<MyWeeklyCalendar>,
    private val onDateSelectedListner: OnDateSelected
) : RecyclerView.Adapter<RescheduleCalendarAdapter.Holder>() {

    private var isFirstLoad = false

    /**
     * Holds no cached view references; bind looks up all fourteen TextViews on every call.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Redraws one row purely from the model, so it must run again after any isSelected change
         * for the colors to follow; the notifyItemChanged calls in the adapter trigger exactly
         * that.
         */
        fun bind(model: MyWeeklyCalendar) {

            val tvDay1 = itemView.findViewById<TextView>(R.id.tvDay1)
            val tvDate1 = itemView.findViewById<TextView>(R.id.tvDate1)
            val tvDay2 = itemView.findViewById<TextView>(R.id.tvDay2)
            val tvDate2 = itemView.findViewById<TextView>(R.id.tvDate2)
            val tvDay3 = itemView.findViewById<TextView>(R.id.tvDay3)
            val tvDate3 = itemView.findViewById<TextView>(R.id.tvDate3)
            val tvDay4 = itemView.findViewById<TextView>(R.id.tvDay4)
            val tvDate4 = itemView.findViewById<TextView>(R.id.tvDate4)
            val tvDay5 = itemView.findViewById<TextView>(R.id.tvDay5)
            val tvDate5 = itemView.findViewById<TextView>(R.id.tvDate5)
            val tvDay6 = itemView.findViewById<TextView>(R.id.tvDay6)
            val tvDate6 = itemView.findViewById<TextView>(R.id.tvDate6)
            val tvDay7 = itemView.findViewById<TextView>(R.id.tvDay7)
            val tvDate7 = itemView.findViewById<TextView>(R.id.tvDate7)

            // Only the first character of each day string is shown, so every day string must be
            // non-empty or indexing [0] throws while binding.
            tvDay1.text = model.day1.day[0].toString()
            tvDay2.text = model.day2.day[0].toString()
            tvDay3.text = model.day3.day[0].toString()
            tvDay4.text = model.day4.day[0].toString()
            tvDay5.text = model.day5.day[0].toString()
            tvDay6.text = model.day6.day[0].toString()
            tvDay7.text = model.day7.day[0].toString()

            // The date text is shown exactly as stored in the model, with no formatting added
            // here.
            tvDate1.text = model.day1.date
            tvDate2.text = model.day2.date
            tvDate3.text = model.day3.date
            tvDate4.text = model.day4.date
            tvDate5.text = model.day5.date
            tvDate6.text = model.day6.date
            tvDate7.text = model.day7.date


            Logs.p("isSelsected : 1 : ${model.day1.isSelected}")
            // Each of the seven cells gets both a text and a background color on every bind, so a
            // recycled view never keeps the colors of the row it showed before. Selected means a
            // blue background with white text; unselected means a white background with blue text.
            if (model.day1.isSelected) {
                tvDate1.setTextColor(Color.WHITE)
                tvDate1.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_blue))
            } else {
                tvDate1.setBackgroundColor(Color.WHITE)
                tvDate1.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_blue
                    )
                )
            }

            // 2
            if (model.day2.isSelected) {
                tvDate2.setTextColor(Color.WHITE)
                tvDate2.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_blue))
            } else {
                tvDate2.setBackgroundColor(Color.WHITE)
                tvDate2.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_blue
                    )
                )
            }

            // 3
            if (model.day3.isSelected) {
                tvDate3.setTextColor(Color.WHITE)
                tvDate3.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_blue))
            } else {
                tvDate3.setBackgroundColor(Color.WHITE)
                tvDate3.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_blue
                    )
                )
            }

            // 4
            if (model.day4.isSelected) {
                tvDate4.setTextColor(Color.WHITE)
                tvDate4.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_blue))
            } else {
                tvDate4.setBackgroundColor(Color.WHITE)
                tvDate4.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_blue
                    )
                )
            }


            // 5
            if (model.day5.isSelected) {
                tvDate5.setTextColor(Color.WHITE)
                tvDate5.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_blue))
            } else {
                tvDate5.setBackgroundColor(Color.WHITE)
                tvDate5.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_blue
                    )
                )
            }

            // 6
            if (model.day6.isSelected) {
                tvDate6.setTextColor(Color.WHITE)
                tvDate6.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_blue))
            } else {
                tvDate6.setBackgroundColor(Color.WHITE)
                tvDate6.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_blue
                    )
                )
            }

            // 7
            if (model.day7.isSelected) {
                tvDate7.setTextColor(Color.WHITE)
                tvDate7.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_blue))
            } else {
                tvDate7.setBackgroundColor(Color.WHITE)
                tvDate7.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_blue
                    )
                )
            }

            // daysOfWeek is compared with java.util.Calendar constants, so the model must use that
            // numbering (SUNDAY is 1, SATURDAY is 7). Saturday and Sunday cells are drawn at 0.2
            // alpha; other cells are not assigned an alpha in this method.
            if (model.day1.daysOfWeek == Calendar.SATURDAY || model.day1.daysOfWeek == Calendar.SUNDAY) {
                tvDate1.alpha = 0.2F
                tvDay1.alpha = 0.2F
            }

            if (model.day2.daysOfWeek == Calendar.SATURDAY || model.day2.daysOfWeek == Calendar.SUNDAY) {
                tvDate2.alpha = 0.2F
                tvDay2.alpha = 0.2F
            }

            if (model.day3.daysOfWeek == Calendar.SATURDAY || model.day3.daysOfWeek == Calendar.SUNDAY) {

                tvDate3.alpha = 0.2F
                tvDay3.alpha = 0.2F
            }

            if (model.day4.daysOfWeek == Calendar.SATURDAY || model.day4.daysOfWeek == Calendar.SUNDAY) {
                tvDate4.alpha = 0.2F
                tvDay4.alpha = 0.2F
            }

            if (model.day5.daysOfWeek == Calendar.SATURDAY || model.day5.daysOfWeek == Calendar.SUNDAY) {
                tvDate5.alpha = 0.2F
                tvDay5.alpha = 0.2F
            }

            if (model.day6.daysOfWeek == Calendar.SATURDAY || model.day6.daysOfWeek == Calendar.SUNDAY) {
                tvDate6.alpha = 0.2F
                tvDay6.alpha = 0.2F
            }

            if (model.day7.daysOfWeek == Calendar.SATURDAY || model.day7.daysOfWeek == Calendar.SUNDAY) {
                tvDate7.alpha = 0.2F
                tvDay7.alpha = 0.2F
            }
        }

    }

    /**
     * Every row uses the same layout, since viewType is ignored. Passing false lets RecyclerView
     * attach the inflated view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val inflater = LayoutInflater.from(parent.context)
        return Holder(inflater.inflate(R.layout.adapter_week_view, parent, false))
    }


    /**
     * The count is read live from the shared list, so adding or removing entries needs a matching
     * notify call from the owner.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Acts only when position is 0: it selects day1 of that row, clears that row's other six
     * flags, redraws it and reports the date. Any other position is still read from the list, so
     * an index outside the list throws, but nothing else happens. Day1 is selected even when it
     * falls on a weekend, because this path has no weekend check.
     */
    fun setFirstSelected(position: Int) {

        var model = list[position]

        if (position == 0) {
            Logs.p("date  model : $model")

            model.day1.isSelected = true
            model.day2.isSelected = false
            model.day3.isSelected = false
            model.day4.isSelected = false
            model.day5.isSelected = false
            model.day6.isSelected = false
            model.day7.isSelected = false

            // The flags are set before this call so that the rebind it schedules draws the new
            // selection.
            notifyItemChanged(position)

            // Built by joining year, month and date with hyphens. No padding or offset is applied,
            // so the listener receives each field exactly as the model stores it.
            val date = "${model.day1.year}-${model.day1.month}-${model.day1.date}"

            // The listener runs right away, before RecyclerView has actually rebound the row.
            onDateSelectedListner.onDateSelected(position, date)
        }
    }

    /**
     * Binds the row's colors, then sets a click listener on each of the seven cell containers.
     * Each listener keeps the model and position from this bind, and the next bind of the same
     * holder replaces them.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {

        var model = list[position]
        holder.bind(model)

        // The layoutN containers are the click targets, while bind styles the tvDayN/tvDateN text
        // views inside them.
        val layout1 = holder.itemView.findViewById<LinearLayout>(R.id.layout1)
        val layout2 = holder.itemView.findViewById<LinearLayout>(R.id.layout2)
        val layout3 = holder.itemView.findViewById<LinearLayout>(R.id.layout3)
        val layout4 = holder.itemView.findViewById<LinearLayout>(R.id.layout4)
        val layout5 = holder.itemView.findViewById<LinearLayout>(R.id.layout5)
        val layout6 = holder.itemView.findViewById<LinearLayout>(R.id.layout6)
        val layout7 = holder.itemView.findViewById<LinearLayout>(R.id.layout7)

        // Every cell handler follows the same steps: reject Saturday or Sunday, otherwise mark
        // only this cell selected within the row, redraw the row, then report its date. Only the
        // flags of this row's model are reset; entries at other positions keep whatever isSelected
        // values they had.
        layout1.setOnClickListener {
            // Uses the same weekend test as bind's dimming, so a dimmed cell is always one that
            // refuses selection.
            if (!(model.day1.daysOfWeek == Calendar.SATURDAY || model.day1.daysOfWeek == Calendar.SUNDAY)) {
                Logs.p("Layout 1 Clicked")
                Logs.p("date  model : $model")

                // All seven flags are written, which keeps at most one selected cell in the row no
                // matter what it held before.
                model.day1.isSelected = true
                model.day2.isSelected = false
                model.day3.isSelected = false
                model.day4.isSelected = false
                model.day5.isSelected = false
                model.day6.isSelected = false
                model.day7.isSelected = false

                // Schedules a rebind of this position, which runs Holder.bind again with the flags
                // just set.
                notifyItemChanged(position)

                // Same hyphen-joined form as in setFirstSelected, taken from the clicked cell's
                // own fields.
                val date = "${model.day1.year}-${model.day1.month}-${model.day1.date}"

                onDateSelectedListner.onDateSelected(position, date)
            } else {
                // After a weekend tap the container stops taking clicks. Because
                // setOnClickListener makes a view clickable again, the next bind of this holder
                // re-enables it, and the warning can then appear once more.
                layout1.isClickable = false
                // The warning text comes from the Activity's resources via
                // R.string.cannot_select_sat_sun and is passed to Logs.t.
                Logs.t(context, context.getString(R.string.cannot_select_sat_sun))
            }
        }

        // Second cell: same flow as the first, but selecting day2 and reporting day2's date.
        layout2.setOnClickListener {
            if (!(model.day2.daysOfWeek == Calendar.SATURDAY || model.day2.daysOfWeek == Calendar.SUNDAY)) {
                Logs.p("Layout 2 Clicked")
                Logs.p("date  model : $model")
                model.day1.isSelected = false
                model.day2.isSelected = true
                model.day3.isSelected = false
                model.day4.isSelected = false
                model.day5.isSelected = false
                model.day6.isSelected = false
                model.day7.isSelected = false

                notifyItemChanged(position)

                val date = "${model.day2.year}-${model.day2.month}-${model.day2.date}"
                onDateSelectedListner.onDateSelected(position, date)

            } else {
                layout2.isClickable = false
                Logs.t(context, context.getString(R.string.cannot_select_sat_sun))
            }
        }

        // Third cell: selects day3 and reports its date, with the same weekend rejection.
        layout3.setOnClickListener {
            if (!(model.day3.daysOfWeek == Calendar.SATURDAY || model.day3.daysOfWeek == Calendar.SUNDAY)) {
                Logs.p("Layout 3 Clicked")
                Logs.p("date  model : $model")
                model.day1.isSelected = false
                model.day2.isSelected = false
                model.day3.isSelected = true
                model.day4.isSelected = false
                model.day5.isSelected = false
                model.day6.isSelected = false
                model.day7.isSelected = false

                notifyItemChanged(position)

                val date = "${model.day3.year}-${model.day3.month}-${model.day3.date}"
                onDateSelectedListner.onDateSelected(position, date)
            } else {
                layout3.isClickable = false
                Logs.t(context, context.getString(R.string.cannot_select_sat_sun))
            }
        }

        // Fourth cell: selects day4 and reports its date, with the same weekend rejection.
        layout4.setOnClickListener {
            if (!(model.day4.daysOfWeek == Calendar.SATURDAY || model.day4.daysOfWeek == Calendar.SUNDAY)) {
                Logs.p("Layout 4 Clicked")
                Logs.p("date  model : $model")
                model.day1.isSelected = false
                model.day2.isSelected = false
                model.day3.isSelected = false
                model.day4.isSelected = true
                model.day5.isSelected = false
                model.day6.isSelected = false
                model.day7.isSelected = false

                notifyItemChanged(position)

                val date = "${model.day4.year}-${model.day4.month}-${model.day4.date}"
                onDateSelectedListner.onDateSelected(position, date)
            } else {

                layout4.isClickable = false
                Logs.t(context, context.getString(R.string.cannot_select_sat_sun))
            }
        }

        // Fifth cell: selects day5 and reports its date. Here notifyItemChanged directly follows
        // the flag writes, as in the other handlers.
        layout5.setOnClickListener {
            if (!(model.day5.daysOfWeek == Calendar.SATURDAY || model.day5.daysOfWeek == Calendar.SUNDAY)) {
                Logs.p("Layout 5 Clicked")
                Logs.p("date  model : $model")
                model.day1.isSelected = false
                model.day2.isSelected = false
                model.day3.isSelected = false
                model.day4.isSelected = false
                model.day5.isSelected = true
                model.day6.isSelected = false
                model.day7.isSelected = false
                notifyItemChanged(position)

                val date = "${model.day5.year}-${model.day5.month}-${model.day5.date}"
                onDateSelectedListner.onDateSelected(position, date)

            } else {
                layout5.isClickable = false
                Logs.t(context, context.getString(R.string.cannot_select_sat_sun))
            }
        }

        // Sixth cell: selects day6 and reports its date. With Calendar numbering, this is the cell
        // most likely to hit the weekend branch when rows start on Monday.
        layout6.setOnClickListener {
            if (!(model.day6.daysOfWeek == Calendar.SATURDAY || model.day6.daysOfWeek == Calendar.SUNDAY)) {
                Logs.p("Layout 6 Clicked")
                Logs.p("date  model : $model")
                model.day1.isSelected = false
                model.day2.isSelected = false
                model.day3.isSelected = false
                model.day4.isSelected = false
                model.day5.isSelected = false
                model.day6.isSelected = true
                model.day7.isSelected = false

                notifyItemChanged(position)

                val date = "${model.day6.year}-${model.day6.month}-${model.day6.date}"
                onDateSelectedListner.onDateSelected(position, date)
            } else {

                layout6.isClickable = false
                Logs.t(context, context.getString(R.string.cannot_select_sat_sun))
            }
        }

        // Seventh cell: selects day7 and reports its date, with the same weekend rejection and
        // click disabling.
        layout7.setOnClickListener {

            if (!(model.day7.daysOfWeek == Calendar.SATURDAY || model.day7.daysOfWeek == Calendar.SUNDAY)) {
                Logs.p("Layout 7 Clicked")
                Logs.p("date  model : $model")
                model.day1.isSelected = false
                model.day2.isSelected = false
                model.day3.isSelected = false
                model.day4.isSelected = false
                model.day5.isSelected = false
                model.day6.isSelected = false
                model.day7.isSelected = true

                notifyItemChanged(position)

                val date = "${model.day7.year}-${model.day7.month}-${model.day7.date}"
                onDateSelectedListner.onDateSelected(position, date)
            } else {

                layout7.isClickable = false
                Logs.t(context, context.getString(R.string.cannot_select_sat_sun))
            }
        }
    }

    /**
     * Callback for a picked date. It is called from setFirstSelected and from every weekday cell
     * click.
     */
    interface OnDateSelected {
        /**
         * position is the row's index in the adapter list. date is the year-month-date string
         * built from the selected day's model fields.
         */
        fun onDateSelected(position: Int, date: String)
    }

}
