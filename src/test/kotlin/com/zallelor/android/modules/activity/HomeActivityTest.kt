/*
 * End-to-end tests of HomeActivity against the in-process AppServer. Each test seeds the server,
 * launches the app through StartApp.startApp, drives its fragments by clicks and direct activity
 * calls, and asserts both the screens shown and what the server recorded. Because the app reaches
 * the server from other threads, the tests poll with waitFor, which advances the main looper in
 * 100 ms rounds for up to ten seconds of real time. shown reads the fragment in
 * flFragmentContainer, and find searches nested child fragment managers for fragments such as
 * ChatFragment that sit inside others.
 */
package com.zallelor.android.modules.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zallelor.android.R
import com.zallelor.android.StartApp
import com.zallelor.android.helpers.SessionManager
import com.zallelor.android.modules.fragments.AllSetFragment
import com.zallelor.android.modules.fragments.ChatFragment
import com.zallelor.android.modules.fragments.CheckConnectionGOFragment
import com.zallelor.android.modules.fragments.ConversationFragment
import com.zallelor.android.modules.fragments.CustomBottomSheetDialogFragment
import com.zallelor.android.modules.fragments.EnterSixDigitCodeFragment
import com.zallelor.android.modules.fragments.FilesFragment
import com.zallelor.android.modules.fragments.IHaveACodeFragment
import com.zallelor.android.modules.fragments.NewMeetingRequestFragment
import com.zallelor.android.modules.fragments.RescheduleFragment
import com.zallelor.android.modules.fragments.TermsConditionFragment
import com.zallelor.android.modules.fragments.WebViewFragment
import com.zallelor.android.server.AppServer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    private val server = AppServer()

    @Before
    fun start() {
        // FileProvider keeps the folders of the first test that shared a file; each test has its own.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        server.start()
    }

    @After
    fun stop() = server.shutdown()

    private fun shown(activity: AppCompatActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.flFragmentContainer)

    /**
     * Checks each fragment before its children and returns the first match in list order, or null
     * when nothing in the tree matches.
     */
    private fun <T : Fragment> find(fragments: List<Fragment>, type: Class<T>): T? = fragments.firstNotNullOfOrNull {
        if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager.fragments, type)
    }

    private fun row(list: RecyclerView, position: Int): android.view.View {
        // Scrolling first makes the list bind the row; the !! fails the test if the position still
        // has no view holder.
        list.scrollToPosition(position)
        StartApp.idle(100)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Stops on success or after ten real seconds without throwing, so the asserts that follow
        // report any timeout.
        while (!done() && System.currentTimeMillis() < end) StartApp.idle(100)
    }

    @Test
    fun theLauncherOpensTheTermsOnAFirstStartAndAcceptingThemShowsHome() {
        val activity = StartApp.startApp()
        assertTrue(activity is HomeActivity)
        // With no accepted terms stored, the first screen is the terms fragment.
        assertTrue(shown(activity as HomeActivity) is TermsConditionFragment)
        // startApp has already set the device's ANDROID_ID, and the session must hold a non-empty
        // unique id by this point.
        assertTrue(SessionManager(activity).getUniqueID()!!.isNotEmpty())
        val terms = shown(activity)!!.requireView()
        assertEquals(activity.getString(R.string.terms_condition_link),
            shadowOf(terms.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)

        terms.findViewById<android.view.View>(R.id.btAccept).performClick()
        waitFor { shown(activity) is IHaveACodeFragment }
        assertTrue(SessionManager(activity).isAcceptedTermCondition())
        assertTrue(shown(activity) is IHaveACodeFragment)

        // Clears the ringtone setting that startApp set, then recreates the activity to check that
        // it still comes back as HomeActivity.
        android.provider.Settings.System.putString(activity.contentResolver, android.provider.Settings.System.RINGTONE, null)
        StartApp.controller.recreate()
        assertTrue(StartApp.controller.get() is HomeActivity)
    }

    @Test
    fun anActivationCodeOpensTheMeetingRequestOrTellsItIsActivated() {
        val conference = server.addConference("Ana", "Pérez", "Taller Central", "2027-01-15 15:00:00", "2027-01-15 15:30:00")
        server.addInvitation(conference.id, "123456")
        // Stored acceptance makes the launcher skip the terms and open the code screen.
        SessionManager(RuntimeEnvironment.getApplication()).setTermsCondition(true)
        val activity = StartApp.startApp() as HomeActivity
        waitFor { shown(activity) is IHaveACodeFragment }
        val home = shown(activity) as IHaveACodeFragment
        home.requireView().findViewById<android.view.View>(R.id.btIHaveACode).performClick()
        StartApp.idle(300)
        val enter = shown(activity) as EnterSixDigitCodeFragment
        val otp = enter.requireView().findViewById<com.mukesh.OtpView>(R.id.otpView)
        val confirm = enter.requireView().findViewById<android.view.View>(R.id.btIHaveACode)

        // A three-digit entry must bring up the activation-code alert.
        otp.setText("123")
        confirm.performClick()
        val alert = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.activation_code_alert),
            alert.findViewById<TextView>(android.R.id.message).text.toString())
        alert.dismiss()

        otp.setText("123456")
        confirm.performClick()
        waitFor { shown(activity) is NewMeetingRequestFragment }
        assertTrue(shown(activity) is NewMeetingRequestFragment)

        // Marking the conference as activated by this device's id makes the same code answer with
        // the already-activated alert.
        conference.activatedBy = SessionManager(activity).getUniqueID()
        activity.onEnterSixDigitSelection("123456")
        val message = activity.getString(R.string.conference_already_activated)
        // Re-evaluated on each poll because the alert appears asynchronously; it picks the showing
        // AlertDialog whose message matches.
        val activatedAlert = { ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>()
            .firstOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == message } }
        waitFor { activatedAlert() != null }
        val activated = activatedAlert()!!
        activated.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shown(activity) is IHaveACodeFragment }
        assertTrue(shown(activity) is IHaveACodeFragment)
    }

    @Test
    fun anAcceptedMeetingIsListedAndItsChatSendsTextButNotNothing() {
        val conference = server.addConference("Ana", "Pérez", "Taller Central", "2027-01-15 15:00:00", "2027-01-15 15:30:00")
        server.addInvitation(conference.id, "654321")
        server.addOfficeMessage(conference.id, "Hola, ¿cómo está?")
        SessionManager(RuntimeEnvironment.getApplication()).setTermsCondition(true)
        val activity = StartApp.startApp() as HomeActivity
        // Enters the code through the activity directly, bypassing the code screen's input.
        activity.onEnterSixDigitSelection("654321")
        waitFor { shown(activity) is NewMeetingRequestFragment }
        shown(activity)!!.requireView().findViewById<android.view.View>(R.id.btAcceptInvitation).performClick()
        // Waits for both the all-set screen and a connectivity log on the server, since the test
        // asserts both.
        waitFor { shown(activity) is AllSetFragment && server.connectivityLogs.isNotEmpty() }
        // Accepting the invitation leaves the conference's rescheduleStatus at "1".
        assertEquals("1", conference.rescheduleStatus)
        assertTrue(server.connectivityLogs.isNotEmpty())

        shown(activity)!!.requireView().findViewById<android.view.View>(R.id.btBackToHome).performClick()
        // Elvis binds tighter than >, so a missing fragment, view or list counts as 0 children;
        // child 1 is the row checked below.
        waitFor { (shown(activity) as? IHaveACodeFragment)?.view?.findViewById<RecyclerView>(R.id.rvParent)?.childCount ?: 0 > 2 }
        val list = shown(activity)!!.requireView().findViewById<RecyclerView>(R.id.rvParent)
        val row = list.getChildAt(1)
        assertEquals("Ana Pérez", row.findViewById<TextView>(R.id.tvName).text.toString())
        // One office message was seeded, so the row shows one unread.
        assertEquals("1", row.findViewById<TextView>(R.id.tvUnread).text.toString())

        row.performClick()
        waitFor { find(activity.supportFragmentManager.fragments, ChatFragment::class.java)?.view != null }
        val chat = find(activity.supportFragmentManager.fragments, ChatFragment::class.java)!!.requireView()
        chat.findViewById<android.view.View>(R.id.sendMessage).performClick()
        // An empty send must only show the cant_be_empty toast; the later count of three server
        // messages shows that nothing was sent.
        assertEquals(activity.getString(R.string.cant_be_empty), ShadowToast.getTextOfLatestToast())
        server.addOfficeMessage(conference.id, "¿Sigue ahí?")
        // The second office message arrives while the chat is open, so the list must update by
        // itself to two rows.
        waitFor { chat.findViewById<RecyclerView>(R.id.chatRecyclerview).adapter?.itemCount == 2 }
        assertEquals(2, chat.findViewById<RecyclerView>(R.id.chatRecyclerview).adapter!!.itemCount)
        chat.findViewById<EditText>(R.id.editextData).setText("Buenas tardes")
        chat.findViewById<android.view.View>(R.id.sendMessage).performClick()
        // Three messages: the two from the office and the one typed here.
        waitFor { server.messagesOf(conference.id).size == 3 }
        assertEquals("Buenas tardes", server.messagesOf(conference.id).last().text)
    }

    @Test
    fun aMeetingIsRescheduledAroundTakenSlotsAndAProposalAccepted() {
        val conference = server.addConference("Ana", "Pérez", "Taller Central", "2027-01-15 15:00:00", "2027-01-15 15:30:00")
        server.addInvitation(conference.id, "654321")
        // This week's Monday, with Monday as the first day of the week, formatted below as the day
        // whose 10:00 to 10:30 slot is taken.
        val monday = Calendar.getInstance().apply { firstDayOfWeek = Calendar.MONDAY; set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) }
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(monday.time)
        server.occupy("$day 10:00:00", "$day 10:30:00")
        SessionManager(RuntimeEnvironment.getApplication()).setTermsCondition(true)
        val activity = StartApp.startApp() as HomeActivity
        activity.onEnterSixDigitSelection("654321")
        waitFor { shown(activity) is NewMeetingRequestFragment }
        shown(activity)!!.requireView().findViewById<android.view.View>(R.id.btSuggestAnotherTime).performClick()
        waitFor { (shown(activity) as? RescheduleFragment)?.view?.findViewById<RecyclerView>(R.id.rvTime)?.adapter != null }
        val times = shown(activity)!!.requireView().findViewById<RecyclerView>(R.id.rvTime)
        // Row 4 is expected to be the taken slot, and row 0, picked next, requests 08:00 on that
        // day; both fit half-hour rows from 08:00, where row 4 is 08:00 plus 4 times 30 minutes.
        assertEquals(activity.getString(R.string.not_available), row(times, 4).findViewById<TextView>(R.id.tvText).text.toString())

        row(times, 0).findViewById<android.view.View>(R.id.llMain).performClick()
        shown(activity)!!.requireView().findViewById<android.view.View>(R.id.btRequest).performClick()
        // Requesting a new time sets rescheduleStatus to "2" and returns to the code screen.
        waitFor { conference.rescheduleStatus == "2" && shown(activity) is IHaveACodeFragment }
        assertEquals("$day 08:00:00", conference.newStartDate)

        server.proposeTime(conference.id, "2027-01-20 09:00:00", "2027-01-20 09:30:00")
        // Calling the terms callback again returns to the code screen, whose list must then show
        // the proposal at child 1 with an accept button.
        activity.onTermConditionSelection(true)
        waitFor { (shown(activity) as? IHaveACodeFragment)?.view?.findViewById<RecyclerView>(R.id.rvParent)?.childCount ?: 0 > 2 }
        shown(activity)!!.requireView().findViewById<RecyclerView>(R.id.rvParent).getChildAt(1)
            .findViewById<android.view.View>(R.id.btAccept).performClick()
        waitFor { conference.rescheduleStatus == "1" }
        // Accepting the proposal moves the conference's start to the proposed time and sets
        // rescheduleStatus back to "1".
        assertEquals("2027-01-20 09:00:00", conference.startDate)
    }

    @Test
    fun theDrawerAndAboutOpenTheirPagesAndCountTheirUse() {
        SessionManager(RuntimeEnvironment.getApplication()).setTermsCondition(true)
        val activity = StartApp.startApp() as HomeActivity
        activity.findViewById<android.view.View>(R.id.imgHamburger).performClick()
        val menu = activity.findViewById<RecyclerView>(R.id.recyclerview)
        // Clicking menu row 6 gives it an inner list; that list's first entry opens a
        // WebViewFragment and must raise the server's analytics count at key 31 to 1.
        row(menu, 6).performClick()
        StartApp.idle(300)
        row(menu, 6).findViewById<RecyclerView>(R.id.raw_recyclerview_inner).getChildAt(0).performClick()
        waitFor { shown(activity) is WebViewFragment && server.analytics[31] == 1 }
        assertTrue(shown(activity) is WebViewFragment)
        assertEquals(1, server.analytics[31])

        row(menu, 4).performClick()
        waitFor { shown(activity) is CheckConnectionGOFragment }
        shown(activity)!!.requireView().findViewById<android.view.View>(R.id.imgGo).performClick()
        StartApp.idle(300)
        shown(activity)!!.requireView().findViewById<android.view.View>(R.id.btCheckConnection).performClick()
        // More than one connectivity log is expected after the go and check clicks on this screen.
        waitFor { server.connectivityLogs.size > 1 }
        assertTrue(server.connectivityLogs.size > 1)
        val states = shown(activity)!!.requireView()
        assertEquals(activity.getString(R.string.check_connection_good), states.findViewById<TextView>(R.id.tvServer).text.toString())
        // The camera line reads permission denied because this test grants no camera permission.
        assertEquals(activity.getString(R.string.check_connection_permissiondenied), states.findViewById<TextView>(R.id.tvCamera).text.toString())
        // A second check is left running while the activity is recreated as on a rotation; the 3.5
        // s idle lets that work settle before the recreated activity is used.
        states.findViewById<android.view.View>(R.id.btCheckConnection).performClick()
        StartApp.controller.recreate()
        StartApp.idle(3500)
        val rotated = StartApp.controller.get() as HomeActivity

        rotated.findViewById<android.view.View>(R.id.tvAbout).performClick()
        StartApp.idle(300)
        assertEquals(rotated.getString(R.string.version) + " 1.0",
            shown(rotated)!!.requireView().findViewById<TextView>(R.id.tvVersion).text.toString())
        shown(rotated)!!.requireView().findViewById<android.view.View>(R.id.tvPrivacyPolicy).performClick()
        StartApp.idle(300)
        // The privacy page's fragment view is itself the WebView, and it must have loaded the
        // privacy_policy_link string.
        assertEquals(rotated.getString(R.string.privacy_policy_link), shadowOf(shown(rotated)!!.requireView() as android.webkit.WebView).lastLoadedUrl)
    }

    @Test
    fun aDocumentUploadedFromTheChatIsDeletedFromTheFilesTab() {
        val conference = server.addConference("Ana", "Pérez", "Taller Central", "2027-01-15 15:00:00", "2027-01-15 15:30:00")
        // The conference is marked as activated by the same id that startApp gives the device.
        conference.activatedBy = "a1b2c3d4e5f60718"
        SessionManager(RuntimeEnvironment.getApplication()).setTermsCondition(true)
        val activity = StartApp.startApp() as HomeActivity
        activity.loadConversation(conference.id.toString(), "Ana", "Pérez", "Taller Central")
        waitFor { find(activity.supportFragmentManager.fragments, ChatFragment::class.java)?.view?.findViewById<RecyclerView>(R.id.chatRecyclerview)?.adapter != null }
        val document = File(activity.filesDir, "plano.gif").apply { writeText("GIF89a plano") }
        // The file is handed to the chat as if a picker had returned it for request code 111.
        find(activity.supportFragmentManager.fragments, ChatFragment::class.java)!!
            .onActivityResult(111, Activity.RESULT_OK, Intent().setData(Uri.fromFile(document)))
        val saved = File(activity.cacheDir, "saved_images")
        // The chat keeps a copy in saved_images named with the conference id and the original
        // name, and the server stores its bytes as the single message.
        waitFor { saved.list().orEmpty().any { it.endsWith("_${conference.id}_plano.gif") } }
        assertEquals("GIF89a plano", String(server.messagesOf(conference.id).single().fileData!!))

        (shown(activity) as ConversationFragment).requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        StartApp.idle(300)
        val files = find(activity.supportFragmentManager.fragments, FilesFragment::class.java)!!.requireView()
        row(files.findViewById(R.id.filesRecyclerview), 0).findViewById<android.view.View>(R.id.image).performClick()
        // Takes started intents in order until the ACTION_VIEW one; if none comes, the sequence
        // ends and first throws.
        val preview = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals("image/gif", preview.type)
        // The file is shared through a content URI, as FileProvider gives, not through a file URI.
        assertEquals("content", preview.data!!.scheme)
        files.findViewById<android.view.View>(R.id.llSelectfiles).performClick()
        StartApp.idle(100)
        // Selection mode is switched on before row 0's circle can select it for deletion.
        row(files.findViewById(R.id.filesRecyclerview), 0).findViewById<android.view.View>(R.id.circle_selection).performClick()
        files.findViewById<android.view.View>(R.id.deleteButton).performClick()
        waitFor { saved.list().orEmpty().isEmpty() }
        assertTrue(saved.list().orEmpty().isEmpty())
        // Deleting removes both the cached copy and the message on the server.
        assertTrue(server.messagesOf(conference.id).isEmpty())

        val chatList = { find(activity.supportFragmentManager.fragments, ChatFragment::class.java)!!.requireView()
            .findViewById<RecyclerView>(R.id.chatRecyclerview) }
        val chatRows = { chatList().adapter!!.itemCount }
        server.addOfficeMessage(conference.id, "Recibido")
        // After the deletion, the chat must show only the new office message.
        waitFor { chatRows() == 1 && row(chatList(), 0).findViewById<TextView>(R.id.textMessage)?.text?.toString() == "Recibido" }
        server.addOfficeMessage(conference.id, "Gracias")
        (shown(activity) as ConversationFragment).requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        // Like waitFor, but bounded to 40 rounds of 100 ms while the second message is awaited
        // after returning to the chat tab.
        repeat(40) { if (chatRows() < 2) StartApp.idle(100) }
        assertEquals(2, chatRows())
    }

    @Test
    fun aFileTheOfficeSharedIsDownloadedAndOpened() {
        val conference = server.addConference("Ana", "Pérez", "Taller Central", "2027-01-15 15:00:00", "2027-01-15 15:30:00")
        conference.activatedBy = "a1b2c3d4e5f60718"
        val shared = server.addOfficeFile(conference.id, "manual.pdf", "%PDF-1.4 manual".toByteArray(), 4)
        SessionManager(RuntimeEnvironment.getApplication()).setTermsCondition(true)
        val activity = StartApp.startApp() as HomeActivity
        activity.loadConversation(conference.id.toString(), "Ana", "Pérez", "Taller Central")
        waitFor { find(activity.supportFragmentManager.fragments, ChatFragment::class.java)?.view?.findViewById<RecyclerView>(R.id.chatRecyclerview)?.adapter != null }
        val chat = find(activity.supportFragmentManager.fragments, ChatFragment::class.java)!!.requireView()
        val label = row(chat.findViewById(R.id.chatRecyclerview), 0).findViewById<TextView>(R.id.upload_progress)
        // Before download the row's label offers download; clicking it saves the file under
        // saved_images as fileId_conferenceId_name.
        assertEquals(activity.getString(R.string.download), label.text.toString())
        label.performClick()
        val saved = File(activity.cacheDir, "saved_images/${shared.id}_${conference.id}_manual.pdf")
        waitFor { saved.exists() }
        assertEquals("%PDF-1.4 manual", saved.readText())

        // Once the file exists, the same label opens it with an ACTION_VIEW intent whose type
        // matches the file: application/pdf here, application/zip for the archive.
        row(chat.findViewById(R.id.chatRecyclerview), 0).findViewById<TextView>(R.id.upload_progress).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("application/pdf", opened.type)

        val archive = server.addOfficeFile(conference.id, "fotos.zip", "PK".toByteArray(), 4)
        // The archive arrives while the chat is open and becomes row 1.
        waitFor { chat.findViewById<RecyclerView>(R.id.chatRecyclerview).adapter?.itemCount == 2 }
        row(chat.findViewById(R.id.chatRecyclerview), 1).findViewById<TextView>(R.id.upload_progress).performClick()
        waitFor { File(activity.cacheDir, "saved_images/${archive.id}_${conference.id}_fotos.zip").exists() }
        row(chat.findViewById(R.id.chatRecyclerview), 1).findViewById<TextView>(R.id.upload_progress).performClick()
        assertEquals("application/zip", shadowOf(activity).nextStartedActivity.type)

        StartApp.controller.recreate()
        StartApp.idle(300)
        val restored = find((StartApp.controller.get() as HomeActivity).supportFragmentManager.fragments, ChatFragment::class.java)!!
        // After recreation, the restored ChatFragment must still know its conference id.
        assertEquals(conference.id.toString(), restored.conferenceId)
    }

    @Test
    fun galleryPhotosPickedFromTheAttachSheetInALongChatAreUploadedAndKept() {
        val conference = server.addConference("Ana", "Pérez", "Taller Central", "2027-01-15 15:00:00", "2027-01-15 15:30:00")
        conference.activatedBy = "a1b2c3d4e5f60718"
        // The first five messages carry an older fixed date, and the last five carry whatever date
        // addOfficeMessage uses by default.
        repeat(10) { if (it < 5) server.addOfficeMessage(conference.id, "Mensaje $it", "2025-03-04 12:00:00") else server.addOfficeMessage(conference.id, "Mensaje $it") }
        SessionManager(RuntimeEnvironment.getApplication()).setTermsCondition(true)
        val activity = StartApp.startApp() as HomeActivity
        activity.loadConversation(conference.id.toString(), "Ana", "Pérez", "Taller Central")
        waitFor { find(activity.supportFragmentManager.fragments, ChatFragment::class.java)?.view?.findViewById<RecyclerView>(R.id.chatRecyclerview)?.adapter != null }
        val chat = find(activity.supportFragmentManager.fragments, ChatFragment::class.java)!!.requireView()
        // The date header is expected on row 5, the first message after the older five, and not on
        // row 9, the last of the later five.
        assertEquals(android.view.View.GONE, row(chat.findViewById(R.id.chatRecyclerview), 9).findViewById<android.view.View>(R.id.layout_date).visibility)
        assertEquals(android.view.View.VISIBLE, row(chat.findViewById(R.id.chatRecyclerview), 5).findViewById<android.view.View>(R.id.layout_date).visibility)
        chat.findViewById<android.view.View>(R.id.button_Options).performClick()
        StartApp.idle(300)
        find(activity.supportFragmentManager.fragments, CustomBottomSheetDialogFragment::class.java)!!.requireView()
            .findViewById<android.view.View>(R.id.photos_btn).performClick()
        // The photos button first asks only for the camera permission.
        assertEquals(listOf(android.Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        // Grants the permission and delivers the result to the chat as the system would, with
        // request code 7500.
        find(activity.supportFragmentManager.fragments, ChatFragment::class.java)!!
            .onRequestPermissionsResult(7500, arrayOf(android.Manifest.permission.CAMERA), intArrayOf(android.content.pm.PackageManager.PERMISSION_GRANTED))
        val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.intent.type != null }
        assertEquals("image/*", request.intent.type)

        val photos = listOf("frente.png", "lado.png").map { name ->
            File(activity.filesDir, name).apply {
                outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        // The two picked images come back as ClipData items, the form a multi-select result uses.
        val picked = android.content.ClipData.newRawUri("", Uri.fromFile(photos[0])).apply { addItem(android.content.ClipData.Item(Uri.fromFile(photos[1]))) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = picked })
        val saved = File(activity.cacheDir, "saved_images")
        waitFor { saved.list().orEmpty().size == 2 }
        // drop(10) skips the ten text messages, and sorted makes the check independent of upload
        // order.
        assertEquals(listOf("frente.png", "lado.png"), server.messagesOf(conference.id).drop(10).map { it.fileName }.sorted())
        // Each upload is stored with type 2 and mime type png.
        assertEquals(listOf(2, 2), server.messagesOf(conference.id).drop(10).map { it.type })
        assertEquals(listOf("png", "png"), server.messagesOf(conference.id).drop(10).map { it.mimeType })
        assertEquals(2, saved.list().orEmpty().size)
    }
}
