/*
 * Tests HomeActivityVM's network calls against a MockWebServer bound to ApiClient.HOST and PORT,
 * so the app's own client reaches it unchanged. Each test queues a canned response, calls the view
 * model and observes the returned LiveData forever. It then pumps the main looper until a result
 * or error arrives. Finally it checks the parsed model, the request the server recorded, and the
 * error and loading LiveData.
 */
package com.zallelor.android.modules.viewmodel

import android.os.Looper
import com.zallelor.android.modules.models.ConfirmActivationCodeModel
import com.zallelor.android.networking.ApiClient
import java.net.InetAddress
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityVMTest {

    private val server = MockWebServer()

    @Before
    fun start() {
        server.start(InetAddress.getByName(ApiClient.HOST), ApiClient.PORT)
    }

    @After
    fun stop() {
        server.shutdown()
    }

    /**
     * Runs queued main-looper work and sleeps 10 ms per round for up to 10 s. It does not fail on
     * timeout, so the assertions after it do.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Returns a getter rather than the value, because the observer fills result later on the main
     * looper. The getter stays null when the call ends in an error.
     */
    private fun confirm(vm: HomeActivityVM): () -> ConfirmActivationCodeModel? {
        var result: ConfirmActivationCodeModel? = null
        vm.confirmActivationCode(hashMapOf("voipToken" to "device-1", "uniqueCode" to "123456"))
            .observeForever { result = it }
        return { result }
    }

    @Test
    fun confirmsAnActivationCode() {
        server.enqueue(MockResponse().setBody(
            """{"successCode":"1","message":"ok","first_name":"Ana","companyName":"Taller","conferenceId":"7","conferenceInvitationId":"9"}"""))
        val vm = HomeActivityVM()
        val result = confirm(vm)
        idleUntil { result() != null }

        assertEquals("7", result()!!.conferenceId)
        assertEquals("Taller", result()!!.companyName)
        // takeRequest() returns the request the server already received, so its path and JSON body
        // can be checked after the response.
        val request = server.takeRequest()
        assertEquals("/api/conference/confirmActivationCode", request.path)
        assertTrue(request.body.readUtf8().contains("\"uniqueCode\":\"123456\""))
        assertEquals(false, vm.loading.value)
    }

    @Test
    fun errorsGiveTheServerMessageOrTheViewModelsText() {
        val vm = HomeActivityVM()
        // successCode "0" counts as failure: the server's message goes to error and the observer
        // receives nothing.
        server.enqueue(MockResponse().setBody("""{"successCode":"0","message":"Código no válido"}"""))
        val refused = confirm(vm)
        idleUntil { vm.error.value != null }
        assertEquals("Código no válido", vm.error.value)
        assertNull(refused())

        server.enqueue(MockResponse().setResponseCode(500))
        confirm(vm)
        // error still holds the first message, so the wait is for it to change to error_string,
        // which an HTTP 500 must produce.
        idleUntil { vm.error.value == vm.error_string }
        assertEquals(vm.error_string, vm.error.value)
        assertEquals(false, vm.loading.value)

        // A fresh view model, so its error starts null. A success reply that carries no history
        // data must still end in error_string.
        val history = HomeActivityVM()
        server.enqueue(MockResponse().setBody("""{"successCode":"1","message":"ok"}"""))
        history.getConferenceHistoryNew("device-1", "7").observeForever { }
        idleUntil { history.error.value != null }
        assertEquals(history.error_string, history.error.value)
    }
}
