/*
 * Shows a summary screen built from a ConfirmActivationCodeModel given to newInstance. The model
 * goes into the arguments bundle, is read back in onCreate, and is then used in onViewCreated to
 * fill the initials, name, company, date and time range. The back button hides the keyboard and
 * clears the HomeActivity back stack. A second button opens the device calendar with an event
 * prefilled from the model's start and end dates.
 */
package com.zallelor.android.modules.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.zallelor.android.R
import com.zallelor.android.databinding.FragmentAllSetBinding
import com.zallelor.android.helpers.ScreenUtil
import com.zallelor.android.helpers.Logs
import com.zallelor.android.helpers.formatTo
import com.zallelor.android.helpers.toDate
import com.zallelor.android.modules.activity.HomeActivity
import com.zallelor.android.modules.models.ConfirmActivationCodeModel
import java.util.Calendar
import java.util.Date

class AllSetFragment : Fragment() {
    private lateinit var binding: FragmentAllSetBinding

    /**
     * Set in onCreate from the "model" argument written by newInstance, so both sides must use the
     * same key.
     */
    private var model: ConfirmActivationCodeModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            model = it.getParcelable("model")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_all_set, container, false)
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as HomeActivity).showNoToolbar()

        Logs.p("AllSetFragment - model : $model")

        binding.btBackToHome.setOnClickListener {
            ScreenUtil.hideKeyBoard(activity as Activity)
            (activity as HomeActivity).clearStack()
        }

        // Comes from HomeActivity, and the split below expects its output to hold the date and the
        // time joined by "_".
        var DefaultDateTimeFormat = (activity as HomeActivity).getDefaultDateTimeFormat()

        // Parses the raw start_date with toDate and then reformats it; a null anywhere in the
        // chain leaves StartDate null.
        var StartDate=model?.start_date?.toDate()?.formatTo(DefaultDateTimeFormat)


        var EndDate=model?.end_date?.toDate()?.formatTo(DefaultDateTimeFormat)

        // Formatted dates are "date_time"
        var start=StartDate?.split("_")
        var end=EndDate?.split("_")



        // Builds the initials avatar from the first character of each name, so first_name "Ana"
        // and last_name "Lopez" give "AL".
        binding.iconText.text = "${model?.first_name?.take(1)}${model?.last_name?.take(1)}"
        binding.tvName.text = "${model?.first_name} ${model?.last_name}"
        binding.tvFirmName.text = "${model?.companyName}"

        // The date comes from index 0 of the split start value; tvTime joins the time parts of
        // start and end with a hyphen, so "D_09:00" and "D_10:00" give "09:00-10:00".
        binding.tvDate.text = "${start?.get(0)}"
        binding.tvTime.text = "${start?.get(1)}-${end?.get(1)}"

        binding.btaddevent.setOnClickListener {
            // The dates are parsed again at tap time because the calendar needs raw timestamps,
            // not the formatted strings.
            val startDate=model?.start_date?.toDate()
            val endDate=model?.end_date?.toDate()
            AddCalendarEvent(startDate,endDate)
        }

    }
    fun AddCalendarEvent(dateStart:Date?,dateEnd:Date?) {
        val cal = Calendar.getInstance()
        // ACTION_EDIT with the event item type opens the calendar's event editor with these
        // extras. Begin and end are epoch milliseconds from getTime, and the event is not all-day.
        val intent = Intent(Intent.ACTION_EDIT)
        intent.type = "vnd.android.cursor.item/event"
        intent.putExtra(
            CalendarContract.EXTRA_EVENT_BEGIN_TIME,
            dateStart?.getTime()
        )
        .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
            dateEnd?.getTime()
        )
        .putExtra(CalendarContract.Events.TITLE, "Videollamada con CASCO Safety")
        startActivity(intent)
    }
    companion object {
        @JvmStatic
        fun newInstance(model: ConfirmActivationCodeModel): AllSetFragment {
            // Keeping the model in the arguments bundle, not in a constructor parameter, keeps it
            // available when the system recreates the fragment.
            return AllSetFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("model", model)
                }
            }
        }
    }
}
