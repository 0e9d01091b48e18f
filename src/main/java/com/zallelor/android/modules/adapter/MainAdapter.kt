/*
 * Shows one scrolling list that mixes section headers and calls. Header rows use their own layout,
 * and every other row shares one call layout. callOf copies each of the five call model classes
 * into the private Call shape, so a single bind path serves them all. The view type from
 * getItemViewType then decides the status line and which of the reschedule and accept buttons
 * show. Server dates pass through display, unread counts come from unreadMessageList by conference
 * id, and taps go to the OnAdapterClick listener given to setOnAdapterClick.
 */
package com.zallelor.android.modules.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zallelor.android.R
import com.zallelor.android.helpers.formatTo
import com.zallelor.android.helpers.toDate
import com.zallelor.android.modules.models.CallListCompletedModel
import com.zallelor.android.modules.models.CallListHeaderModel
import com.zallelor.android.modules.models.CallListUpComingStatus1Model
import com.zallelor.android.modules.models.CallListUpComingStatus2Model
import com.zallelor.android.modules.models.CallListUpComingStatus3Model
import com.zallelor.android.modules.models.CallListUpComingStatus4Model
import com.zallelor.android.modules.models.GetUnreadMessageCountMessageListModel
import java.text.ParseException

/**
 * onCreateViewHolder tells only VIEW_HEADER apart. All other values share the call layout and
 * differ only in how onBindViewHolder fills it.
 */
private const val VIEW_HEADER = 0
private const val VIEW_UPCOMING = 1
private const val VIEW_COMPLETED = 2
private const val VIEW_UPCOMING_STATUS_1 = 3
private const val VIEW_UPCOMING_STATUS_2 = 4
private const val VIEW_UPCOMING_STATUS_3 = 5
private const val VIEW_UPCOMING_STATUS_4 = 6

/**
 * The call list of the home screen: headers, the upcoming calls by reschedule state (1 scheduled,
 * 2 another time asked, 3 another time proposed by the office, 4 not yet accepted), the completed
 * calls, and each call's unread chat messages.
 */
