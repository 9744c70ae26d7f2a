/*
 * Opens the capture screens and two small UI helpers and checks what they show. CameraActivity
 * picks its mode from the type extra, and types 1 to 3 are told apart by their headings.
 * PreparingDialog and FileSizeToastRunnable are shown over a launched WebView activity.
 */
package pk.brarira

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import pk.brarira.audio.ui.AudioRecordingActivity
import pk.brarira.camera.ui.CameraActivity
import pk.brarira.camera.ui.VideoActivity

class ScreensTest : AppTest() {
    @Test
    fun cameraVideoAndRecordingScreensOpen() {
        // Both permissions are granted before any screen is built, because all three capture
        // screens are opened in this test.
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val headings = (1..3).map { type ->
            val intent = Intent(app, CameraActivity::class.java).putExtra("type", type).putExtra("imagePath", "")
            Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
                .findViewById<TextView>(R.id.tvHeading).text.toString()
        }
        assertEquals(listOf("Profile picture", "Front side of ID card", "Back side of ID card"), headings)
        val video = Robolectric.buildActivity(VideoActivity::class.java,
            Intent().putExtra("cnic", "1").putExtra("videoPath", "")).setup().get()
        assertEquals("Record a 30 second video about yourself", video.findViewById<TextView>(R.id.tvHeading).text.toString())
        val recorder = Robolectric.buildActivity(AudioRecordingActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, recorder.findViewById<View>(R.id.ivTapToRecord).visibility)
    }

    @Test
    fun preparingDialogAndSizeToastShow() {
        val web = launch().get()
        val dialog = PreparingDialog()
        dialog.show(web)
        assertTrue(dialog.dialog!!.isShowing)
        // After hide the dialog object still exists but is no longer showing.
        dialog.hide(web)
        assertFalse(dialog.dialog!!.isShowing)

        // The toast uses a custom view, so its text is read from the view's tvError field.
        web.runOnUiThread(FileSizeToastRunnable(web))
        assertEquals("File size is larger than the limit",
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvError).text)
    }
}
