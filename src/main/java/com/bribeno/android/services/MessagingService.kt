/*
 * Receives Firebase Cloud Messaging data messages and, while PreferenceHelper reports a logged-in
 * user, turns each one into a system notification that opens MainActivity. onMessageReceived logs
 * the payload and passes the data map to readMessage. readMessage extracts the fields and stores
 * the numeric notification_id in notificationId before calling sendNotification, which uses that
 * id as both the PendingIntent request code and the notification id. sendNotification also records
 * the message type in PreferenceHelper flags and broadcasts the same fields under
 * StaticData.ACTION_FROM_NOTIFICATION.
 */
package com.bribeno.android.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.bribeno.android.R
import com.bribeno.android.ui.commons.activities.MainActivity
import com.bribeno.android.utils.StaticData

class MessagingService : FirebaseMessagingService() {

    /**
     * Shared between readMessage and sendNotification, so it must be assigned before
     * sendNotification runs.
     */
    private var notificationId = 0
    var mIntent: Intent? = null


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // PreferenceHelper is initialised with the service context before isLogin is read below.
        PreferenceHelper.init(this)

        StaticData.myLog("==Notification Data 1==", remoteMessage.data.toString() )
        StaticData.myLog("==Notification Data 2==", remoteMessage.notification?.body.toString() )
        StaticData.myLog("==Notification Data 3==", remoteMessage.data["notification"].toString() )

        // Payloads that arrive while logged out are only logged, so they produce no notification,
        // no flag change and no broadcast.
        if (PreferenceHelper.isLogin) {
            readMessage(remoteMessage.data)
        }
    }

    private fun readMessage(obj: Map<String, String>) {
        try {
            // Map.get returns null for a missing key, and toString turns that into the text
            // "null", so absent fields carry on as that string instead of failing here.
            val notificationType = obj.get("type").toString()
            val title = obj.get("title").toString()
            val message = obj.get("text").toString()
            val userId = obj.get("user_id").toString()
            val uniqueId = obj.get("notification_id").toString()

            // toInt throws NumberFormatException for a missing or non-numeric id such as "null" or
            // "12a", and the catch below then drops the whole message. A value of "42" gives id
            // 42.
            notificationId = uniqueId.toInt()

            sendNotification(title, message, userId, notificationType, uniqueId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendNotification(title: String, message: String, userId: String, type: String, uniqueId: String) {
        mIntent = Intent(this, MainActivity::class.java)

        // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity instead of stacking another
        // one. NEW_TASK is required when an activity is started from a service context.
        mIntent!!.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        mIntent!!.putExtra("userId", userId)
        mIntent!!.putExtra("uniqueId", uniqueId)
        mIntent!!.putExtra("notificationType", type)

        // Using notificationId as the request code gives each distinct id its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras when an id repeats.
        val pendingIntent = PendingIntent.getActivity(
            this,
            notificationId, mIntent!!, PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // does not overwrite the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(getString(R.string.channel_id), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.setShowBadge(true)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            // Importance is raised to HIGH after the channel was built with DEFAULT, and only the
            // value set before createNotificationChannel is registered.
            notificationChannel.importance = NotificationManager.IMPORTANCE_HIGH
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val notificationBuilder = NotificationCompat.Builder(this, getString(R.string.channel_id))
            .setDefaults(Notification.DEFAULT_ALL)
            .setSmallIcon(R.drawable.icon_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(message)
            )
            .setAutoCancel(true)
            .setOngoing(false)

        notificationBuilder.setContentIntent(pendingIntent)

        // USER_UNMATCHED messages post no visible notification but still set the flags and send
        // the broadcast below.
        if (type != "USER_UNMATCHED") {
            notificationManager.notify(notificationId, notificationBuilder.build())
        }
        // Both flags are reassigned on every message, so a later message of another type clears
        // them.
        PreferenceHelper.isUnmatchedUser = type == "USER_UNMATCHED"
        PreferenceHelper.isInteractionNotification = type == "MESSAGE"


        // Extras here use the key "type", while the activity intent uses "notificationType" for
        // the same value.
        val broadcastIntent = Intent(StaticData.ACTION_FROM_NOTIFICATION)
        broadcastIntent.putExtra("userId", userId)
        broadcastIntent.putExtra("type", type)
        broadcastIntent.putExtra("uniqueId", uniqueId)
        sendBroadcast(broadcastIntent)
    }
}
