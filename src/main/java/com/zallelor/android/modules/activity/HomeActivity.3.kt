package com.zallelor.android.modules.activity

import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.zallelor.android.R
import com.zallelor.android.call_feature.AppWebSocketListener
import com.zallelor.android.helpers.CustomProgress
import com.zallelor.android.helpers.Logs
import com.zallelor.android.helpers.SessionManager
import com.zallelor.android.modules.fragments.AboutFragment
import com.zallelor.android.modules.fragments.AllSetFragment
import com.zallelor.android.modules.fragments.CheckConnectionFragment
import com.zallelor.android.modules.fragments.CheckConnectionGOFragment
import com.zallelor.android.modules.fragments.ConversationFragment
import com.zallelor.android.modules.fragments.EnterSixDigitCodeFragment
import com.zallelor.android.modules.fragments.IHaveACodeFragment
import com.zallelor.android.modules.fragments.NewMeetingRequestFragment
import com.zallelor.android.modules.fragments.RescheduleFragment
import com.zallelor.android.modules.fragments.TermsConditionFragment
import com.zallelor.android.modules.models.ConferenceHistoryModel
import com.zallelor.android.modules.models.ConfirmActivationCodeModel
import com.zallelor.android.modules.models.GetUnreadMessageCountModel

class HomeActivity : AppCompatActivity(), TermsConditionFragment.OnTermConditionSelection,
    IHaveACodeFragment.OnIhaveAcodeSelection, EnterSixDigitCodeFragment.OnEnterSixDigitSelection,
    NewMeetingRequestFragment.OnNewMeetingRequestSelection, AboutFragment.AboutFragmentListner,
    CheckConnectionGOFragment.OnCheckConnectionGOSelection, AppWebSocketListener.Listner {

    private lateinit var notificationCallType: String
    private lateinit var clientUserName: String               // "accountId"
    private lateinit var CALLER_NAME:String

    private lateinit var sessionManager: SessionManager
    private var isInternetConnected: Boolean = false

    private var fromWhere: String? = null
    private lateinit var customProgress: CustomProgress

    private var isBackToHomeLoaded: Boolean = false

    private lateinit var COMPANY_NAME: String


    /**
     * This leaves any running progress indicator hidden when offline, unlike the other network
     * calls, which return without touching it. On success the result is only logged.
     */
    fun loadConnectivityLogNoLoading() {

        if (!isInternetConnected()) {
            val string = resources.getString(R.string.no_internet)
            alertOk(string)
            hideProgress()
            return
        }

        viewModel.addConnectivityLogNoLoading(connLog()).observe(this@HomeActivity) {
            Logs.p("addConnectivityLog : $it")
        }

    }

    fun showProgress() {
        customProgress.progressShow()
    }

    fun hideProgress() {
        customProgress.progressHide()
    }

    private fun shareTextIntent(inis: String?) {
        // Plain-text share through the system chooser. A null text is put as the extra without any
        // check.
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_TEXT, inis)
        startActivity(Intent.createChooser(share, "Share"))
    }

    /* DATA get from NOTIFICATION */
    private fun getNotificationData() {
        val bundle = intent.extras
        if (bundle != null) {
            fromWhere = bundle.getString("fromWhere")
            Logs.p("fromWhere : $fromWhere")
            // Only the exact values "splash", "notification" and "chat" are acted on. A null
            // bundle, or any other fromWhere, leaves the lateinit fields unset, and reading them
            // later throws UninitializedPropertyAccessException.
            if (fromWhere == "splash") { /* coming from splash screen: nothing to do */
            } else if (fromWhere == "notification") {
                // Every extra read in this branch uses !!, so a "notification" intent missing
                // accountId, callerName, companyName or type throws NullPointerException while the
                // activity reads its extras.
                clientUserName = bundle.getString("accountId")!!
                CALLER_NAME = bundle.getString("callerName")!!
                COMPANY_NAME = bundle.getString("companyName")!!
                notificationCallType = bundle.getString("type")!!
                Logs.p("notificationCallType : $notificationCallType")
            }
            else if (fromWhere == "chat") {
                Log.d("inside", "chat")
                // A "chat" intent opens the conversation at once and needs conferenceId,
                // first_name, last_name and companyName present. If any is missing, !! throws
                // before any fragment is shown.
                val conferenceId = bundle.getString("conferenceId")!!
                val id = bundle.getString("first_name")!!
                val lastname = bundle.getString("last_name")!!
                val cname = bundle.getString("companyName")!!
                loadConversation(conferenceId, id, lastname, cname)

            }
            else {
                Logs.p("getNotificationData : else")
            }
        }
    }

    private fun callConferenceHistory() {
        if (!isInternetConnected()) {
            val string = resources.getString(R.string.no_internet)
            alertOk(string)
            return
        }

        Logs.p("callConferenceHistory :" + sessionManager.uniqueID)
        // The second argument is passed as the string "0", not a number. The fragment is only
        // loaded after both this call and the unread-count call return.
        viewModel.getConferenceHistory(sessionManager.uniqueID!!, "0").observe(this@HomeActivity) {
            Logs.p("getConferenceHistory : $it")
            getUnreadCount(it)

        }
    }

    /**
     * The history result is held until the unread count arrives, and IHaveACodeFragment is given
     * both together. When successCode is not "1", nothing is loaded and the screen stays as it is.
     */
    private fun getUnreadCount(conferenceHistoryModel: ConferenceHistoryModel){

        viewModel.getUnreadMessageCount(sessionManager.uniqueID!!).observe(this)
        {
            if(it.successCode=="1") {
                Log.d("unreadmessages",it.messageList.toString())
                loadIHaveACode(conferenceHistoryModel,it)
            }else {
                Log.d("successcode-0", it.successCode.toString())

            }
          }
    }
    private fun callActivationCode(otpCode: String) {
        if (!isInternetConnected()) {
            val string = resources.getString(R.string.no_internet)
            alertOk(string)
            return
        }

        // The request is only sent when both values differ from "". A null value passes this check
        // and then throws at its !! below, so callers must have both stored first.
        if (sessionManager.uniqueID != "" && sessionManager.notificationToken != "" ) {
            val map = HashMap<String, String>()
            map["voipToken"] = sessionManager.uniqueID!!
            map["uniqueCode"] = otpCode
            map["deviceType"] = resources.getString(R.string.device_type)
            map["pushToken"] = sessionManager.notificationToken!!

            Logs.p("confirmActivationCode :map : $map")

            viewModel.confirmActivationCode(map).observe(this@HomeActivity) {

                Logs.p("confirmActivationCode : $it")

                // toString() on a null conferenceId gives the text "null", not a null value, so
                // the next step always gets a non-null string.
                val conferenceId: String = it.conferenceId.toString()

                callConferenceHistoryNew(conferenceId, it)
            }

        } else {

            Logs.p("UniqueID || NotificationToken is null")
        }
    }



    /* reschedule conference call*/
    fun callRescheduleConference(conferenceId: String, conferenceInvitationId: String, date: String) {
        if (!isInternetConnected()) {
            val string = resources.getString(R.string.no_internet)
            alertOk(string)
            return
        }
        val map = HashMap<String, String>()
        // uniqueID and notificationToken are forced with !!, so a session with either value unset
        // throws here instead of returning like the offline check above.
        map["voipToken"] = sessionManager.uniqueID!!
        map["conferenceId"] = conferenceId
        map["proposedDate"] = date
        map["conferenceInvitationId"] =conferenceInvitationId
        map["deviceType"] = resources.getString(R.string.device_type)
        map["pushToken"] = sessionManager.notificationToken!!

        viewModel.rescheduleConference(map).observe(this@HomeActivity) {
            // The back stack is cleared on any response, whatever it contains, and then the
            // connectivity log is sent without a progress indicator.
            clearStack()
            loadConnectivityLogNoLoading()
        }
    }


    /* accept reschedule conference call*/
    fun callAcceptRescheduleConference(conferenceId: String) {
        if (!isInternetConnected()) {
            val string = resources.getString(R.string.no_internet)
            alertOk(string)
            return
        }
        val map = HashMap<String, String>()
        // Only voipToken and conferenceId are sent. Unlike the reschedule request, no deviceType
        // or pushToken goes with it.
        map["voipToken"] = sessionManager.uniqueID!!
        map["conferenceId"] = conferenceId


        viewModel.acceptRescheduleConference(map).observe(this@HomeActivity) {

            Logs.p("acceptRescheduleConference : $it")
            clearStack()
        }
    }

    /* occupied slots */
    fun callOccupiedSlots(conferenceId: String, startDate: String, endDate: String) {
        if (!isInternetConnected()) {
            val string = resources.getString(R.string.no_internet)
            alertOk(string)
            return
        }
        // The result is only logged, so nothing in this activity uses the occupied slots.
        viewModel.getOccupiedSlot(conferenceId, startDate, endDate).observe(this@HomeActivity) {
            Logs.p("getOccupiedSlot : $it")
        }
    }


    /* call accept meetingRequest */
    private fun callAcceptInvitation(callConfirmActivationCodeModel: ConfirmActivationCodeModel) {
        if (!isInternetConnected()) {
            val string = resources.getString(R.string.no_internet)
            alertOk(string)
            return
        }

        Logs.p("callAcceptInvitation : $callConfirmActivationCodeModel")

        // Both ids must be non-null, or the invitation is silently not accepted. The !! after this
        // check only covers those two ids; uniqueID and notificationToken are still forced
        // unchecked.
        if (callConfirmActivationCodeModel.conferenceId != null && callConfirmActivationCodeModel.conferenceInvitationId != null) {
            val map = HashMap<String, String>()
            map["conferenceId"] = callConfirmActivationCodeModel.conferenceId!!
            map["isAccept"] = "1"
            map["voipToken"]=sessionManager.uniqueID!!
            map["conferenceInvitationId"]=callConfirmActivationCodeModel.conferenceInvitationId!!
            map["deviceType"] = resources.getString(R.string.device_type)
            map["pushToken"] = sessionManager.notificationToken!!

            Logs.p("callAcceptInvitation :map : $map")

            viewModel.acceptMeetingRequest(map).observe(this@HomeActivity) {
                Logs.p("acceptMeetingRequest : $it")
                // The AllSet screen is shown before the connectivity log is sent. The log call
                // checks the connection on its own and may show the no-internet alert after the
                // screen has changed.
                loadBackToHome(callConfirmActivationCodeModel)
                loadConnectivityLogNoLoading()
            }
        }

    }

    private fun loadTermsCondition() {
        // Home-level screens replace the container without a back-stack entry, so they become the
        // base that Back returns to.
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, TermsConditionFragment.newInstance()).commit()
    }

    private fun loadIHaveACode(conferencehistoryModel: ConferenceHistoryModel,unreadmessagesmode:GetUnreadMessageCountModel) {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.flFragmentContainer,
                IHaveACodeFragment.newInstance(conferencehistoryModel,unreadmessagesmode)
            ).commit()
    }

    private fun loadEnterSixDigit() {
        // Pushed screens add a named back-stack entry so Back returns to the previous screen.
        // clearStack removes them after a reschedule or accept.
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, EnterSixDigitCodeFragment.newInstance())
            .addToBackStack("Six").commit()
    }

    private fun loadNewMeetingRequest(callMeetingInviteModel: ConfirmActivationCodeModel) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, NewMeetingRequestFragment.newInstance(callMeetingInviteModel))
            .addToBackStack("seven").commit()
    }

    private fun loadBackToHome(callMeetingInviteModel: ConfirmActivationCodeModel) {
        // This flag is set before the commit, and the AllSet screen is not added to the back
        // stack, so Back cannot return to the invitation screen.
        isBackToHomeLoaded = true
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, AllSetFragment.newInstance(callMeetingInviteModel))
            .commit()
    }


    private fun loadCheckConnectionGO() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, CheckConnectionGOFragment.newInstance())
            .addToBackStack("Go").commit()
    }

    fun loadConversation(conferenceId:String,first_name:String,last_name:String,companyName:String) {
          // The name is the first and last name joined by one space. An empty last name leaves a
          // trailing space, for example "Ann ".
          val name = "$first_name $last_name";
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, ConversationFragment.newInstance(conferenceId,name,companyName))
            .addToBackStack("Chat")
            .commit()
    }

    private fun loadCheckConnection() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, CheckConnectionFragment.newInstance())
            .addToBackStack("check").commit()
    }

    private fun loadAbout() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, AboutFragment.newInstance())
            .addToBackStack("about").commit()
    }


    fun loadReschedule(conferenceId: String,
                       conferenceInvitationId: String,
                       startDate: String,
                       endDate: String
    ) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flFragmentContainer, RescheduleFragment.newInstance(conferenceId,conferenceInvitationId,startDate,endDate))
            .addToBackStack("reshe")
            .commit()
    }




}
