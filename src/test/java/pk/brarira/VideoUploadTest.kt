/*
 * Tests run the app's video path end to end under Robolectric. A page call opens VideoActivity,
 * and the recording handed back is compressed and then uploaded by WorkManager to a SiteServer on
 * the loopback address. An upload the site refuses is kept in preferences, and
 * PendingUploadVideoWorker sends it on a later run. startSite records the port and sets the base
 * URL property, and each test that starts a site does so before launch(). finished and pendingRun
 * poll WorkManager until the work under test ends.
 */
package pk.brarira

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.otaliastudios.cameraview.CameraView
import jobsite.SiteServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import pk.brarira.apicall.RetrofitManager
import pk.brarira.camera.ui.VideoActivity
import pk.brarira.webview.ui.WebViewActivity
import pk.brarira.worker.PendingUploadVideoWorker
import java.io.File
import java.nio.file.Files

class VideoUploadTest : AppTest() {
    companion object {
        /**
         * Companion state outlives single tests, so every SiteServer started in this class stores
         * its videos in this one folder.
         */
        private val videos = Files.createTempDirectory("site-videos")
        /**
         * Starting at 0 lets the system choose a free port. After the first start it holds that
         * port, so later starts bind the same one and the base URL the app already has still
         * reaches them.
         */
        private var port = 0

        /** The site's stand-in on this machine, which the app reaches through its base URL setting. */
        fun startSite(): SiteServer = SiteServer(port, videos).also {
            port = it.baseUrl().substringAfterLast(':').trimEnd('/').toInt()
            System.setProperty(RetrofitManager.BASE_URL_PROPERTY, it.baseUrl())
        }
    }

    /**
     * A getter, so the WorkManager instance is looked up on each use.
     */
    private val work get() = WorkManager.getInstance(app)