class MainAdapter(
    private val defaultDateTimeFormat: String?,
    private val list: MutableList<Any>,
    private val unreadMessageList: ArrayList<GetUnreadMessageCountMessageListModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are callbacks for the row, the reschedule button and the accept button. Each receives
     * ids and names with null fields replaced by empty strings.
     */
    interface OnAdapterClick {
        fun onRescheduleClick(conferenceId: String, conferenceInvitationId: String, startDate: String, endDate: String)
        fun onMainClick(conferenceId: String, first_name: String, last_name: String, companyName: String)
        fun onAcceptClick(conferenceId: String)
    }

    private class Call(
        val firstName: String?, val lastName: String?, val companyName: String?,
        val oldStartDate: String?, val oldEndDate: String?, val newStartDate: String?, val newEndDate: String?,
        val conferenceId: String?, val conferenceInvitationId: String?
    )

    /**
     * Null until setOnAdapterClick is called. Every call on it is a safe call, so taps before then
     * do nothing.
     */
    private var onAdapterClick: OnAdapterClick? = null

    fun setOnAdapterClick(listener: OnAdapterClick) {
        onAdapterClick = listener
    }

    override fun getItemCount() = list.size

    /**
     * Classes are tested in this order. Any class not named here, including the status 4 model,
     * falls to VIEW_UPCOMING_STATUS_4.
     */
    override fun getItemViewType(position: Int) = when (list[position]) {
        is CallListHeaderModel -> VIEW_HEADER
        is CallListUpComingStatus1Model -> VIEW_UPCOMING_STATUS_1
        is CallListUpComingStatus2Model -> VIEW_UPCOMING_STATUS_2
        is CallListUpComingStatus3Model -> VIEW_UPCOMING_STATUS_3
        is CallListCompletedModel -> VIEW_COMPLETED
        else -> VIEW_UPCOMING_STATUS_4
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == VIEW_HEADER) R.layout.adapter_main_header else R.layout.adapter_main_call
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    /**
     * Returns null for a header or any other class, and onBindViewHolder then stops before
     * touching the call views.
     */
    private fun callOf(item: Any): Call? = when (item) {
        is CallListUpComingStatus1Model -> Call(item.first_name, item.last_name, item.companyName, item.old_start_date, item.old_end_date, item.new_start_date, item.new_end_date, item.conferenceId, item.conferenceInvitationId)
        is CallListUpComingStatus2Model -> Call(item.first_name, item.last_name, item.companyName, item.old_start_date, item.old_end_date, item.new_start_date, item.new_end_date, item.conferenceId, item.conferenceInvitationId)
        is CallListUpComingStatus3Model -> Call(item.first_name, item.last_name, item.companyName, item.old_start_date, item.old_end_date, item.new_start_date, item.new_end_date, item.conferenceId, item.conferenceInvitationId)
        is CallListUpComingStatus4Model -> Call(item.first_name, item.last_name, item.companyName, item.old_start_date, item.old_end_date, item.new_start_date, item.new_end_date, item.conferenceId, item.conferenceInvitationId)
        is CallListCompletedModel -> Call(item.first_name, item.last_name, item.companyName, item.old_start_date, item.old_end_date, item.new_start_date, item.new_end_date, item.conferenceId, item.conferenceInvitationId)
        else -> null
    }

    /** A server date ("yyyy-MM-dd HH:mm:ss", UTC) in the device's date and time format. */
    private fun display(date: String?): String {
        if (date.isNullOrEmpty()) return ""
        return try {
            // Without a configured format, the server string is shown as it is. After formatting,
            // underscores become spaces. Only a ParseException falls back to the raw string, and
            // any other exception propagates out of this method.
            if (defaultDateTimeFormat == null) date else date.toDate().formatTo(defaultDateTimeFormat).replace("_", " ")
        } catch (e: ParseException) {
            date
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val item = list[position]
        // The header layout holds only tvHeader, so returning here keeps the call-view lookups
        // below from running on it.
        if (item is CallListHeaderModel) {
            view.findViewById<TextView>(R.id.tvHeader).text = item.text
            return
        }
        val call = callOf(item) ?: return
        val context = view.context
        val viewType = getItemViewType(position)
        // listOfNotNull drops a missing part. A call with only a last name shows just that name,
        // with no leading space and no word null.
        view.findViewById<TextView>(R.id.tvName).text = listOfNotNull(call.firstName, call.lastName).joinToString(" ")
        view.findViewById<TextView>(R.id.tvCompany).text = call.companyName.orEmpty()
        // The date line always shows the old start. A requested or proposed new start appears only
        // in the status line.
        view.findViewById<TextView>(R.id.tvDate).text = display(call.oldStartDate)
        // Status 1 and completed calls get an empty status. A status 3 call shows the
        // proposed_time text, a colon and its displayed new start.
        view.findViewById<TextView>(R.id.tvStatus).text = when (viewType) {
            VIEW_UPCOMING_STATUS_2 -> context.getString(R.string.waiting_confirmation) + ": " + display(call.newStartDate)
            VIEW_UPCOMING_STATUS_3 -> context.getString(R.string.proposed_time) + ": " + display(call.newStartDate)
            VIEW_UPCOMING_STATUS_4 -> context.getString(R.string.pending_invitation)
            else -> ""
        }
        // The message model's id is compared by its string form against the call's id, and the
        // first match wins. No match gives 0, which hides the badge.
        val unread = unreadMessageList.firstOrNull { it.conferenceId?.toString() == call.conferenceId }?.unreadCount ?: 0
        view.findViewById<TextView>(R.id.tvUnread).apply {
            text = unread.toString()
            visibility = if (unread > 0) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(R.id.btReschedule).apply {
            // Completed calls and status 2 calls, where a new time is already asked, hide the
            // button. The callback receives the old start and end dates.
            visibility = if (viewType == VIEW_COMPLETED || viewType == VIEW_UPCOMING_STATUS_2) View.GONE else View.VISIBLE
            // Listeners are set again on every bind because a recycled holder would otherwise keep
            // the previous call's listener.
            setOnClickListener {
                onAdapterClick?.onRescheduleClick(call.conferenceId.orEmpty(), call.conferenceInvitationId.orEmpty(),
                    call.oldStartDate.orEmpty(), call.oldEndDate.orEmpty())
            }
        }
        view.findViewById<View>(R.id.btAccept).apply {
            // Only a status 3 call, whose time was proposed by the office, can be accepted here.
            visibility = if (viewType == VIEW_UPCOMING_STATUS_3) View.VISIBLE else View.GONE
            setOnClickListener { onAdapterClick?.onAcceptClick(call.conferenceId.orEmpty()) }
        }
        view.setOnClickListener {
            onAdapterClick?.onMainClick(call.conferenceId.orEmpty(), call.firstName.orEmpty(), call.lastName.orEmpty(),
                call.companyName.orEmpty())
        }
    }
}
