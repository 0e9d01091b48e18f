package com.zallelor.android.modules.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.zallelor.android.R
import com.zallelor.android.databinding.FragmentIhaveAcodeBinding
import com.zallelor.android.helpers.Logs
import com.zallelor.android.helpers.SessionManager
import com.zallelor.android.modules.activity.HomeActivity
import com.zallelor.android.modules.adapter.MainAdapter
import com.zallelor.android.modules.models.CallListCompletedModel
import com.zallelor.android.modules.models.CallListHeaderModel
import com.zallelor.android.modules.models.CallListUpComingModel
import com.zallelor.android.modules.models.CallListUpComingStatus1Model
import com.zallelor.android.modules.models.CallListUpComingStatus2Model
import com.zallelor.android.modules.models.CallListUpComingStatus3Model
import com.zallelor.android.modules.models.CallListUpComingStatus4Model
import com.zallelor.android.modules.models.ConferenceHistoryModel
import com.zallelor.android.modules.models.GetUnreadMessageCountMessageListModel
import com.zallelor.android.modules.models.GetUnreadMessageCountModel
import com.zallelor.android.modules.viewmodel.HomeActivityVM

class IHaveACodeFragment : Fragment(), MainAdapter.OnAdapterClick {

    var unreadmessageList = ArrayList<GetUnreadMessageCountMessageListModel>()

    /**
     * Forwards the reschedule request unchanged to HomeActivity.loadReschedule. Like the other two
     * click callbacks, it needs the fragment to be attached to a HomeActivity, because the cast
     * fails otherwise.
     */
    override fun onRescheduleClick(
        conferenceId: String,
        conferenceInvitationId: String,
        startDate: String,
        endDate: String
    ) {
        Logs.p("onRescheduleClick")
        (activity as HomeActivity).loadReschedule(
            conferenceId,
            conferenceInvitationId,
            startDate,
            endDate
        )
    }

    /**
     * Called for a tap on the row itself; opens the conversation for that conference, passing the
     * person's name and company along.
     */
    override fun onMainClick(
        conferenceId: String,
        first_name: String,
        last_name: String,
        companyName: String
    ) {
        Logs.p("onMainClick")
        (activity as HomeActivity).loadConversation(
            conferenceId,
            first_name, last_name, companyName
        )
    }

    /**
     * Passes only the conference id; HomeActivity performs the accept call.
     */
    override fun onAcceptClick(conferenceId: String) {
        Logs.p("onAcceptClick")
        (activity as HomeActivity).callAcceptRescheduleConference(conferenceId)
    }

    /**
     * Call history read from the "model" argument; null if absent, which onViewCreated treats the
     * same as an empty call list.
     */
    private var model: ConferenceHistoryModel? = null

    /**
     * Unread-message data read from the "modelnew" argument; its messageList is handed to the
     * adapter, or an empty list if this is null.
     */
    private var modelnew: GetUnreadMessageCountModel? = null

    private var isInternetConnected: Boolean = false
    private var sessionManager: SessionManager? = null

    /**
     * Set in onAttach and cleared in onDetach, so the safe calls in the button handlers do nothing
     * while detached.
     */
    private var listener: OnIhaveAcodeSelection? = null
    /**
     * Assigned in onCreateView; touching it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentIhaveAcodeBinding
    /**
     * Obtained with this fragment as the owner, so the instance is scoped to the fragment, not
     * shared with HomeActivity.
     */
    lateinit var viewModel: HomeActivityVM

    interface OnIhaveAcodeSelection {
        fun onIhaveAcodeSelection()
    }

