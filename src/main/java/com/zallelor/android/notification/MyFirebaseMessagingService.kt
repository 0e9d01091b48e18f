/*
 * Turns incoming Firebase Cloud Messaging pushes into system notifications and reports new push
 * tokens to the backend. onMessageReceived splits traffic on the customdata key. If that key is
 * present, sendNotification treats its JSON as an incoming call and shows a custom notification
 * with accept and reject areas that open HomeActivity. Any other message goes to
 * showOtherNotification, which shows either a chat or a reschedule notification depending on
 * notificationType. onCreate sets the session and broadcaster used later, and NotiManager's fixed
 * IDs make each kind of notification replace its own previous one rather than stack.
 */
package com.zallelor.android.notification

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.widget.RemoteViews
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zallelor.android.MainActivity
import com.zallelor.android.R
import com.zallelor.android.helpers.Logs
import com.zallelor.android.helpers.SessionManager
import com.zallelor.android.modules.activity.HomeActivity
import com.zallelor.android.modules.models.UpdateVoipTokenModel
import com.zallelor.android.networking.ApiClient
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import retrofit2.Response

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Set in onCreate, which the service lifecycle runs before onNewToken, so the lateinit is
     * initialised by the time it is read.
     */
    private lateinit var sessionManager: SessionManager

    /**
     * Nullable and used through ?., so a broadcast is skipped rather than failing if it is unset.
     */
    private var broadcaster: LocalBroadcastManager? = null

    override fun onCreate() {
        super.onCreate()
        sessionManager = SessionManager(this)
        broadcaster = LocalBroadcastManager.getInstance(this)

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Logs.p("onMessageReceived : $remoteMessage")
        Logs.p("onMessageReceived data: ${remoteMessage.data}")

        // The presence of customdata, not its content, selects the call path. sendNotification
        // then expects a JSON object there with callerName, companyName and accountId.
        if (remoteMessage.data.get("customdata") != null) {

            Logs.p("voip notification")
            //For voip notification
            sendNotification(remoteMessage)

        } else {

            showOtherNotification(remoteMessage)

            Logs.p("other notification")
        }
    }


    private fun showOtherNotification(remoteMessage: RemoteMessage) {

        val data = remoteMessage.data
        // A message without notificationType returns here and shows nothing.
        val notificationType = data.get("notificationType") ?: return
        val title = data.get("title")
        val message = data.get("body")

        // Any type other than chat, including unknown values, falls through to the reschedule
        // notification.
        if (notificationType == "chat") {

            // These extras travel to HomeActivity with fromWhere set to chat. Fields missing from
            // the payload are stored as null.
            val bundle = Bundle()
            bundle.putString("fromWhere", "chat")
            bundle.putString("first_name", data.get("first_name"))
            bundle.putString("last_name", data.get("last_name"))
            bundle.putString("conferenceId", data.get("conferenceId"))
            bundle.putString("companyName", data.get("companyName"))


            val context: Context = this
            val intent = Intent(context, HomeActivity::class.java)
            // CLEAR_TOP finishes the activities above an existing HomeActivity in the task instead
            // of stacking another copy on top.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtras(bundle)
            // Request code 5 is shared with getRescheduleIntent, but the two intents target
            // different activities, so they stay distinct. FLAG_UPDATE_CURRENT puts the newest
            // chat extras into the existing PendingIntent, and FLAG_IMMUTABLE satisfies Android
            // 12's rule that PendingIntents declare their mutability.
            val contentIntent =
                PendingIntent.getActivity(
                    context, 5, intent,

                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

            val builder = NotificationCompat.Builder(this, NotiManager.CHAT_CHANNEL_ID)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_mainlogo_transparent)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)

            val nManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from Android 8.0. Creating a channel whose ID already exists
            // changes nothing, so repeating this for every message only costs a call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nManager.createNotificationChannel(
                    NotificationChannel(
                        NotiManager.CHAT_CHANNEL_ID,
                        resources.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH
                    )
                )
            }
            // With a fixed ID, a new chat message replaces the previous chat notification instead
            // of adding another.
            nManager.notify(NotiManager.CHAT_NOTIFICATION_ID, builder.build())

        } else {


            //create notification...//

            val builder = NotificationCompat.Builder(this, NotiManager.RESCHEDULE_CHANNAL_ID)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_mainlogo_transparent)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(getRescheduleIntent())
                .setAutoCancel(true)

            val nManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nManager.createNotificationChannel(
                    NotificationChannel(
                        NotiManager.RESCHEDULE_CHANNAL_ID,
                        resources.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH
                    )
                )
            }
            // Reschedule notifications also share one ID, so only the latest one is shown.
            nManager.notify(NotiManager.RESCHEDULE_NOTIFICAION_ID, builder.build())
        }
    }

    /**
     * Tapping a reschedule notification opens MainActivity with no extras and clears the
     * activities above it.
     */
    private fun getRescheduleIntent(): PendingIntent {

        Logs.p("getRescheduleIntent :")
        val context: Context = this
        val intent = Intent(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        val contentIntent =
            PendingIntent.getActivity(
                context, 5, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        return contentIntent
    }

    /**
     * Forwards the notification-payload body to in-process receivers registered for the MyData
     * action. A data-only message has no notification part, so nothing is sent.
     */
    private fun sendBroadCastToActivity(remoteMessage: RemoteMessage) {

        val notification = remoteMessage.notification

        if (notification != null) {
            val intent = Intent("MyData")
            intent.putExtra("message", notification.body)
            broadcaster?.sendBroadcast(intent)
        }
    }

    /**
     * Firebase calls this when the device token is created or rotated; the token is saved to the
     * session and then sent to the server.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        Logs.p("onNewToken : $token")

        sessionManager.setNotificationToken(token)


        Logs.p("onNewToken : session : ${sessionManager.getNotificationToken()}")

        val pushToken = sessionManager.getNotificationToken()
        // Sends the value read back from the session rather than token directly, and the !! throws
        // if that read returns null.
        updatePushToken(pushToken!!)
    }

    /**
     * Builds the reject target: HomeActivity with type reject plus the caller fields. getString
     * throws JSONException if any of the three keys is missing, which propagates out of
     * sendNotification.
     */
    private fun getRejectIntent(jsonData: JSONObject): PendingIntent {

        Logs.p("getRejectIntent :")

        val bundle = Bundle()
        bundle.putString("fromWhere", "notification")
        bundle.putString("type", "reject")

        bundle.putString("accountId", jsonData.getString("accountId"))
        bundle.putString("callerName", jsonData.getString("callerName"))
        bundle.putString("companyName", jsonData.getString("companyName"))

        val context: Context = this
        val intent = Intent(context, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtras(bundle)
        // Request code 0 here and 1 in getAcceptIntent keep reject and accept apart. Both intents
        // target HomeActivity with the same flags and differ only in extras, which PendingIntent
        // matching ignores. With a shared code, FLAG_UPDATE_CURRENT would give both buttons the
        // same extras.
        val contentIntent =
            PendingIntent.getActivity(
                context, 0, intent,

                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        return contentIntent
    }

    /**
     * Mirrors getRejectIntent with type accept, and its request code must differ from the reject
     * one for the reason given there.
     */
    private fun getAcceptIntent(jsonData: JSONObject): PendingIntent {

        Logs.p("getAcceptIntent :")

        val bundle = Bundle()
        bundle.putString("fromWhere", "notification")
        bundle.putString("type", "accept")

        bundle.putString("accountId", jsonData.getString("accountId"))
        bundle.putString("callerName", jsonData.getString("callerName"))
        bundle.putString("companyName", jsonData.getString("companyName"))

        val context: Context = this
        val intent = Intent(context, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtras(bundle)
        val contentIntent =
            PendingIntent.getActivity(
                context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        return contentIntent
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private fun sendNotification(messageBody: RemoteMessage) {

        Logs.p("Notification version code ${Build.VERSION.SDK_INT}")

        // Builds a URI to the bundled ringtone_custom raw resource from the package name and
        // resource ID.
        val notificationSound = Uri.parse("android.resource://" + this.packageName + "/" + R.raw.ringtone_custom)
        Logs.p("ring tone uri : $notificationSound")
        val notification: String? = messageBody.data["customdata"]
        // Reached only when customdata is non-null, but a string that is not a JSON object makes
        // this constructor throw JSONException.
        val jsonData = JSONObject(notification!!)


        //Extract data --
        val callerName = jsonData.getString("callerName")
        val companyName = jsonData.getString("companyName")


        // TIRAMISU is Android 13, and each range of versions gets its own layout for the custom
        // collapsed view.
        val notificationLayout =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                RemoteViews(packageName, R.layout.notification_layout_android_13_and_above)
            } else {
                RemoteViews(packageName, R.layout.notification_layout_below_android_13)
            }

        notificationLayout.setTextViewText(R.id.tvCallerName, callerName)
        notificationLayout.setTextViewText(R.id.tvCallerCompany, companyName)

        // The green area fires the accept intent and the red area the reject intent. Both open
        // HomeActivity instead of handling the call in this service.
        notificationLayout.setOnClickPendingIntent(R.id.layout_green, getAcceptIntent(jsonData))
        notificationLayout.setOnClickPendingIntent(R.id.layout_red, getRejectIntent(jsonData))


        // The call channel ID is a literal here, not a NotiManager constant. It must match between
        // the builder and the channel created below.
        val channelId = "125"
        // CATEGORY_CALL and high priority mark this as an incoming call. setTimeoutAfter(40000)
        // removes it after 40 seconds if it is left untouched. setSound supplies the ringtone on
        // versions before Android 8.0, where sound belongs to the notification rather than to a
        // channel.
        val builder = NotificationCompat.Builder(this, channelId)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.ic_mainlogo_transparent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setAutoCancel(true)
            .setSound(notificationSound)
            .setDefaults(NotificationCompat.DEFAULT_SOUND)
            .setCustomContentView(notificationLayout)
            .setTimeoutAfter(40000)

        val nManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName: CharSequence = resources.getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_HIGH

            val notificationChannel =
                NotificationChannel(channelId, channelName, importance)

            // From Android 8.0, the channel's sound applies, and these attributes route it as a
            // ringtone on the ring stream. A channel keeps the sound it was created with, so
            // changing this has no effect where the channel already exists.
            notificationChannel.setSound(notificationSound, AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setLegacyStreamType(AudioManager.STREAM_RING)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build())

            nManager.createNotificationChannel(
                notificationChannel
            )
        }

        // Every call notification uses CALL_NOTIFICAION_ID, which is the ID
        // NotiManager.cancelCallNotification removes.
        nManager.notify(NotiManager.CALL_NOTIFICAION_ID, builder.build())
    }



    /**
     * Cancels the call notification from the main looper after a 5 ms delay.
     */
    private fun removeNotification(){
        Handler(Looper.getMainLooper()).postDelayed({

           Logs.p("removeNotification Handler called")

            NotiManager.cancelCallNotification(this)

        }, 5)
    }

    /**
     * Plays the bundled apple sound in a loop. MediaPlayer.create returns null if the resource
     * cannot be prepared, and the !! turns that into an exception.
     */
    private fun startRingTone() {

        val mMediaPlayer = MediaPlayer.create(this, Uri.parse("android.resource://" + this.packageName + "/" + R.raw.apple))!!
        mMediaPlayer.isLooping = true
        mMediaPlayer.start()
    }

    /**
     * FCM callbacks run off the main thread, while a Toast needs a looper, so the fixed toast is
     * posted to the main looper.
     */
    private fun handleMessage(remoteMessage: RemoteMessage) {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            Toast.makeText(baseContext, "handle notification", Toast.LENGTH_LONG).show()
        }
    }


    //Update notification token
    @SuppressLint("CheckResult")
    private fun updatePushToken(pushToken: String) {

        // The registration payload holds the device type string resource, the FCM token and the
        // device's ANDROID_ID from getId.
        val map: HashMap<Any, Any> = HashMap()
        map["deviceType"] = resources.getString(R.string.device_type)
        map["pushToken"] = pushToken
        map["deviceID"] = getId()

        // The request runs on the IO scheduler and its callbacks on the main thread. The
        // subscription is not kept, and errors are only logged, so this method makes no retry.
        ApiClient.getClient().updateVoipToken(map).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                Observer<Response<UpdateVoipTokenModel>> {
                override fun onComplete() {
                    Logs.p("onComplete()")
                }

                override fun onError(e: Throwable) {
                    Logs.p("onError()")
                }

                // Both successful and non-2xx replies arrive here. The code only prints the sent
                // map and the parsed body, which is null for an error status.
                override fun onNext(t: Response<UpdateVoipTokenModel>) {

                    Logs.p("onSubscribe()")

                    try {

                        println("++++==map :- ${map}")
                        println("++++==push :- ${t.body()}")

                    } catch (e: Exception) {
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    Logs.p("onSubscribe()")
                }


            })


    }

    /**
     * Returns the per-device Settings.Secure.ANDROID_ID value sent as deviceID.
     */
    private fun getId(): String {
        return Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
    }


}
