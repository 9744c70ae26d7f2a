package pk.brarira

import android.Manifest
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import pk.brarira.audio.ui.AudioRecordingActivity
import pk.brarira.camera.ui.CameraActivity
import pk.brarira.camera.ui.CameraActivity1
import pk.brarira.camera.ui.VideoActivity

class ScreensTest : AppTest() {
    @Test
    fun cameraScreensOpen() {
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        for (type in 1..3) {
            val intent = Intent(app, CameraActivity::class.java).putExtra("type", type).putExtra("imagePath", "")
            Robolectric.buildActivity(CameraActivity::class.java, intent).setup()
        }
        Robolectric.buildActivity(CameraActivity1::class.java, Intent().putExtra("type", 2).putExtra("imagePath", "")).setup()
        Robolectric.buildActivity(VideoActivity::class.java, Intent().putExtra("cnic", "1").putExtra("videoPath", "")).setup()
        Robolectric.buildActivity(AudioRecordingActivity::class.java).setup()
        idle()
    }
}
