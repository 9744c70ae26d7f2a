/*
 * Robolectric tests of the web page's file input and of downloads. The file-input tests call the
 * WebChromeClient's onShowFileChooser with fixed Params, answer the system chooser that the
 * activity starts, and check what reaches the page's callback. The download tests fire the
 * WebView's download listener and follow the storage-permission path, including the permission
 * screen and the round trip through system settings.
 */
package pk.brarira

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.webkit.WebChromeClient
import android.widget.Button
import android.widget.TextView
import androidx.core.content.FileProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import pk.brarira.main.ui.PermissionFragment
import pk.brarira.webview.ui.WebViewActivity
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class ChooserAndDownloadTest : AppTest() {
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private class Params(private val type: String) : WebChromeClient.FileChooserParams() {
        // A multiple-selection request for one accept type, with capture off and no title or
        // filename hint.
        override fun getMode() = MODE_OPEN_MULTIPLE
        override fun getAcceptTypes() = arrayOf(type)
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent()
    }

    /** The page's file input: what its callback receives, once it has, and whether the dialog was up then. */
    private class Input(web: WebViewActivity) {
        var answered = false
        var uris: Array<Uri>? = null
        /**
         * Set when the answer arrives, from whether the activity's alert dialog was showing at
         * that moment.
         */
        var dialogShowing = false
        val callback = android.webkit.ValueCallback<Array<Uri>> {
            answered = true; uris = it; dialogShowing = web.alert.dialog?.isShowing == true
        }
    }

    private fun WebViewActivity.choose(type: String) = Input(this).also {
        // A true return means the activity keeps the callback and will answer it later.
        assertTrue(shadowOf(myWebView).webChromeClient.onShowFileChooser(myWebView, it.callback, Params(type)))
    }

    private fun Input.await(): Array<Uri>? {
        // Polls for about two seconds, 100 rounds of 20 ms, because the answer can arrive from
        // another thread.
        repeat(100) { idle(); if (answered) return uris; Thread.sleep(20) }
        throw AssertionError("the page's file input got no answer")
    }

    private fun WebViewActivity.chooserAnswers(result: Int, data: Intent?, camera: (Intent) -> Unit = {}) {
        val chooser = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        assertEquals(10001, chooser.requestCode)
        // Each initial intent, such as a camera capture, is handed to camera before the result is
        // delivered, so a camera can write its file first.
        chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.forEach { camera(it as Intent) }
        shadowOf(this).receiveResult(chooser.intent, result, data)
    }

    /** Each answer is a JPEG that the app compressed into its temp folder. */
    private fun WebViewActivity.assertCompressed(uris: Array<Uri>) = uris.forEach {
        val file = File(it.path!!)
        // The parent folder must be exactly the temp folder under the app's external files dir.
        assertEquals(getExternalFilesDir("Brarira/temp")!!.path, file.parent)
        // Only the first two bytes are compared, which tells the output's format but not that the
        // whole image decodes.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), file.readBytes().copyOf(2))
    }

    @Test
    fun fileInputGetsCompressedImagesAPhotoAVideoOrNothing() {
        Gallery.install()
        // A camera app: it writes a JPEG to the file that the capture intent names.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "Camera" } })
        // The device's Pictures folder lies in its external storage, unlike Robolectric's.
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        ShadowEnvironment.setExternalStorageDirectory(pictures.parentFile!!.toPath())
        // Creates the FileProvider under its authority so the content URI in the capture intent's
        // EXTRA_OUTPUT can be opened for writing.
        Robolectric.buildContentProvider(FileProvider::class.java)
            .create(app.packageManager.resolveContentProvider("pk.brarira.fileprovider", PackageManager.GET_META_DATA))
        val web = launch().get()
        val images = web.choose("image/*")
        val request = shadowOf(web).lastRequestedPermission
        // An image input first asks for camera and storage under REQUEST_CAMERA_AND_STORAGE_WEB
        // (119), before any chooser opens.
        assertEquals(119, request.requestCode)
        grant(Manifest.permission.CAMERA, *storage)
        web.answerPermissions(PackageManager.PERMISSION_GRANTED)
        val first = Gallery.picture(web.cacheDir, "a.jpg")
        val second = Gallery.picture(web.cacheDir, "b.jpg")
        // Two picks arrive as ClipData items rather than as data, and both must come back
        // compressed.
        web.chooserAnswers(Activity.RESULT_OK, Intent().apply {
            clipData = ClipData.newRawUri("", first).apply { addItem(ClipData.Item(second)) }
        })
        images.await()!!.let { assertEquals(2, it.size); web.assertCompressed(it) }

        val photo = web.choose("image/*")
        // A photo answer carries no data, so the app must read the file that the capture intent
        // named.
        web.chooserAnswers(Activity.RESULT_OK, null) { capture ->
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
            app.contentResolver.openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use {
                // A 64 by 48 RGB JPEG is written as the camera's output.
                ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it)
            }
        }
        photo.await()!!.let { assertEquals(1, it.size); web.assertCompressed(it) }

        val video = web.choose("video/*")
        val clip = Gallery.add(File(web.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(10)) })
        // A video reaches the page as its own URI, uncompressed.
        web.chooserAnswers(Activity.RESULT_OK, Intent().setData(clip))
        assertArrayEquals(arrayOf(clip), video.await())
        // A dialog is up while the video is handed over and is closed afterwards.
        assertTrue(video.dialogShowing)
        assertTrue(web.alert.dialog?.isShowing == false)

        val cancelled = web.choose("image/*")
        web.chooserAnswers(Activity.RESULT_CANCELED, null)
        // A cancelled chooser still answers the callback, with an empty array rather than null.
        assertEquals(0, cancelled.await()!!.size)
    }

    private fun download(web: WebViewActivity) = shadowOf(web.myWebView).downloadListener.onDownloadStart(
        "https://www.jobsite.example/files/cv.pdf", "agent", "attachment; filename=cv.pdf", "application/pdf", 100)

    private val downloads get() = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    @Test
    fun downloadWithStoragePermissionGoesToTheDownloadManager() {
        grant(*storage)
        val web = launch().get()
        download(web)
        // With storage granted, no permission is asked: one download request for the file's URL is
        // queued and a toast confirms it.
        assertEquals(1, downloads.requestCount)
        assertEquals(Uri.parse("https://www.jobsite.example/files/cv.pdf"), shadowOf(downloads.getRequest(0)).uri)
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedDownloadShowsThePermissionScreenWhoseRetryOpensSettings() {
        val web = launch().get()
        download(web)
        val request = shadowOf(web).lastRequestedPermission
        // Without storage, the download first asks under REQUEST_DOWNLOAD_FILE (113).
        assertEquals(113, request.requestCode)
        web.answerPermissions(PackageManager.PERMISSION_DENIED)
        idle()
        val screen = web.supportFragmentManager.fragments.filterIsInstance<PermissionFragment>().single().requireView()
        val texts = mutableListOf<String>()
        fun collect(view: android.view.View) {
            if (view is TextView) texts += view.text.toString()
            if (view is android.view.ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(screen)
        // A denial shows the permission screen with the download title and its explanation.
        assertTrue(texts.containsAll(listOf("Download a File",
            "To download a file, please allow the Jobsite app to use your storage.")))
        assertEquals("Go to Settings", screen.findViewById<Button>(R.id.bRetry).text)
        // After a denial, retry opens this app's details in system settings instead of asking
        // again.
        screen.findViewById<Button>(R.id.bRetry).performClick()
        val settings = shadowOf(web).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals(4000, settings.requestCode)

        // Permission is granted while settings is open; coming back, even as cancelled, must
        // resume the held download and close the permission screen.
        grant(*storage)
        shadowOf(web).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(1, downloads.requestCount)
        assertEquals(0, web.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun permissionScreenRetryAsksAgainAndBackLeavesIt() {
        val web = launch().get()
        web.supportFragmentManager.beginTransaction().addToBackStack(null).add(R.id.clContainer,
            PermissionFragment.newInstance("Allow the microphone", "Retry", "audioAndStorage", false, "Voice note")).commit()
        idle()
        val screen = web.supportFragmentManager.fragments.filterIsInstance<PermissionFragment>().single().requireView()
        screen.findViewById<Button>(R.id.bRetry).performClick()
        // Retry on this screen asks again, under REQUEST_AUDIO_AND_STORAGE (114).
        assertEquals(114, shadowOf(web).lastRequestedPermission.requestCode)
        screen.findViewById<android.view.View>(R.id.iv_back).performClick()
        idle()
        // The back arrow takes the screen off the back stack.
        assertEquals(0, web.supportFragmentManager.backStackEntryCount)
    }
}
