/*
 * Holds the channel and notification ID constants used by the messaging service, plus helpers to
 * cancel the call notification and to look up the user's default ringtone.
 */
package com.zallelor.android.notification

import android.app.NotificationManager
import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri

object NotiManager {
    /**
     * Follows Android's vibration pattern format: a delay, then alternating on and off durations
     * in ms, so wait 0, vibrate 500, pause 500, vibrate 500, pause 500.
     */
    val VIBRATE_PATTERN = longArrayOf(0, 500, 500, 500, 500)

    const val CALL_NOTIFICAION_ID = 0

    const val RESCHEDULE_CHANNAL_ID = "1255"
    const val RESCHEDULE_NOTIFICAION_ID = 1

    const val CHAT_CHANNEL_ID = "223"
    const val CHAT_NOTIFICATION_ID = 2


    /**
     * An helper method to cancel call notification
     */
    fun cancelCallNotification(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(CALL_NOTIFICAION_ID)
    }

    fun getActualRingToneUri(context: Context): Uri? {
        return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)
    }

    /**
     * Looks up the user's chosen phone ringtone, and the result can be null when no playable
     * ringtone is found.
     */
    fun getRingtone(context: Context): Ringtone? {
        val defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)
        return RingtoneManager.getRingtone(context, defaultRingtoneUri)
    }
}
