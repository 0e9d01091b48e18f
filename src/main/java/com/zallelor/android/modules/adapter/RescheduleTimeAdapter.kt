/*
 * Shows reschedule time slots in a RecyclerView, each drawn with one of four layouts chosen from
 * the model's tag: occupied, previously selected, selected or available. The adapter keeps a
 * reference to the caller's list and changes it in place. Tapping an available slot retags it as
 * selected and puts the earlier pick back to available. It then redraws every row and reports the
 * slot's scheduledDate through OnTimeSelected. oldPos and newPos carry the current pick from one
 * tap to the next, and each holder shows the second underscore-separated piece of the date
 * formatted with the caller's format.
 */
package com.zallelor.android.modules.adapter

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.zallelor.android.R
import com.zallelor.android.helpers.formatTo
import com.zallelor.android.helpers.toDateLocalTimeZone
import com.zallelor.android.modules.models.RescheduleEventTimeModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * format is passed to every holder's bindView and must produce at least one "_", or the split in
 * each holder has no index 1 to show.
 */
class RescheduleTimeAdapter constructor(
    private val format: String,
    private val list: ArrayList<RescheduleEventTimeModel>,
    private val onTimeSelected: OnTimeSelected
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Both start at -1, meaning nothing has been picked in this adapter yet. oldPos is -1 only
     * until the first tap.
     */
    private var oldPos: Int = -1
    private var newPos: Int = -1

    /**
     * The view type comes from getItemViewType, so a row whose tag changes is re-inflated with the
     * matching layout when it is redrawn.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val root: View
        val context = parent.context
        val holder: ViewHolder

        when (viewType) {
            VIEW_OCCUPIED -> {
                root = LayoutInflater.from(context)
                    .inflate(
                        R.layout.layout_time_adapter_reschedule_occupied,
                        parent,
                        false
                    )
                holder = HolderOccupiedSlot(root)
            }

            VIEW_PREVIOUS_SELECTION -> {
                root = LayoutInflater.from(context)
                    .inflate(
                        R.layout.layout_time_adapter_reschedule_prev_selected,
                        parent,
                        false
                    )
                holder = HolderPreviousSelectedSlot(root)
            }

            VIEW_SELECTED -> {
                root = LayoutInflater.from(context)
                    .inflate(R.layout.layout_time_adapter_reschedule_selected, parent, false)
                holder = HolderSelectedSlot(root)
            }

            else -> {
                root = LayoutInflater.from(context)
                    .inflate(R.layout.layout_time_adapter_reschedule, parent, false)
                holder = HolderAvailableSlot(root)
            }
        }

        return holder
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The holder casts rely on getItemViewType giving the same answer here as it did when the
     * holder was created.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        when (viewType) {
            VIEW_OCCUPIED -> {
                val holderOccupiedSlot = holder as HolderOccupiedSlot
                val model = list[position]
                holderOccupiedSlot.bindView(format, model)
            }

            VIEW_PREVIOUS_SELECTION -> {
                val holderPrevSelectedSlot = holder as HolderPreviousSelectedSlot
                val model = list[position]
                holderPrevSelectedSlot.bindView(format, model)
            }

            VIEW_SELECTED -> {
                val holderSelectedSlot = holder as HolderSelectedSlot
                val model = list[position]
                holderSelectedSlot.bindView(format, model)
            }

            else -> {
                val holderAvailableSlot = holder as HolderAvailableSlot
                val model = list[position]
                holderAvailableSlot.bindView(format, model)
                // Only available rows get a click listener, so a row already showing as selected
                // cannot be picked again.
                val llMain = holder.itemView.findViewById<LinearLayout>(R.id.llMain)
                llMain.setOnClickListener {


                    // position is captured at bind time. That is safe here because taps only
                    // change tags and text, never the number or order of items.
                    newPos = position
                    list[newPos].tag = VIEW_SELECTED
                    list[newPos].text = holder.itemView.context.getString(R.string.selected_time_slott)

                    // The previous pick is reset to tag 4, so it is drawn with the available
                    // layout and becomes tappable again. For example, tapping row 3 and then row 5
                    // leaves row 3 at tag 4 and row 5 at tag 2.
                    if (oldPos != -1) {
                        list[oldPos].tag = 4
                    }

                    // A full refresh is needed because two rows change type at once, the new pick
                    // and the old one.
                    notifyDataSetChanged()

                    // The !! throws if the tapped model has no scheduledDate.
                    onTimeSelected.onTimeSelected(list[newPos].scheduledDate!!)
                    oldPos = newPos
                }
            }
        }
    }

    /**
     * Tags 0, 1 and 2 map to the shared constants below, and every other tag maps to 4.
     */
    override fun getItemViewType(position: Int): Int {

        when (list[position].tag) {
            0 -> return VIEW_OCCUPIED

            1 -> return VIEW_PREVIOUS_SELECTION

            2 -> return VIEW_SELECTED
            else -> return 4
        }
    }



    class HolderSelectedSlot(itemView: View) : ViewHolder(itemView) {
        fun bindView(format: String, model: RescheduleEventTimeModel) {
            val tvText = itemView.findViewById<TextView>(R.id.tvText)
            val tvTime = itemView.findViewById<TextView>(R.id.tvTime)

            tvText.setText(model.text)

            // The "T" between date and time is swapped for a space before the helpers convert and
            // format the date. split("_")[1] is then shown, for example "A_B" displays "B".
            val date = model.scheduledDate?.replace("T", " ", false)?.toDateLocalTimeZone()
                ?.formatTo(format)
            val splitDate = date?.split("_")
            tvTime.setText(splitDate?.get(1))
        }
    }
    class HolderAvailableSlot(itemView: View) : ViewHolder(itemView) {
        fun bindView(format: String, model: RescheduleEventTimeModel) {
            val tvText = itemView.findViewById<TextView>(R.id.tvTime)
            val llMain = itemView.findViewById<LinearLayout>(R.id.llMain)

            //ADD CONDITION CHECKING TIME WITH CURRENT TIME
            //IF LESS THAN CURRENT TIME IT MUST BE DISABLED
            val currentDateTime = Calendar.getInstance().time
            Log.d("currenttime",currentDateTime.toString())
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val currenttime: String =
                dateFormat.format(currentDateTime)
            dateFormat.parse(model.scheduledDate?.replace("T", " "))
            Log.d("system_time",currenttime)
            Log.d("scheduleddate",model.scheduledDate.toString())
            // Parses scheduledDate as local "yyyy-MM-dd HH:mm:ss", a "T" separator read as a space
            // as the other holders do. It throws if the text does not start in that pattern.
            val date_conv:Date=dateFormat.parse(model.scheduledDate?.replace("T", " "))
            Log.d("date_convert",date_conv.toString())

            // The slot can be picked only if it lies strictly after the current moment. With the
            // time now at 10:00, a 10:30 slot is enabled on white, while a 09:30 slot or one at
            // exactly 10:00 is disabled on grey.
            if(currentDateTime.compareTo(date_conv)<0)
            {
                Log.d("lessthan-",date_conv.toString())
                llMain.setEnabled(true)
                llMain.setClickable(true)
                llMain.setBackgroundColor(Color.parseColor("#FFFFFF"))
            }
            else{
                llMain.setEnabled(false)
                llMain.setClickable(false)
                llMain.setBackgroundColor(Color.parseColor("#F5F6F8"))
            }


            // The time label here comes from the same conversion and split as in the other
            // holders.
            val date = model.scheduledDate?.replace("T", " ", false)?.toDateLocalTimeZone()
                ?.formatTo(format)
            val splitDate = date?.split("_")
            tvText.setText(splitDate?.get(1))

        }

    }
    /**
     * The occupied holder and the previously selected holder bind exactly like the selected one.
     * They differ only by the layout inflated for them in onCreateViewHolder.
     */
    class HolderOccupiedSlot(itemView: View) : ViewHolder(itemView) {
        fun bindView(format: String, model: RescheduleEventTimeModel) {
            val tvText = itemView.findViewById<TextView>(R.id.tvText)
            val tvTime = itemView.findViewById<TextView>(R.id.tvTime)

            tvText.setText(model.text)

            val date = model.scheduledDate?.replace("T", " ", false)?.toDateLocalTimeZone()
                ?.formatTo(format)
            val splitDate = date?.split("_")
            tvTime.setText(splitDate?.get(1))
        }
    }

    class HolderPreviousSelectedSlot(itemView: View) : ViewHolder(itemView) {
        fun bindView(format: String, model: RescheduleEventTimeModel) {
            val tvText = itemView.findViewById<TextView>(R.id.tvText)
            val tvTime = itemView.findViewById<TextView>(R.id.tvTime)

            tvText.setText(model.text)

            val date = model.scheduledDate?.replace("T", " ", false)?.toDateLocalTimeZone()
                ?.formatTo(format)
            val splitDate = date?.split("_")
            tvTime.setText(splitDate?.get(1))
        }
    }

    /**
     * The callback receives the raw scheduledDate string, with no conversion or formatting
     * applied.
     */
    interface OnTimeSelected {
        fun onTimeSelected(date: String)
    }

}

/**
 * These top-level constants are the tag values that getItemViewType compares against. The value 4,
 * used for available slots, has no named constant.
 */
val VIEW_OCCUPIED = 0

val VIEW_PREVIOUS_SELECTION = 1

val VIEW_SELECTED = 2
