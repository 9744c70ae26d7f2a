/*
 * Turns incoming push messages into system notifications, shown only when a user token is saved in
 * the private shared-preferences file. The title comes from the message's notification part and
 * the body from the data field message. Tapping the notification opens WebViewActivity with the
 * message's notification_id. A counter stored in shared preferences serves as both the
 * notification id and the pending-intent request code, and it is bumped after each notification,
 * so successive notifications appear separately instead of replacing one another.
 */
package pk.brarira.firebasepushnotification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONException
import org.json.JSONObject
import pk.brarira.R
import pk.brarira.webview.ui.WebViewActivity

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    private val sharedPrefFile = "Rozgarpreference"
    /**
     * Assigned at the start of onMessageReceived; generateNotification reads it, so it must only
     * be called after that assignment.
     */
    private lateinit var sharedPreferences: SharedPreferences
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        sharedPreferences = getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE)
        val token = sharedPreferences.getString("userToken", "")
        var notificationCount = sharedPreferences.getInt("notification_count", 0)
        // Moves the counter off zero the first time, so ids start at 1; a stored value of 1 or
        // more is left alone.
        if (notificationCount <= 0) {
            sharedPreferences.edit().putInt("notification_count", 1).apply()
        }
        super.onMessageReceived(remoteMessage)
        Log.i("onMsg", "mesf")
        val title = remoteMessage.notification?.title ?: ""
        val messageData = remoteMessage.toString()
        Log.d("push", "onMessageReceived: ${remoteMessage.notification?.title.toString()}")
        Log.d("push", "onMessageReceived: ${remoteMessage.notification?.body.toString()}")
        Log.d("push", "onMessageReceived: ${remoteMessage.data.toString()}")

        var notificationID = ""
        var body = ""
        // Data values arrive as a string map. A missing notification_id leaves the id empty, and a
        // missing message leaves the notification with no text.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d("Push", "Notification Data : $remoteMessage.data.toString() ")
            val json = JSONObject(remoteMessage.data)
            try {
                notificationID =
                    if (json.has("notification_id")) json.getString("notification_id") else ""
                if (json.has("message"))
                    body = json.getString("message")

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // Without a stored user token, whether missing or empty, the message is dropped and no
        // notification is shown.
        if (token != "") {
            generateNotification(notificationID, title, body)
        }
    }


    private fun generateNotification(notificationID: String, title: String, messageData: String) {
        var pendingIntent: PendingIntent? = null
        var intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("notification_id", notificationID)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Each notification's own id as request code keeps its notification_id from being
        // overwritten by a later one.
        pendingIntent = PendingIntent.getActivity(this, sharedPreferences.getInt("notification_count", 0), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val channelId = "Default"
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setWhen(System.currentTimeMillis())
                .setContentText(messageData)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
        val notificationManager: NotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    "Default channel",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }

        // Reads the same counter used as the request code above, so the notification id and the
        // intent request code match. For example, a count of 3 notifies as id 3 and stores 4 for
        // the next message.
        var notificationCount = sharedPreferences.getInt("notification_count", 0)
        notificationManager.notify(notificationCount, builder.build())
        notificationCount++
        sharedPreferences.edit().putInt("notification_count", notificationCount).apply()
    }
}