    @Before
    fun validatedNetwork() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The active network is given the internet and validated capabilities, so code that checks
        // connectivity sees a working connection.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /**
     * Runs idle() and then returns the first finished work under the tag, if there is one. The
     * limit is 300 tries with 50 ms sleeps, about 15 seconds, and a failure lists the current work
     * infos.
     */
    private fun finished(tag: String): WorkInfo {
        repeat(300) {
            idle()
            work.getWorkInfosByTag(tag).get().firstOrNull { it.state.isFinished }?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("$tag did not finish: " + work.getWorkInfosByTag(tag).get())
    }

    /**
     * The content is the counting byte pattern 0, 1, 2 and so on, with toByte wrapping it, so only
     * the size matters. The site later checks that this size arrives unchanged.
     */
    private fun recorded(name: String, bytes: Int) =
        File(app.getExternalFilesDir("Brarira"), name).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes) { it.toByte() }) }

    /** What VideoFragment hands back for a new recording. */
    private fun recording(video: File) = Intent().putExtra("key_video_path", video.path)
        .putExtra("key_video_dest_path", app.getExternalFilesDir("Brarira/temp")!!.apply { mkdirs() }.path)
        .putExtra("key_cnic", "35202-1234567-1")

    /**
     * A page call whose argument after the comma is the cnic must start VideoActivity with request
     * code 1192 and that cnic. The intent is returned so the test can build the screen from it and
     * answer the request.
     */
    private fun WebViewActivity.getVideo(): Intent {
        page("inapp://getVideo,35202-1234567-1")
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(1192, request.requestCode)
        assertEquals(VideoActivity::class.java.name, request.intent.component!!.className)
        assertEquals("35202-1234567-1", request.intent.getStringExtra("cnic"))
        return request.intent
    }

    @Test
    fun recordedVideoIsCompressedThenUploadedToTheSite() {
        val site = startSite()
        try {
            // Set before launch. The refused-upload test shows this value copied to
            // key_user_token.
            prefs.edit().putString("userToken", "token-9").apply()
            val web = launch().get()
            val request = web.getVideo()
            val screen = Robolectric.buildActivity(VideoActivity::class.java, request).setup().get()
            // Without a videoPath extra, the confirm button starts invisible.
            assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.btnConfirm).visibility)

            // The page is told videoUploaded as soon as the result arrives, before any work runs.
            // The compression work finishes first, then the upload, then reloadProfile.
            shadowOf(web).receiveResult(request, Activity.RESULT_OK, recording(recorded("clip.mp4", 4096)))
            assertEquals("javascript:window.VIDEOCLASS.videoUploaded()", web.loaded.last())
            assertEquals(WorkInfo.State.SUCCEEDED, finished("tagCompressVideo").state)
            assertEquals(WorkInfo.State.SUCCEEDED, finished("tagUploadVideo").state)
            web.waitFor("javascript:window.Dashboard.reloadProfile()")
            // Exactly one VIDEO_ file must be stored, and its 4096 bytes match the recorded size.
            val stored = videos.toFile().listFiles()!!.single { it.name.startsWith("VIDEO_") }
            assertEquals(4096L, stored.length())
            val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            assertEquals("Video Uploaded", shadowOf(notifications.allNotifications.single()).contentText)
            // A successful upload leaves no compressed path pending.
            assertFalse(prefs.contains("key_compressed_path"))
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            site.stop()
        }
    }

    @Test
    fun givenVideoIsConfirmedAsItIs() {
        val web = launch().get()
        val request = web.getVideo().putExtra("videoPath", "file:///sdcard/clip.mp4")
        val screen = Robolectric.buildActivity(VideoActivity::class.java, request).setup().get()
        // With a given videoPath, confirm returns RESULT_OK with no extras. The page still gets
        // videoUploaded, but no compression work is enqueued.
        screen.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(shadowOf(screen).resultIntent.extras?.isEmpty ?: true)
        shadowOf(web).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        assertEquals("javascript:window.VIDEOCLASS.videoUploaded()", web.loaded.last())
        assertTrue(work.getWorkInfosByTag("tagCompressVideo").get().isEmpty())

        // Retaken: the new recording goes back as a new recording does.
        val retaken = Robolectric.buildActivity(VideoActivity::class.java, request).setup().get()
        // After retake, the camera produces a new file and confirm returns its path under
        // key_video_path.
        retaken.findViewById<View>(R.id.btnRetake).performClick()
        retaken.findViewById<CameraView>(R.id.camera).takes(video = recorded("retake.mp4", 10))
        retaken.findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(shadowOf(retaken).resultIntent.getStringExtra("key_video_path")!!.endsWith("retake.mp4"))
    }

    /**
     * Each call enqueues a fresh one-time run and polls it by id, so the result belongs to this
     * run alone. result.get() waits until the enqueue completes.
     */
    private fun pendingRun(): WorkInfo {
        val request = OneTimeWorkRequest.from(PendingUploadVideoWorker::class.java)
        work.enqueue(request).result.get()
        repeat(300) {
            idle()
            work.getWorkInfoById(request.id).get().takeIf { it.state.isFinished }?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("the pending upload did not finish")
    }

    @Test
    fun refusedUploadIsKeptAndSentLaterByThePendingWorker() {
        // Starting and stopping sets the base URL and fixes the port while nothing listens there.
        startSite().stop() // the site is down
        prefs.edit().putString("userToken", "token-9").apply()
        val web = launch().get()
        // Calls the upload path directly, without VideoActivity.
        web.compressAndUploadVideo(recorded("late.mp4", 2048).path, app.cacheDir.path, "35202-7654321-1")
        assertEquals(WorkInfo.State.FAILED, finished("tagUploadVideo").state)
        // After the refusal, the compressed path, the token copied from userToken and the cnic
        // stay in preferences.
        val kept = prefs.getString("key_compressed_path", "")!!
        assertTrue(File(kept).exists())
        assertEquals("token-9", prefs.getString("key_user_token", ""))
        assertEquals("35202-7654321-1", prefs.getString("key_cnic", ""))
        // While the site is down, a pending run fails and keeps the same path.
        assertEquals(WorkInfo.State.FAILED, pendingRun().state)
        assertEquals(kept, prefs.getString("key_compressed_path", ""))

        // The new server binds the same port, so the base URL set earlier reaches it.
        val site = startSite()
        try {
            assertEquals(WorkInfo.State.SUCCEEDED, pendingRun().state)
            // The site stores the file under the kept file's name, and the pending keys are
            // removed.
            assertTrue(File(site.folder().toFile(), File(kept).name).exists())
            assertFalse(prefs.contains("key_compressed_path"))
            assertFalse(prefs.contains("key_cnic"))
        } finally {
            site.stop()
        }
    }

    @Test
    fun siteThatAnswersAnotherCodeRefusesTheUpload() {
        val site = startSite()
        try {
            // A zero-byte video makes the site answer code 12 even though it is up, so the upload
            // fails. The path stays pending.
            launch().get().compressAndUploadVideo(recorded("empty.mp4", 0).path, app.cacheDir.path, "1")
            assertEquals(WorkInfo.State.FAILED, finished("tagUploadVideo").state)
            assertTrue(prefs.getString("key_compressed_path", "")!!.endsWith(".mp4"))
            // nothing pending: the periodic run has nothing to send
            prefs.edit().clear().commit()
            assertEquals(WorkInfo.State.SUCCEEDED, pendingRun().state)
        } finally {
            site.stop()
        }
    }
}
