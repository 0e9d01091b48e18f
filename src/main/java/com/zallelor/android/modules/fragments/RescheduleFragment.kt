/*
 * Lets the user pick a new half-hour slot for a conference invitation, then submits it through
 * HomeActivity. Weeks from CalendarHelper.weeklyData are paged in a ViewPager2. Each page
 * selection fetches the occupied slots for that week, widened by one day on each side, and
 * flattens the returned event details into finalModel. When the calendar adapter reports a chosen
 * day, onDateSelected keeps that day's details and builds twenty slots from 08:00 to 17:30. Slots
 * that match the previous start time or an occupied start time are marked. The time adapter then
 * reports the chosen slot to onTimeSelected, which fills selectedTime, and the request button
 * sends the conference id, invitation id and selectedTime to callRescheduleConference.
 */
package com.zallelor.android.modules.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.zallelor.android.R
import com.zallelor.android.databinding.FragmentRescheduleBinding
import com.zallelor.android.helpers.CalendarHelper
import com.zallelor.android.helpers.FormatDate
import com.zallelor.android.helpers.Logs
import com.zallelor.android.helpers.formatTo
import com.zallelor.android.helpers.formatToGMT
import com.zallelor.android.helpers.toDate
import com.zallelor.android.helpers.toDateGMT
import com.zallelor.android.helpers.toDateLocalTimeZone
import com.zallelor.android.modules.activity.HomeActivity
import com.zallelor.android.modules.adapter.RescheduleCalendarAdapter
import com.zallelor.android.modules.adapter.RescheduleTimeAdapter
import com.zallelor.android.modules.adapter.VIEW_OCCUPIED
import com.zallelor.android.modules.adapter.VIEW_PREVIOUS_SELECTION
import com.zallelor.android.modules.models.MyWeeklyCalendar
import com.zallelor.android.modules.models.OccupiedSlotsEventDetailsModel
import com.zallelor.android.modules.models.OccupiedSlotsEventsModel
import com.zallelor.android.modules.models.RescheduleEventTimeModel

/**
 * These argument keys are written by newInstance and read back in onCreate, so both sides must use
 * the same constant.
 */
private const val ARG_PREV_START_DATE = "prevStartDate"
private const val ARG_PREV_END_DATE = "prevEndDate"
private const val ARG_CONFERENCE_ID = "conferenceId"
private const val ARG_CONFERENCE_INVITATION_ID = "conferenceInvitationId"


