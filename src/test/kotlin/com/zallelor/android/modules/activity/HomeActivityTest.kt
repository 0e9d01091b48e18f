package com.zallelor.android.modules.activity

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zallelor.android.R
import com.zallelor.android.StartApp
import com.zallelor.android.helpers.SessionManager
import com.zallelor.android.modules.fragments.EnterSixDigitCodeFragment
import com.zallelor.android.modules.fragments.IHaveACodeFragment
import com.zallelor.android.modules.fragments.NewMeetingRequestFragment
import com.zallelor.android.modules.fragments.TermsConditionFragment
import com.zallelor.android.server.AppServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    private val server = AppServer()

    @Before
    fun start() = server.start()

    @After
    fun stop() = server.shutdown()

    private fun shown(activity: AppCompatActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.flFragmentContainer)

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) StartApp.idle(100)
    }

    @Test
    fun theLauncherOpensHomeWithTheTermsOnAFirstStart() {
        val activity = StartApp.startApp()
        assertTrue(activity is HomeActivity)
        assertTrue(shown(activity as HomeActivity) is TermsConditionFragment)
        assertTrue(SessionManager(activity).getUniqueID()!!.isNotEmpty())
    }

    @Test
    fun anActivationCodeOpensTheMeetingRequest() {
        server.addInvitation(server.addConference("Ana", "Pérez", "Taller Central", "2027-01-15 15:00:00", "2027-01-15 15:30:00").id, "123456")
        SessionManager(RuntimeEnvironment.getApplication()).setTermsCondition(true)
        val activity = StartApp.startApp() as HomeActivity
        waitFor { shown(activity) is IHaveACodeFragment }
        val home = shown(activity) as IHaveACodeFragment
        home.requireView().findViewById<android.view.View>(R.id.btIHaveACode).performClick()
        StartApp.idle(300)
        val enter = shown(activity) as EnterSixDigitCodeFragment
        val otp = enter.requireView().findViewById<com.mukesh.OtpView>(R.id.otpView)
        val confirm = enter.requireView().findViewById<android.view.View>(R.id.btIHaveACode)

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
    }
}
