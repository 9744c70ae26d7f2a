package pk.brarira

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.otaliastudios.cameraview.CameraView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pk.brarira.camera.ui.CameraActivity
import pk.brarira.camera.ui.CameraActivity1
import pk.brarira.main.ui.PermissionFragment
import pk.brarira.upload.ui.UploadDialogFragment
import pk.brarira.webview.ui.WebViewActivity

class CameraTest : AppTest() {
    @Before
    fun galleryAndCamera() {
        // All four permissions are granted up front so that no permission request interrupts the
        // flows.
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Gallery.install()
        // The device's gallery app, which answers ACTION_PICK.
        val gallery = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "Pick" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_PICK).setType("image/*"), gallery)
    }

    /** The page asks for a picture; the camera screen it opens is started. */
    private fun WebViewActivity.cameraFor(command: String): Pair<Intent, CameraActivity> {
        page(command)
        val request = shadowOf(this).nextStartedActivityForResult
        // The camera screen must be started for a result under request code 1122.
        assertEquals(1122, request.requestCode)
        return request.intent to Robolectric.buildActivity(CameraActivity::class.java, request.intent).setup().get()
    }

    /**
     * Hands the camera screen's own result code and intent to the web activity as the answer to
     * request.
     */
    private fun WebViewActivity.answer(request: Intent, screen: Activity) =
        shadowOf(this).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

    @Test
    fun cardSidePickedFromTheGalleryReachesThePageAsJpeg() {
        val web = launch().get()
        val (request, camera) = web.cameraFor("inapp://getNICFront")
        // A getNICFront command opens the screen with type 2.
        assertEquals(2, request.getIntExtra("type", 0))
        camera.findViewById<View>(R.id.btnGallery).performClick()
        val pick = shadowOf(camera).nextStartedActivityForResult
        val picked = Gallery.picture(camera.cacheDir, "front.jpg")
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.ivPictureDisplay).visibility)
        camera.findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(camera.isFinishing)

        web.answer(request, camera)
        // The picture reaches the page from another thread, so the test polls the loaded URLs
        // instead of reading them at once.
        val sent = web.waitFor("javascript:window.ApplicationClass.setAppImage(")
        // A JPEG data URL of at least 20 base64 characters, with the command name as the second
        // argument.
        assertTrue(sent.matches(Regex("javascript:window.ApplicationClass.setAppImage\\('data:image/jpeg;base64,[A-Za-z0-9+/=]{20,}','getNICFront'\\)")))
        // hLoader is sent just before setAppImage.
        assertEquals("javascript:window.ApplicationClass.hLoader()", web.loaded[web.loaded.size - 2])
    }

    @Test
    fun givenPictureIsReviewedAndConfirmedAsItsPath() {
        val web = launch().get()
        // Commas split the command into its name, an existing picture path and an error text; the
        // text shows in a toast and the gallery button is hidden.
        val (request, camera) = web.cameraFor("inapp://getUserPicture,/sdcard/DCIM/me.jpg,Face not clear")
        assertEquals("Face not clear", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvError).text)
        assertEquals(View.GONE, camera.findViewById<View>(R.id.btnGallery).visibility)
        camera.findViewById<View>(R.id.btnConfirm).performClick()
        web.answer(request, camera)
        // Confirming a given picture returns its path unchanged rather than a data URL.
        assertEquals("javascript:window.ApplicationClass.setAppImage('/sdcard/DCIM/me.jpg','getUserPicture')", web.loaded.last())

        val (back, cancelled) = web.cameraFor("inapp://getBack")
        // Finishing without a result comes back as cancelled, which the page hears as goBack.
        cancelled.finish()
        web.answer(back, cancelled)
        assertEquals("javascript:window.ApplicationClass.goBack()", web.loaded.last())
    }

    @Test
    fun eachCaptureIsWrittenOnceAndACancelledRequestChangesNothing() {
        val screen = Robolectric.buildActivity(CameraActivity::class.java,
            Intent().putExtra("type", 2).putExtra("imagePath", "")).setup().get()
        val camera = screen.findViewById<CameraView>(R.id.camera)
        val taken = screen.getExternalFilesDir("Brarira")!!
        val jpeg = Gallery.picture(screen.cacheDir, "shot.jpg").let { screen.contentResolver.openInputStream(it)!!.use { s -> s.readBytes() } }
        // Delivers one JPEG take, polls up to 100 times at 20 ms until the folder holds files
        // entries, then waits 200 ms and idles again so that a duplicate write would show in the
        // exact count.
        fun capture(files: Int) {
            camera.takes(picture = jpeg)
            for (i in 0 until 100) { idle(); if (taken.list()!!.size >= files) break; Thread.sleep(20) }
            Thread.sleep(200)
            idle()
            assertEquals(files, taken.list()!!.size)
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnConfirm).visibility)
        }
        capture(1)
        screen.findViewById<View>(R.id.btnCancel).performClick()
        val listeners = CameraView::class.java.getDeclaredField("mListeners").apply { isAccessible = true }
        // Cancel leaves exactly one CameraView listener, and the next take then adds a single
        // second file.
        assertEquals(1, (listeners.get(camera) as List<*>).size)
        capture(2)

        // 117 is CommonFunctions.REQUEST_GALLERY; an answer with no permissions in it must not
        // bring up the permission screen.
        screen.onRequestPermissionsResult(117, arrayOf(), IntArray(0))
        assertTrue(screen.supportFragmentManager.fragments.filterIsInstance<PermissionFragment>().isEmpty())
    }

    @Test
    fun cameraScreenFragmentTakesTheSheetsGalleryChoice() {
        val screen = Robolectric.buildActivity(CameraActivity1::class.java,
            Intent().putExtra("type", 3).putExtra("imagePath", "")).setup().get()
        screen.findViewById<ImageView>(R.id.btnPlay).performClick()
        idle()
        val sheet = screen.supportFragmentManager.fragments.filterIsInstance<UploadDialogFragment>().single()
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.list)
        // The list has no view holders until a layout pass, which the test runs by hand; the item
        // at position 1 leads to ACTION_PICK.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 400)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.container).performClick()
        idle()

        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(Gallery.picture(screen.cacheDir, "back.jpg")))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ivPictureDisplay).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnTick).visibility)
        screen.findViewById<View>(R.id.btnTick).performClick()
        // The tick returns RESULT_OK with the picked picture's URI as data.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(shadowOf(screen).resultIntent.data!!.path!!.endsWith("back.jpg"))
    }
}
