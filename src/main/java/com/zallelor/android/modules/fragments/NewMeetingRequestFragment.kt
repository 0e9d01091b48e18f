/*
 * Shows one meeting invitation, taken from a parcelled ConfirmActivationCodeModel, with the
 * sender's initials, name, company, date and time range. newInstance stores the model under the
 * "model" key, and onCreate reads it back from the same key. The accept button hands the model to
 * the host activity through OnNewMeetingRequestSelection. The host must implement that interface,
 * or onAttach throws. The other button passes the conference id, invitation id and the start and
 * end dates to HomeActivity.loadReschedule.
 */
package com.zallelor.android.modules.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.zallelor.android.R
import com.zallelor.android.databinding.FragmentNewMeetingRequestBinding
import com.zallelor.android.helpers.Logs
import com.zallelor.android.helpers.formatTo
import com.zallelor.android.helpers.toDate
import com.zallelor.android.modules.activity.HomeActivity
import com.zallelor.android.modules.models.ConfirmActivationCodeModel

class NewMeetingRequestFragment : Fragment() {

    /**
     * Stays null when the fragment has no arguments or no "model" entry, so every read below goes
     * through safe calls or a null check.
     */
    private var model: ConfirmActivationCodeModel? = null
    private lateinit var binding: FragmentNewMeetingRequestBinding

    /**
     * Set in onAttach and cleared in onDetach, so an accept click that arrives while detached
     * reaches no one.
     */
    private var listener: OnNewMeetingRequestSelection? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key must match the one newInstance writes.
            model = it.getParcelable("model")

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_new_meeting_request, container, false)
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as HomeActivity).showBackToolbar(resources.getString(R.string.new_meeting_request))
        binding.btAcceptInvitation.setOnClickListener {
            Logs.p("NewMeetingRequestFragment - click")
            // The accept callback only runs with a non-null model; otherwise the click is only
            // logged.
            if (model != null)
                listener?.onNewMeetingRequestAcceptInvitation(model!!)
            else
                Logs.p("NewMeetingRequestFragment - model : null")
        }
        // The formatted value holds the date and the time separated by "_"
        val requiredFormat = (activity as HomeActivity).getDefaultDateTimeFormat()
        // Splitting on "_" turns a value shaped like "<date>_<time>" into [date, time], so index 0
        // holds the date and index 1 holds the time.
        val startFormat = model?.start_date?.toDate()?.formatTo(requiredFormat)?.split("_")
        val endFormat = model?.end_date?.toDate()?.formatTo(requiredFormat)?.split("_")
        // Joins the first character of each name, so names starting with "A" and "B" give "AB".
        binding.iconText.text = "${model?.first_name?.take(1)}${model?.last_name?.take(1)}"
        binding.tvName.text = "${model?.first_name} ${model?.last_name}"
        binding.tvFirmName.text = "${model?.companyName}"
        binding.tvDate.text = "${startFormat?.get(0)}"
        // The date comes only from the start value, and the range is shown as start time, "-", end
        // time.
        binding.tvTime.text = "${startFormat?.get(1)}-${endFormat?.get(1)}"
        Logs.p("NewMeetingRequestFragment - model : $model")

        binding.btSuggestAnotherTime.setOnClickListener {
            (activity as HomeActivity).loadReschedule(model?.conferenceId!!,model?.conferenceInvitationId!!,model?.start_date!!,model?.end_date!!)
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that does not implement the callback interface fails here as soon as the
        // fragment attaches.
        if (context is OnNewMeetingRequestSelection) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnNewMeetingRequestSelection")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnNewMeetingRequestSelection {
        fun onNewMeetingRequestAcceptInvitation(model: ConfirmActivationCodeModel)
    }

    companion object {

        /**
         * The only factory that fills the "model" argument that onCreate expects.
         */
        @JvmStatic
        fun newInstance(model: ConfirmActivationCodeModel) =
            NewMeetingRequestFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("model", model)
                }
            }
    }
}