class RescheduleFragment : Fragment(), RescheduleCalendarAdapter.OnDateSelected,
    RescheduleTimeAdapter.OnTimeSelected {
    private lateinit var binding: FragmentRescheduleBinding
    private var conferenceId: String? = null
    private var conferenceInvitationId: String? = null
    private var prevStartDate: String? = null
    private var prevEndDate: String? = null
    /**
     * Replaced in onViewCreated by CalendarHelper.weeklyData. Each item is one week, and
     * onPageSelected reads its day1 and day7.
     */
    private var list = ArrayList<MyWeeklyCalendar>()
    private var adapterRescheduleCalendar: RescheduleCalendarAdapter? = null
    private var adapterRescheduleTime: RescheduleTimeAdapter? = null
    private var oldPos: Int = 0
    private var currentPos: Int = 0
    /**
     * Stays empty until onTimeSelected runs, and the request button refuses to submit while it is
     * empty.
     */
    private var selectedTime = ""
    private var listener: OnTimeSlotSelected? = null

    /**
     * Makes the first day get auto-selected only once: after the first fetch that returns events,
     * not after every swipe.
     */
    private var isFirstLoad = true

    /**
     * Holds the flattened event details of the latest non-empty fetch. filterList clears it first,
     * so it never mixes weeks.
     */
    private val finalModel = ArrayList<OccupiedSlotsEventDetailsModel>()

    interface OnTimeSlotSelected {
        fun onTimeSlotSelected(time: String)
    }

    companion object {
        /**
         * Packs the four strings under the ARG_* keys that onCreate unpacks.
         */
        @JvmStatic
        fun newInstance(
            conferenceId: String, conferenceInvitationId: String,
            prevStartDate: String, prevEndDate: String
        ) =
            RescheduleFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CONFERENCE_ID, conferenceId)
                    putString(ARG_CONFERENCE_INVITATION_ID, conferenceInvitationId)
                    putString(ARG_PREV_START_DATE, prevStartDate)
                    putString(ARG_PREV_END_DATE, prevEndDate)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            conferenceId = it.getString(ARG_CONFERENCE_ID)
            conferenceInvitationId = it.getString(ARG_CONFERENCE_INVITATION_ID)
            prevStartDate = it.getString(ARG_PREV_START_DATE)
            prevEndDate = it.getString(ARG_PREV_END_DATE)

            Logs.p("Previous start date : $prevStartDate")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_reschedule, container, false
        )
        binding.lifecycleOwner = this

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as HomeActivity).showBackToolbar(resources.getString(R.string.suggest_another_time))

        list = CalendarHelper.weeklyData

        binding.viewPager2.orientation = ViewPager2.ORIENTATION_HORIZONTAL

        adapterRescheduleCalendar = RescheduleCalendarAdapter(requireActivity(), list, this)
        binding.viewPager2.adapter = adapterRescheduleCalendar

        binding.viewPager2.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                Logs.p("onPageScrollStateChanged : $state")
            }

            // Runs for every page the pager settles on, so each swipe starts a new fetch for the
            // week now shown.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                Logs.p("onPageSelected : $position ")
                Logs.p("model : ${list.get(position)}")

                val model = list.get(position)

                val sDate =
                    model.day1.year.toString() + '-' + model.day1.month + '-' + model.day1.date
                val eDate =
                    model.day7.year.toString() + '-' + model.day7.month + '-' + model.day7.date

                Logs.p("Start date : $sDate -- End Date : $eDate")

                // Midnight is appended so that a date-only string becomes a full date-time before
                // it is parsed.
                var startDate = (sDate + " 00:00:00").toDate()
                var endDate = (eDate + " 00:00:00").toDate()

                // Widen the requested range by one day on each side of the week
                var startD = CalendarHelper.decrementDateByOne(startDate).formatTo(
                    "yyyy-MM-dd HH:mm:ss"
                )!!.split(" ")

                // With the day before day1 as the start and the day after day7 as the end, the
                // query spans nine days, and only the date part, index 0 of the split, is sent.
                var endD = CalendarHelper.incrementDateByOne(endDate).formatTo(
                    "yyyy-MM-dd HH:mm:ss"
                )!!.split(" ")

                Logs.p("prev date : ${startD[0]}")
                Logs.p("next date : ${endD[0]}")

                callOccupiedSlots(conferenceId!!, startD[0], endD[0])
            }
        })

        binding.btRequest.setOnClickListener {
            Logs.p("conferenceId : $conferenceId")
            Logs.p("conferenceInvitationId : $conferenceInvitationId")
            // All three values must be present. An empty selectedTime means no slot has been
            // tapped yet, so the user gets an alert instead.
            if (conferenceId != null && conferenceInvitationId != null && selectedTime != "") {
                (activity as HomeActivity).callRescheduleConference(
                    conferenceId!!,
                    conferenceInvitationId!!,
                    selectedTime
                )
            } else {
                (activity as HomeActivity).alertOk(resources.getString(R.string.alert_select_time_slot))
                Logs.p("request has null dataa")
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Called by RescheduleTimeAdapter. Only the assignment below matters; the log lines only print
     * conversions of the same value. Parsing in the local zone and swapping the space for "T"
     * turns "<day> 10:30:00" into "<day>T10:30:00".
     */
    override fun onTimeSelected(date: String) {
        Logs.p("onTimeSelected : $date")
        Logs.p("onTimeSelected : ${date.toDateLocalTimeZone().formatTo("yyyy-MM-dd HH:mm:ss")}")
        Logs.p("onTimeSelected f: ${date.toDateLocalTimeZone().FormatDate("yyyy-MM-dd HH:mm:ss")}")
        Logs.p("onTimeSelected : ${date.toDateGMT("yyyy-MM-dd HH:mm:ss").formatToGMT("yyyy-MM-dd HH:mm:ss").replace(" ", "T")}")
        Logs.p("onTimeSelected : ${date.toDate().formatToGMT("yyyy-MM-dd hh:mm a").replace(" ", "T")}")
        Logs.p("onTimeSelected : ${date.toDate().formatToGMT("yyyy-MM-dd HH:mm:ss").replace(" ", "T")}")

        selectedTime =
            date.toDateLocalTimeZone().FormatDate("yyyy-MM-dd HH:mm:ss")!!.replace(" ", "T")

        Logs.p("selected time : $selectedTime")
    }

    /**
     * Called by RescheduleCalendarAdapter with a yyyy-MM-dd day. It sets the heading, keeps only
     * that day's occupied details and rebuilds the time list around the previous start time.
     */
    override fun onDateSelected(position: Int, date: String) {
        Logs.p("selected date : ${date}")

        (activity as HomeActivity).defaultLongDateFormat(activity as Context)

        // Midnight is appended so the day parses as a date-time before it is shown as, for
        // example, the weekday followed by "d MMM yyyy".
        var day = (date + " 00:00:00").toDateLocalTimeZone().formatTo("EEEE, d MMM yyyy")
        binding.tvSelectedDate.text = day

        val occuList = filterFinal(date)

        var pDate = prevStartDate?.toDate()?.formatTo("yyyy-MM-dd HH:mm:ss")
        Logs.p("prevStartDate : $prevStartDate")
        Logs.p("prevStartDate Local: $pDate")

        getAdapterData(date, pDate!!, occuList)
    }

    /**
     * Without a connection it only shows an alert and stops. Otherwise it observes the view
     * model's result with this fragment as the lifecycle owner. A response with no events leaves
     * finalModel and the selection as they were.
     */
    fun callOccupiedSlots(conferenceId: String, startDate: String, endDate: String) {
        if (!(activity as HomeActivity).isInternetConnected()) {
            (activity as HomeActivity).alertOk(resources.getString(R.string.no_internet))
            return
        }

        (activity as HomeActivity)
            .viewModel.getOccupiedSlot(conferenceId, startDate, endDate).observe(this, { model ->
                Logs.p("getOccupiedSlot : $model")

                if (!model.events.isNullOrEmpty()) {
                    filterList(model.events)

                    // Selects the first day of the shown week, which drives onDateSelected, and
                    // only does so after finalModel has been filled.
                    if (isFirstLoad) adapterRescheduleCalendar?.setFirstSelected(0)
                    isFirstLoad = false
                }
            })
    }


    /**
     * Copies every eventDetails entry of every event into finalModel and skips events whose
     * details are null or empty.
     */
    private fun filterList(
        list: ArrayList<OccupiedSlotsEventsModel>
    ) {
        finalModel.clear()

        for (model in list) {
            if (!model.eventDetails.isNullOrEmpty()) {
                for (detail in model.eventDetails) {
                    finalModel.add(detail)
                }
            }
        }
        Logs.p("final model : $finalModel")
    }

    /**
     * Keeps the details whose start falls on the given day. "<day>T09:00:00" becomes "<day>
     * 09:00:00", is reformatted and split, and its date part is then compared with the requested
     * day, both parsed as yyyy-MM-dd Date values.
     */
    private fun filterFinal(date: String): ArrayList<OccupiedSlotsEventDetailsModel> {
        val format = (activity as HomeActivity).getDefaultDateTimeFormat()

        val dayWise = ArrayList<OccupiedSlotsEventDetailsModel>()

        for (model in finalModel) {
            val d =
                model.startDate?.replace("T", " ")?.toDate()
                    ?.formatTo("yyyy-MM-dd HH:mm:ss")?.split(" ")
            Logs.p("date : ${d?.get(0)} ${d?.get(1)}")

            val apiDate = date.toDate("yyyy-MM-dd")
            val occuDate = d?.get(0)?.toDate("yyyy-MM-dd")

            if (apiDate == occuDate) {
                dayWise.add(model)
            }
        }

        Logs.p("day wise list : $dayWise")

        return dayWise
    }

    /**
     * Rebuilds the slot list and its adapter on every day selection, so no tag from an earlier day
     * carries over.
     */
    private fun getAdapterData(
        date: String?,
        prevDate: String,
        occuList: ArrayList<OccupiedSlotsEventDetailsModel>
    ) {
        val list = java.util.ArrayList<RescheduleEventTimeModel>()

        // Half-hour slots from 08:00 to 17:30
        list.add(RescheduleEventTimeModel(4, "", date + " 08:00:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 08:30:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 09:00:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 09:30:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 10:00:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 10:30:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 11:00:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 11:30:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 12:00:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 12:30:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 13:00:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 13:30:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 14:00:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 14:30:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 15:00:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 15:30:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 16:00:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 16:30:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 17:00:00"))
        list.add(RescheduleEventTimeModel(4, "", date + " 17:30:00"))

        for (model in list) {
            Logs.p("time list : $model")
        }

        // Passing the previous start through the same parse and format as each slot makes the
        // string comparison below line up exactly.
        val pDate = prevDate.toDate().formatTo("yyyy-MM-dd HH:mm:ss")
        Logs.p("prevDate pDate : $pDate")
        for (model in list) {
            // A slot is marked as the previous selection only when its start equals the previous
            // start to the second.
            if (model.scheduledDate?.toDate()?.formatTo("yyyy-MM-dd HH:mm:ss") == pDate) {
                model.tag = VIEW_PREVIOUS_SELECTION
                model.text = resources.getString(R.string.your_scheduled_time)
            }

            // The occupied check runs after the previous-selection check, so a slot that is both
            // ends up VIEW_OCCUPIED with the "not available" text. Only an event starting exactly
            // on a slot's start counts, so an event starting at 09:15 marks no slot.
            for (occl in occuList) {
                val occDate =
                    occl.startDate?.replace("T", " ")?.toDate()?.formatTo("yyyy-MM-dd HH:mm:ss")

                Logs.p("OccDate : $occDate")

                if (model.scheduledDate?.toDateLocalTimeZone("yyyy-MM-dd HH:mm:ss") ==
                    occDate?.toDateLocalTimeZone("yyyy-MM-dd HH:mm:ss")
                ) {
                    model.tag = VIEW_OCCUPIED
                    model.text = resources.getString(R.string.not_available)
                }
            }
        }

        for (model in list) {
            Logs.p("time list filter : $model")
        }

        // The host's date-time pattern is handed to the adapter for showing the slots.
        var pattern: String = (activity as HomeActivity).getDefaultDateTimeFormat()

        adapterRescheduleTime =
            RescheduleTimeAdapter(pattern, list, this)
        // A fresh layout manager and adapter are attached each time instead of updating the
        // existing adapter.
        binding.rvTime.layoutManager = LinearLayoutManager(activity)
        binding.rvTime.adapter = adapterRescheduleTime
    }

    private fun getStartEndDate() {

    }
}
