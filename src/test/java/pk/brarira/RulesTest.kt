/*
 * Checks small helpers one rule at a time. The rules cover the readable size text and the
 * whole-megabyte count behind the size limit, how picked URIs map to file paths, and when
 * notifications count as enabled. They also cover when the connection LiveData posts a value.
 * Gallery provides content URIs for the tests that need the media store, and sized makes files of
 * an exact length.
 */
package pk.brarira

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import androidx.core.app.NotificationManagerCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import pk.brarira.common.CommonFunctions
import pk.brarira.custom.ConnectionLiveData
import pk.brarira.custom.ConnectionModel
import pk.brarira.utils.areNotificationsEnabled
import pk.brarira.utils.getFileSizeInMB
import java.io.File
import java.io.RandomAccessFile
import java.util.Locale

class RulesTest : AppTest() {

    @Test
    fun sizeTextIsSplitAtTheSpaceAndReadWithAPoint() {
        val locale = Locale.getDefault()
        // German writes decimals with a comma. The test still expects a point, so the number in
        // front of the unit parses as a Double.
        Locale.setDefault(Locale.GERMANY)
        try {
            // Zero gives a bare "0" with no unit. 4928307 bytes is about 4.70 MiB and reads 4.7
            // MB, while exactly 5 MiB drops the decimal.
            assertEquals("0", CommonFunctions.readableFileSize(0))
            assertEquals("1023 B", CommonFunctions.readableFileSize(1023))
            assertEquals("820 KB", CommonFunctions.readableFileSize(820 * 1024))
            assertEquals("4.7 MB", CommonFunctions.readableFileSize(4928307))
            assertEquals("5 MB", CommonFunctions.readableFileSize(5 * 1024 * 1024))
            // the 5 MB limit reads the number before the unit
            assertTrue(CommonFunctions.readableFileSize(5 * 1024 * 1024 - 60000).split(" ")[0].toDouble() < 5)
        } finally {
            // Restores the default locale so that later tests don't run under German.
            Locale.setDefault(locale)
        }
    }

    /**
     * Sets the file's length directly, without writing any content, so the size is exact.
     */
    private fun sized(name: String, bytes: Long) =
        File(app.cacheDir, name).also { RandomAccessFile(it, "rw").use { f -> f.setLength(bytes) } }

    @Test
    fun fileSizeInMbTruncatesWholeMegabytesOfFileAndContentUris() {
        Gallery.install()
        // 1,572,863 bytes is one byte under 1.5 MiB and gives 1. 1,048,575 bytes is one byte under
        // 1 MiB and gives 0. The count therefore rounds down.
        assertEquals(1, getFileSizeInMB(Uri.fromFile(sized("a.mp4", 1_572_863)), app))
        assertEquals(0, getFileSizeInMB(Uri.fromFile(sized("b.mp4", 1_048_575)), app))
        // A Gallery content URI is measured the same way; here it points to exactly 30 MiB.
        assertEquals(30, getFileSizeInMB(Gallery.add(sized("c.mp4", 30L * 1024 * 1024)), app))
    }

    @Test
    fun pickedUrisResolveToTheirFiles() {
        Gallery.install()
        val picture = Gallery.picture(app.cacheDir, "picked.jpg")
        // A gallery content URI resolves to its file's path, a file URI to its path, and an https
        // URI to null. CommonFunctions.getPath must give the same path as PathUtil.
        assertEquals(File(app.cacheDir, "picked.jpg").path, PathUtil.getPath(app, picture))
        assertEquals("/sdcard/DCIM/x.jpg", PathUtil.getPath(app, Uri.parse("file:///sdcard/DCIM/x.jpg")))
        assertNull(PathUtil.getPath(app, Uri.parse("https://www.jobsite.example/x.jpg")))
        assertEquals(File(app.cacheDir, "picked.jpg").path, CommonFunctions.getPath(app, picture))
    }

    @Test
    fun notificationsCountAsEnabledOnlyWithNoBlockedChannel() {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val compat = NotificationManagerCompat.from(app)
        manager.createNotificationChannel(NotificationChannel("Default", "Default", NotificationManager.IMPORTANCE_DEFAULT))
        // One channel at default importance counts as enabled. Adding a channel at IMPORTANCE_NONE
        // makes it false. After that channel is deleted, turning notifications off for the whole
        // app also makes it false.
        assertTrue(areNotificationsEnabled(compat))
        manager.createNotificationChannel(NotificationChannel("muted", "Muted", NotificationManager.IMPORTANCE_NONE))
        assertFalse(areNotificationsEnabled(compat))
        manager.deleteNotificationChannel("muted")
        shadowOf(manager).setNotificationsEnabled(false)
        assertFalse(areNotificationsEnabled(compat))
    }

    @Test
    fun connectionPostsOnlyWhenItsStateFlips() {
        val posted = mutableListOf<ConnectionModel?>()
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        // Every value posted to the observer is recorded, nulls included.
        ConnectionLiveData(app).observe(activity) { posted += it }
        fun network(type: Int, connected: Boolean) = app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION)
            .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected)))
        network(ConnectivityManager.TYPE_WIFI, true)
        idle()
        network(ConnectivityManager.TYPE_MOBILE, true)
        idle()
        network(ConnectivityManager.TYPE_MOBILE, false)
        idle()
        // A Wi-Fi connect posts (1, true). The mobile connect that follows leaves the state
        // connected and posts nothing. The mobile disconnect posts (0, false), since TYPE_WIFI is
        // 1 and TYPE_MOBILE is 0.
        assertEquals(listOf(1 to true, 0 to false), posted.map { it!!.type to it.isConnected })
    }
}
