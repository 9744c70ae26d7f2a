/*
 * Checks how the WebView activity handles site links, a connection coming up, and pushed messages.
 * Links are sent both at launch and through newIntent while the activity runs. Pushes start the
 * real service classes with a messaging-event intent. One notification is followed from posting,
 * through the intent its tap carries, to the JavaScript call the page finally gets. The
 * device-token command is checked for a stable value and for the disabled answer.
 */
package pk.brarira

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGING_EVENT
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import pk.brarira.firebasepushnotification.FirebaseMessagingService
import pk.brarira.firebasepushnotification.MyFirebaseMessagingService
import pk.brarira.webview.ui.WebViewActivity

class LinksAndPushTest : AppTest() {
    /**
     * This is a getter, so each use wraps the current NotificationManager in its shadow and sees
     * every notification posted so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Every link uses the site's host, and the path, with any query, follows it unchanged.
     */
    private fun link(path: String) = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.jobsite.example/$path"))

    @Test
    fun siteLinkOpensTheDeepLinkPageAtStartAndWhenRunning() {
        val controller = launch(link("jobs/12?ref=sms"))
        // The expected URL shows how a query travels: jobs/12?ref=sms becomes
        // uri=jobs/12#|#ref=sms, with ? replaced by #|#. A path with no query, such as profile,
        // passes as it is.
        assertEquals("https://www.jobsite.example/deep-link?uri=jobs/12#|#ref=sms", controller.get().loaded.last())
        controller.newIntent(link("profile"))
        assertEquals("https://www.jobsite.example/deep-link?uri=profile", controller.get().loaded.last())

        // The connection comes up before the page has loaded: the same page loads again, and the
        // next start opens the user's own page.
        prefs.edit().putString("userToken", "token-1").apply()
        // A connected Wi-Fi network is announced through the system connectivity broadcast, and
        // only after a user token has been saved.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)))
        idle()
        assertEquals("https://www.jobsite.example/deep-link?uri=profile", controller.get().loaded.last())
        // A fresh launch with the saved token starts at the site's preview path plus worker.
        assertEquals("https://www.jobsite.example/widget/preview/worker", launch().get().loaded.first())
    }

    /**
     * Starts the given service class with a messaging event that carries a notification id and
     * message text. A null title leaves out the title extra, as in a data-only message.
     */
    private fun push(service: Class<out com.google.firebase.messaging.FirebaseMessagingService>, id: String = "77",
                     title: String? = "Jobs") {
        val message = Intent(ACTION_MESSAGING_EVENT).putExtra("notification_id", id).putExtra("message", "A new job near you")
        title?.let { message.putExtra("gcm.notification.title", it) }
        Robolectric.buildService(service, message).create().startCommand(0, 1)
    }

    @Test
    fun pushPostsANotificationOnlyForASavedUserAndItsTapReachesThePage() {
        push(FirebaseMessagingService::class.java)
        // With no userToken saved, the push posts nothing.
        assertEquals(0, notifications.allNotifications.size)

        prefs.edit().putString("userToken", "token-1").apply()
        push(MyFirebaseMessagingService::class.java)
        // Even with a user saved, MyFirebaseMessagingService posts nothing for this message; only
        // the FirebaseMessagingService class posts one.
        assertEquals(0, notifications.allNotifications.size)
        push(FirebaseMessagingService::class.java)
        val notification = notifications.allNotifications.single()
        assertEquals("Jobs", shadowOf(notification).contentTitle)
        assertEquals("A new job near you", shadowOf(notification).contentText)

        // The notification's pending intent is read back as its saved Intent and launched
        // directly, which opens the activity as a tap would.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(WebViewActivity::class.java.name, tap.component?.className)
        val activity = launch(tap).get()
        // Launching from the tap stores the id under notification_id. After the page sends
        // enableRefresh, the id is handed to the page, and the stored value becomes "" instead of
        // being removed.
        assertEquals("77", prefs.getString("notification_id", ""))
        activity.page("inapp://enableRefresh")
        assertEquals("javascript: window.Dashboard.setNotificationId('77')", activity.loaded.last())
        assertEquals("", prefs.getString("notification_id", null))
        assertTrue(activity.binding.swipetorefresh.isEnabled)

        // Two more arrive before either is tapped; a data-only message has no title.
        push(FirebaseMessagingService::class.java, "78")
        push(FirebaseMessagingService::class.java, "79", title = null)
        // The first notification is dropped, which leaves the two new ones. Each keeps its own id
        // in its tap intent, so a later push doesn't overwrite an earlier one.
        val (second, third) = notifications.allNotifications.drop(1)
        assertEquals("78", shadowOf(second.contentIntent).savedIntent.getStringExtra("notification_id"))
        assertEquals("79", shadowOf(third.contentIntent).savedIntent.getStringExtra("notification_id"))
        // With no title extra, the notification's title reads as the empty string.
        assertEquals("", shadowOf(third).contentTitle)
    }

    @Test
    fun getGcmHandsThePageTheDeviceTokenOrDisabled() {
        val activity = launch().get()
        activity.page("inapp://getGCM")
        val token = activity.waitFor("javascript:window.ApplicationClass.setGCM(")
        // The token must be 32 lowercase hex digits in quotes, and asking a second time must
        // return the same token.
        assertTrue(token.matches(Regex("javascript:window.ApplicationClass.setGCM\\('[0-9a-f]{32}'\\)")))
        activity.page("inapp://getGCM")
        assertEquals(token, activity.waitFor("javascript:window.ApplicationClass.setGCM("))

        // With notifications turned off, the same command answers 'disabled' in place of the
        // token.
        notifications.setNotificationsEnabled(false)
        activity.page("inapp://getGCM")
        assertEquals("javascript:window.ApplicationClass.setGCM('disabled')",
            activity.waitFor("javascript:window.ApplicationClass.setGCM('disabled"))
    }
}
