/*
 * Stand-in for the app's servers, which can't be had here: the REST API of RequestInterface, the
 * chat's file upload and download, and the signaling WebSocket, on OkHttp's MockWebServer at the
 * address of the app's settings (ApiClient). Everything is kept in memory and starts empty; the start
 * command and the tests put conferences and invitations in through the functions below.
 */
package com.zallelor.android.server

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zallelor.android.networking.ApiClient
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.MultipartReader
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class AppServer {

    /** Reschedule states: 1 scheduled, 2 another time asked by the device, 3 another time proposed by the office, 4 not accepted yet. */
    class Conference(
        val id: Int, val firstName: String, val lastName: String, val companyName: String,
        var startDate: String, var endDate: String, var completed: Boolean = false,
    ) {
        var rescheduleStatus = "4"
        var oldStartDate = ""
        var oldEndDate = ""
        var newStartDate = ""
        var newEndDate = ""
        var activatedBy: String? = null
    }

    class Invitation(val id: Int, val conferenceId: Int, val code: String)

    class Message(
        val id: Int, val conferenceId: Int, val text: String, val type: Int, val fromDevice: Boolean, val date: String,
        val fileName: String = "", val fileData: ByteArray? = null, val mimeType: String = "",
    ) {
        var read = fromDevice
    }

    class Photo(val fields: Map<String, String>, val fileName: String, val data: ByteArray)

    private val gson = Gson()
    private val server = MockWebServer()
    private val ids = AtomicInteger()
    private val conferences = LinkedHashMap<Int, Conference>()
    private val invitations = ArrayList<Invitation>()
    private val messages = ArrayList<Message>()
    private val occupied = ArrayList<Pair<String, String>>()
    private val sockets = LinkedHashMap<WebSocket, String?>()

    val connectivityLogs = ArrayList<String>()
    val analytics = HashMap<Int, Int>()
    val photos = ArrayList<Photo>()
    val pushTokens = HashMap<String, String>()

    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@AppServer) { answer(request) }
        }
        server.start(InetAddress.getByName(ApiClient.HOST), ApiClient.PORT)
    }

    fun shutdown() = server.shutdown()

    @Synchronized
    fun addConference(firstName: String, lastName: String, companyName: String, startDate: String, endDate: String, completed: Boolean = false): Conference =
        Conference(ids.incrementAndGet(), firstName, lastName, companyName, startDate, endDate, completed).also { conferences[it.id] = it }

    @Synchronized
    fun addInvitation(conferenceId: Int, code: String): Invitation =
        Invitation(ids.incrementAndGet(), conferenceId, code).also { invitations.add(it) }

    /** The office proposes another time for a conference. */
    @Synchronized
    fun proposeTime(conferenceId: Int, startDate: String, endDate: String) {
        val conference = conferences.getValue(conferenceId)
        conference.oldStartDate = conference.startDate
        conference.oldEndDate = conference.endDate
        conference.newStartDate = startDate
        conference.newEndDate = endDate
        conference.rescheduleStatus = "3"
    }

    @Synchronized
    fun addOfficeMessage(conferenceId: Int, text: String, date: String = now()): Message =
        Message(ids.incrementAndGet(), conferenceId, text, 1, false, date).also { messages.add(it) }

    /** A file the office shares in the chat; type 2 image, 3 video, 4 document, as the app's messages. */
    @Synchronized
    fun addOfficeFile(conferenceId: Int, fileName: String, data: ByteArray, type: Int): Message =
        Message(ids.incrementAndGet(), conferenceId, "", type, false, now(), fileName, data).also { messages.add(it) }

    @Synchronized
    fun occupy(startDate: String, endDate: String) {
        occupied.add(startDate to endDate)
    }

    @Synchronized
    fun messagesOf(conferenceId: Int): List<Message> = messages.filter { it.conferenceId == conferenceId }

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

    private fun json(vararg pairs: Pair<String, Any?>): MockResponse = MockResponse()
        .setHeader("Content-Type", "application/json").setBody(gson.toJson(mapOf(*pairs)))

    private fun ok(vararg pairs: Pair<String, Any?>) = json("successCode" to "1", "message" to "OK", *pairs)

    private fun refused(message: String) = json("successCode" to "0", "message" to message)

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath.removePrefix("/")
        if (path == "socket") return MockResponse().withWebSocketUpgrade(SocketClient())
        val query = { name: String -> request.requestUrl!!.queryParameter(name) ?: "" }
        val contentType = request.getHeader("Content-Type") ?: ""
        val body: Map<String, String>
        var file: Pair<String, ByteArray>? = null
        if (contentType.startsWith("multipart/")) {
            val fields = HashMap<String, String>()
            MultipartReader(request.body, contentType.substringAfter("boundary=").trim('"')).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"] ?: ""
                    val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)?.trim()?.lowercase() ?: ""
                    val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val bytes = part.body.readByteArray()
                    if (fileName != null) file = fileName to bytes
                    else fields[name] = String(bytes).let { if (it.startsWith("\"")) JsonParser.parseString(it).asString else it }
                }
            }
            body = fields
        } else {
            val text = request.body.readUtf8()
            body = if (text.startsWith("{")) JsonParser.parseString(text).asJsonObject.entrySet()
                .associate { (key, value) -> key.trim().lowercase() to if (value.isJsonPrimitive) value.asString else value.toString() }
            else emptyMap()
        }
        val field = { name: String -> body[name.lowercase()] ?: "" }
        return when (path) {
            "api/conference/confirmActivationCode" -> confirmActivationCode(field("voipToken"), field("uniqueCode"))
            "api/conference/updateVoipToken" -> {
                pushTokens[field("deviceID")] = field("pushToken")
                ok()
            }
            "api/conference/acceptMeetingRequest" -> activate(field("voipToken"), field("conferenceId"), field("conferenceInvitationId")) {
                it.rescheduleStatus = "1"
                ok()
            }
            "api/conference/rescheduleConference" -> activate(field("voipToken"), field("conferenceId"), field("conferenceInvitationId")) {
                val start = field("proposedDate").replace("T", " ")
                val length = parse(it.endDate).time - parse(it.startDate).time
                it.oldStartDate = it.startDate
                it.oldEndDate = it.endDate
                it.newStartDate = start
                it.newEndDate = format(Date(parse(start).time + length))
                it.rescheduleStatus = "2"
                ok(*callFields(it).toList().toTypedArray())
            }
            "api/conference/acceptRescheduleConference" -> {
                val conference = ownConference(field("voipToken"), field("conferenceId"))
                when {
                    conference == null -> refused("La conferencia no existe.")
                    conference.rescheduleStatus != "3" -> refused("No hay otra fecha propuesta para esta conferencia.")
                    else -> {
                        conference.startDate = conference.newStartDate
                        conference.endDate = conference.newEndDate
                        conference.oldStartDate = ""; conference.oldEndDate = ""
                        conference.newStartDate = ""; conference.newEndDate = ""
                        conference.rescheduleStatus = "1"
                        ok()
                    }
                }
            }
            "api/conference/getOccupiedSlot" -> occupiedSlots(query("conferenceId"), query("startDate"), query("endDate"))
            "api/conference/getConferenceHistory" -> {
                val voipToken = query("voipToken")
                val id = query("conferenceId").toIntOrNull() ?: 0
                ok("callList" to conferences.values.filter { it.activatedBy == voipToken && (id == 0 || it.id == id) }.map { callFields(it) })
            }
            "api/conversation/mobileGetUnreadMessageCount" -> ok("messageList" to conferences.values
                .filter { it.activatedBy == query("voipToken") }
                .map { conference -> mapOf("conferenceId" to conference.id, "unreadCount" to messages.count { it.conferenceId == conference.id && !it.read }) })
            "api/conversation/mobileFetchConversation" -> {
                val conference = ownConference(query("voipToken"), query("conferenceId"))
                    ?: return refused("La conferencia no existe.")
                val list = messages.filter { it.conferenceId == conference.id }
                list.forEach { it.read = true }
                ok("messageList" to list.map { messageFields(it) })
            }
            "api/conversation/mobileSaveTextMessage" -> {
                val conference = ownConference(field("VoipToken"), field("ConferenceId"))
                    ?: return refused("La conferencia no existe.")
                messages.add(Message(ids.incrementAndGet(), conference.id, field("Message"), field("MessageType").toIntOrNull() ?: 1, true, now()))
                ok("messageList" to after(conference.id, field("LastMessageId")))
            }
            "api/conversation/mobileUploadDocument" -> {
                val conference = ownConference(field("voipToken"), field("ConferenceId"))
                    ?: return refused("La conferencia no existe.")
                val (name, data) = file ?: return refused("No llegó ningún archivo.")
                messages.add(Message(ids.incrementAndGet(), conference.id, "", field("messageType").toIntOrNull() ?: 4, true, now(), name, data, field("mimeType")))
                ok("messageList" to after(conference.id, field("lastMessageID")))
            }
            "api/conversation/mobileDownloadFile" -> {
                val message = messages.firstOrNull { it.id.toString() == field("MessageId").trim('[', ']', '"', ' ') && it.fileData != null }
                    ?: return refused("El archivo no existe.")
                ok("messageId" to message.id.toString(), "fileData" to Base64.getEncoder().encodeToString(message.fileData),
                    "fileName" to message.fileName.substringBeforeLast('.'),
                    "mimeType" to if ('.' in message.fileName) "." + message.fileName.substringAfterLast('.') else "",
                    "messageType" to message.type.toString(), "fileSize" to message.fileData!!.size.toString(),
                    "messageDate" to message.date.replace(" ", "T"), "createdDateString" to message.date, "totalCount" to "1")
            }
            "api/conversation/mobileDeleteFiles" -> {
                val conference = ownConference(field("voipToken"), field("conferenceId"))
                    ?: return refused("La conferencia no existe.")
                val chosen = field("messageID").split(',', ' ', '[', ']', '"').filter { it.isNotBlank() }
                if (!messages.removeAll { it.conferenceId == conference.id && it.fileData != null && it.id.toString() in chosen }) {
                    return refused("El archivo no existe.")
                }
                ok("messageList" to messages.filter { it.conferenceId == conference.id && it.fileData != null }.map {
                    mapOf("messageID" to it.id.toString(), "conferenceID" to it.conferenceId.toString(), "messageType " to it.type.toString(),
                        "message " to it.text, "mediaFileName " to it.fileName, "mediaURL " to mediaUrl(it), "messageDate " to it.date)
                })
            }
            "api/conference/addMobileConnectivityLog" -> {
                connectivityLogs.add(body.toString())
                ok()
            }
            "api/ButtonCountAnalytic" -> {
                val id = field("MenuEnumId").toDoubleOrNull()?.toInt() ?: return refused("Falta MenuEnumId.")
                analytics[id] = (analytics[id] ?: 0) + 1
                ok()
            }
            "api/conferenceInstance/SaveImageNew" -> {
                val (name, data) = file ?: return refused("No llegó ninguna imagen.")
                photos.add(Photo(body, name, data))
                ok()
            }
            "terms", "privacy", "faq" -> MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><body><h1>$path</h1><p>Adjustify</p></body></html>")
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun confirmActivationCode(voipToken: String, code: String): MockResponse {
        val invitation = invitations.firstOrNull { it.code == code } ?: return refused("El código no es válido.")
        val conference = conferences[invitation.conferenceId] ?: return refused("La conferencia no existe.")
        if (conference.activatedBy != null && conference.activatedBy != voipToken) {
            return refused("Esta invitación ya fue activada en otro dispositivo.")
        }
        return ok("user_token" to voipToken, "first_name" to conference.firstName, "last_name" to conference.lastName,
            "start_date" to conference.startDate, "end_date" to conference.endDate, "companyName" to conference.companyName,
            "conferenceId" to conference.id.toString(), "conferenceInvitationId" to invitation.id.toString())
    }

    private fun activate(voipToken: String, conferenceId: String, invitationId: String, then: (Conference) -> MockResponse): MockResponse {
        val invitation = invitations.firstOrNull { it.id.toString() == invitationId && it.conferenceId.toString() == conferenceId }
            ?: return refused("La invitación no existe.")
        val conference = conferences.getValue(invitation.conferenceId)
        if (conference.activatedBy != null && conference.activatedBy != voipToken) {
            return refused("Esta invitación ya fue activada en otro dispositivo.")
        }
        conference.activatedBy = voipToken
        return then(conference)
    }

    private fun ownConference(voipToken: String, conferenceId: String): Conference? =
        conferences[conferenceId.toIntOrNull()]?.takeIf { it.activatedBy == voipToken }

    private fun callFields(conference: Conference) = mapOf(
        "first_name" to conference.firstName, "last_name" to conference.lastName, "companyName" to conference.companyName,
        "old_start_date" to conference.oldStartDate.ifEmpty { conference.startDate },
        "old_end_date" to conference.oldEndDate.ifEmpty { conference.endDate },
        "new_start_date" to conference.newStartDate, "new_end_date" to conference.newEndDate,
        "conferenceId" to conference.id.toString(), "conferenceInvitationId" to invitations.firstOrNull { it.conferenceId == conference.id }?.id?.toString(),
        "rescheduleStatus" to conference.rescheduleStatus, "isCompleted" to conference.completed.toString(),
        "isConferenceActivated" to (conference.activatedBy != null).toString(),
    )

    private fun mediaUrl(message: Message) = if (message.fileData == null) "" else "${ApiClient.BASE_URL}files/${message.id}/${message.fileName}"

    private fun messageFields(message: Message) = mapOf(
        "messageId" to message.id, "conferenceId" to message.conferenceId, "message" to message.text, "messageType" to message.type,
        "mediaFileName" to message.fileName, "messageDate" to message.date.replace(" ", "T"), "messageOrigin" to message.fromDevice,
        "unreadCount" to if (message.read) 0 else 1, "mediaURL" to mediaUrl(message),
    )

    private fun after(conferenceId: Int, lastMessageId: String) =
        messages.filter { it.conferenceId == conferenceId && it.id > (lastMessageId.toIntOrNull() ?: 0) }.map { messageFields(it) }

    private fun parse(date: String): Date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(date.replace("T", " "))!!

    private fun format(date: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    /** The times taken by the other conferences and the occupied slots, from the first day to the last, grouped by day. */
    private fun occupiedSlots(conferenceId: String, startDate: String, endDate: String): MockResponse {
        val from = startDate.take(10)
        val to = endDate.take(10)
        val taken = conferences.values.filter { it.id.toString() != conferenceId && !it.completed }
            .map { it.startDate to it.endDate } + occupied
        val events = taken.filter { it.first.take(10) in from..to }.groupBy { it.first.take(10) }.toSortedMap().map { (day, slots) ->
            mapOf("scheduledDate" to day, "eventDetails" to slots.map {
                mapOf("startDate" to it.first.replace(" ", "T"), "endDate" to it.second.replace(" ", "T"))
            })
        }
        return ok("events" to events)
    }

    /** One signaling connection: it gets its id and the user list, then is known by the name it sends. */
    private inner class SocketClient : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(this@AppServer) {
            sockets[webSocket] = null
            webSocket.send(gson.toJson(mapOf("type" to "id", "id" to ids.incrementAndGet())))
            webSocket.send(userList())
            Unit
        }

        override fun onMessage(webSocket: WebSocket, text: String) = synchronized(this@AppServer) {
            val message = JsonParser.parseString(text).asJsonObject
            if (message["type"]?.asString == "username") {
                sockets[webSocket] = message["name"]?.asString
                sockets.keys.forEach { it.send(userList()) }
            } else {
                val target = message["target"]?.asString
                sockets.filter { it.value != null && it.value == target }.keys.forEach { it.send(text) }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            closed(webSocket)
            webSocket.close(code, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = closed(webSocket)

        private fun closed(webSocket: WebSocket) = synchronized(this@AppServer) {
            if (sockets.remove(webSocket) != null) sockets.keys.forEach { it.send(userList()) }
        }

        private fun userList() = gson.toJson(mapOf("type" to "userlist", "users" to sockets.values.filterNotNull()))
    }
}