    /**
     * Argument keys must match the ones written in newInstance, or both models stay null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            model = it.getParcelable("model")
            modelnew = it.getParcelable("modelnew")
        }
    }

    /**
     * Inflates the data-binding layout and creates the view model and session manager;
     * onViewCreated depends on binding being set here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_ihave_acode,
            container,
            false
        )
        // Lets bound LiveData in the layout follow this fragment's lifecycle.
        binding.lifecycleOwner = this
        viewModel = ViewModelProvider(this).get(HomeActivityVM::class.java)

        sessionManager = SessionManager(requireContext())
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as HomeActivity).showHamToolbar(resources.getString(R.string.app_name))

        // Both buttons trigger the same listener callback.
        binding.btIHaveACode.setOnClickListener {
            listener?.onIhaveAcodeSelection()
        }
        binding.btIHaveACode2.setOnClickListener {
            listener?.onIhaveAcodeSelection()
        }

        // Only logs whether unread data arrived; nothing else depends on this check.
        if (modelnew?.messageList.isNullOrEmpty()) {
            Logs.p("nulllist")
        } else {
            Logs.p("notnulllist")
        }
        // A null model, a null callList and an empty callList all lead to the empty-state panel
        // and no adapter being set.
        if (model?.callList.isNullOrEmpty()) {
            //list is empty
            binding.layoutIHaveACode.visibility = View.VISIBLE
            binding.layoutList.visibility = View.GONE
        } else {
            //list is not empty
            binding.layoutIHaveACode.visibility = View.GONE
            binding.layoutList.visibility = View.VISIBLE
            // isCompleted is a String: toBoolean() is true only for "true" in any letter case, and
            // null maps to false through the elvis. So "TRUE" counts as completed and "1" does
            // not.
            val list = model?.callList?.filter {
                it.isCompleted?.toBoolean() ?: false
            }

            // Calls without a completion flag are in neither list
            val listNotCompleted = model?.callList?.filter {
                // Any non-null flag other than a case-insensitive "true" lands here; for example,
                // "false", "0" and "no" all count as not completed.
                it.isCompleted?.toBoolean() == false
            }

            // Holds one model class per reschedule status, so each upcoming row's class records
            // its status.
            val listUpcoming3: MutableList<Any> = ArrayList()
            listNotCompleted?.let {
                for (j in it.indices) {
                    Logs.p("rescheduleStatus : " + it[j].rescheduleStatus)
                    // Statuses "1" to "4" each map to their own class. Any other value, including
                    // null, takes the else branch and becomes a Status4 model, exactly like "4".
                    // For example, status "0" yields CallListUpComingStatus4Model, and only the
                    // log line at the else branch tells the two apart.
                    val model2: Any = when (it[j].rescheduleStatus) {
                        "1" -> CallListUpComingStatus1Model(
                            it[j].first_name,
                            it[j].last_name,
                            it[j].companyName,
                            it[j].old_start_date,
                            it[j].old_end_date,
                            it[j].new_start_date,
                            it[j].new_end_date,
                            it[j].conferenceId,
                            it[j].conferenceInvitationId,
                            it[j].rescheduleStatus,
                            it[j].isCompleted,
                            it[j].isConferenceActivated
                        )
                        "2" -> CallListUpComingStatus2Model(
                            it[j].first_name,
                            it[j].last_name,
                            it[j].companyName,
                            it[j].old_start_date,
                            it[j].old_end_date,
                            it[j].new_start_date,
                            it[j].new_end_date,
                            it[j].conferenceId,
                            it[j].conferenceInvitationId,
                            it[j].rescheduleStatus,
                            it[j].isCompleted,
                            it[j].isConferenceActivated
                        )
                        "3" -> CallListUpComingStatus3Model(
                            it[j].first_name,
                            it[j].last_name,
                            it[j].companyName,
                            it[j].old_start_date,
                            it[j].old_end_date,
                            it[j].new_start_date,
                            it[j].new_end_date,
                            it[j].conferenceId,
                            it[j].conferenceInvitationId,
                            it[j].rescheduleStatus,
                            it[j].isCompleted,
                            it[j].isConferenceActivated
                        )
                        "4" -> CallListUpComingStatus4Model(
                            it[j].first_name,
                            it[j].last_name,
                            it[j].companyName,
                            it[j].old_start_date,
                            it[j].old_end_date,
                            it[j].new_start_date,
                            it[j].new_end_date,
                            it[j].conferenceId,
                            it[j].conferenceInvitationId,
                            it[j].rescheduleStatus,
                            it[j].isCompleted,
                            it[j].isConferenceActivated
                        )
                        else -> {
                            Logs.p("rescheduleStatus : CallListUpComingStatus4Model")
                            CallListUpComingStatus4Model(
                                it[j].first_name,
                                it[j].last_name,
                                it[j].companyName,
                                it[j].old_start_date,
                                it[j].old_end_date,
                                it[j].new_start_date,
                                it[j].new_end_date,
                                it[j].conferenceId,
                                it[j].conferenceInvitationId,
                                it[j].rescheduleStatus,
                                it[j].isCompleted,
                                it[j].isConferenceActivated
                            )
                        }
                    }
                    // Appended in the original list order, so upcoming rows keep the server's
                    // ordering.
                    listUpcoming3.add(model2)
                }
            }
            Logs.p("list : upcoming filter : " + listUpcoming3)

            // Every completed call becomes one CallListCompletedModel, in the same order as the
            // filtered list.
            val listCompletedNew: MutableList<Any> = ArrayList()
            list?.let {
                for (j in it.indices) {
                    val model2 = CallListCompletedModel(
                        it[j].first_name,
                        it[j].last_name,
                        it[j].companyName,
                        it[j].old_start_date,
                        it[j].old_end_date,
                        it[j].new_start_date,
                        it[j].new_end_date,
                        it[j].conferenceId,
                        it[j].conferenceInvitationId,
                        it[j].rescheduleStatus,
                        it[j].isCompleted,
                        it[j].isConferenceActivated
                    )
                    listCompletedNew.add(model2)
                }
            }

            val listUpcomingNew: MutableList<Any> = ArrayList()
            listNotCompleted?.let {
                for (j in it.indices) {
                    val model2 = CallListUpComingModel(
                        it[j].first_name,
                        it[j].last_name,
                        it[j].companyName,
                        it[j].old_start_date,
                        it[j].old_end_date,
                        it[j].new_start_date,
                        it[j].new_end_date,
                        it[j].conferenceId,
                        it[j].conferenceInvitationId,
                        it[j].rescheduleStatus,
                        it[j].isCompleted,
                        it[j].isConferenceActivated
                    )
                    listUpcomingNew.add(model2)
                }
            }

            // Final row sequence: the upcoming header, then the upcoming rows or a "no upcoming"
            // header, then the completed header, then the completed rows or a "no completed"
            // header. For example, 2 upcoming and 0 completed give [Upcoming, row, row, Completed,
            // NoCompleted], which is 5 entries. The local name model shadows the field model from
            // here to the end of this block.
            val listNew: MutableList<Any> = ArrayList()
            val model =
                CallListHeaderModel(resources.getString(R.string.upcoming_calls))
            val model1 =
                CallListHeaderModel(resources.getString(R.string.completed_calls))
            val model5 =
                CallListHeaderModel(resources.getString(R.string.no_upcoming_calls))
            val model6 =
                CallListHeaderModel(resources.getString(R.string.no_completed_calls))
            listNew.add(model)
            // An empty section is shown with a placeholder header rather than being dropped, so
            // both section headers always appear.
            if (listUpcoming3.size > 0)
                listNew.addAll(listUpcoming3)
            else
                listNew.add(model5)
            listNew.add(model1)
            if (listCompletedNew.size > 0)
                listNew.addAll(listCompletedNew)
            else
                listNew.add(model6)
            Logs.p("list : finalList : $listNew")

            // The format string comes from the host and may be null; it is passed to the adapter
            // as is.
            val defaultDateTimeFormat: String? =
                (activity as HomeActivity).getDefaultDateTimeFormat()
            // No unread model or list means no unread counts.
            val unreadMessageList = modelnew?.messageList ?: ArrayList()
            val lLayout = LinearLayoutManager(activity as Context)
            binding.rvParent.layoutManager = lLayout
            // The adapter receives the mixed list of header and call models together with the
            // unread list.
            val adapter = MainAdapter(
                defaultDateTimeFormat,
                listNew,
                unreadMessageList
            )
            Logs.p("unreadMessagelist-" + unreadMessageList.size)
            // Routes adapter clicks to the three OnAdapterClick overrides above.
            adapter.setOnAdapterClick(this)
            binding.rvParent.adapter = adapter
        }
    }

    /**
     * Fails fast with a RuntimeException if the host context does not implement
     * OnIhaveAcodeSelection.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnIhaveAcodeSelection) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnIhaveAcodeSelection")
        }
    }

    /**
     * Drops the host reference so the fragment does not hold the activity after detaching.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {

        /**
         * Factory that stores both models under the keys onCreate reads back. Both parameters are
         * non-null here, though onCreate still tolerates missing arguments.
         */
        @JvmStatic
        fun newInstance(model: ConferenceHistoryModel, modelnew: GetUnreadMessageCountModel) =
            IHaveACodeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("model", model)
                    putParcelable("modelnew", modelnew)
                }
            }
    }

    /**
     * Only logs the pause before calling through to the superclass.
     */
    override fun onPause() {
        Log.d("pause", "paused")

        super.onPause()
    }
}
