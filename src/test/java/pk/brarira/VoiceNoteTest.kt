/*
 * Tests cover the app's voice notes under Robolectric. A faked microphone feeds recordings made in
 * the job-post and news-feed sheets, and the page gets those recordings back as base64 WAV. Other
 * tests check the sheet's timer text and the recording screen's cycle of record, play, pause,
 * delete and save. Before each test the microphone source is set, and after each test the default
 * time zone this instance captured is restored.
 */
package pk.brarira

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.view.View
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import pk.brarira.audio.ui.AudioFragment
import pk.brarira.audio.ui.AudioRecordingActivity
import pk.brarira.jobpost.ui.RecordEmployerAudioFragment
import pk.brarira.webview.ui.WebViewActivity
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.TimeZone

class VoiceNoteTest : AppTest() {
    /**
     * Granted before any screen that asks for these permissions.
     */
    private val audio = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Before
    fun microphone() {
        // The device's microphone: 8 kHz of samples, in real time.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Sleeping size/8 ms makes reads take real time at 8 samples per millisecond: 2048
            // samples take 256 ms. The samples form a sawtooth from 0 to 6300 that fits in a
            // Short, and every read is filled in full.
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(size / 8L)
                for (i in 0 until size) data[offset + i] = (i % 64 * 100).toShort()
                return size
            }
        })
    }

    /** Records for a moment in the sheet, stops, and waits until the recorder has written. */
    private fun RecordEmployerAudioFragment.recordAMoment(): ByteArray {
        // The first click starts recording and the second, about 400 ms later, stops it.
        binding.rlAudioLayout.performClick()
        Thread.sleep(400)
        binding.rlAudioLayout.performClick()
        idle()
        assertEquals(View.VISIBLE, binding.btnOk.visibility)
        // As on a device, a released player throws.
        shadowOf(mMediaPlayer).invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE
        // Polls up to 100 times at 50 ms until the file is longer than its 44-byte header, then
        // returns its bytes.
        repeat(100) { if (recordFile.length() > 44) return recordFile.readBytes(); Thread.sleep(50) }
        throw AssertionError("nothing was recorded")
    }

    /**
     * Waits for the call, takes the base64 text after the data prefix up to the next single quote,
     * and decodes it.
     */
    private fun WebViewActivity.base64Of(call: String) =
        Base64.decode(Regex("data:audio/mp3;base64,([^']*)").find(waitFor(call))!!.groupValues[1], Base64.DEFAULT)

    /**
     * Four bytes, least significant first. For example, 1000 becomes e8 03 00 00, the form the WAV
     * size fields use.
     */
    private fun Int.littleEndian() = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this).array()

    @Test
    fun jobPostVoiceNoteAsksForTheMicThenRecordsAWav() {
        val activity = launch().get()
        activity.page("inapp://getPostJobAudio")
        // The page call asks for permission with request code 114. Granting and answering, then
        // idling, shows the sheet under its tag.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(114, request.requestCode)
        grant(*audio)
        activity.answerPermissions(PackageManager.PERMISSION_GRANTED)
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("RecordEmployerAudioFrag") as RecordEmployerAudioFragment
        sheet.recordAMoment()
        // Kept so the test can check that recording a second take ends the first take's player.
        val firstTake = sheet.mMediaPlayer
        val wav = sheet.recordAMoment()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstTake).state)
        sheet.binding.btnOk.performClick()
        // Three seconds after OK, the current player has ended too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sheet.mMediaPlayer).state)
        // and no position polling is left
        assertTrue(shadowOf(Looper.getMainLooper()).nextScheduledTaskTime.toMillis() > SystemClock.uptimeMillis() + 1000)

        val sent = activity.base64Of("javascript:window.PostJob.setPostJobAudio(")
        // The page must get exactly the bytes the recorder wrote.
        assertArrayEquals(wav, sent)
        assertEquals("RIFF", String(sent, 0, 4))
        assertEquals("WAVE", String(sent, 8, 4))
        assertEquals("data", String(sent, 36, 4))
        // The size fields must agree with the file length. A 6188-byte file has 6180 at offset 4
        // and 6144 at offset 40.
        assertArrayEquals((sent.size - 8).littleEndian(), sent.copyOfRange(4, 8))
        assertArrayEquals((sent.size - 44).littleEndian(), sent.copyOfRange(40, 44))
        // The data must be whole 2048-byte blocks, for example 6144 = 3 × 2048.
        assertTrue((sent.size - 44) % 2048 == 0)
    }

    @Test
    fun newsFeedVoiceNoteSendsTheRecordingAndTheText() {
        // Granting before launch means the page call opens the sheet without a permission request.
        grant(*audio)
        val activity = launch().get()
        // The flag after the comma shows the message field when true and hides it (GONE) when
        // false.
        activity.page("inapp://getAppAudio,true")
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("RecordAudioFragment") as RecordEmployerAudioFragment
        val message = sheet.binding.root.findViewById<EditText>(R.id.etMessage)
        assertEquals(View.VISIBLE, message.visibility)
        val wav = sheet.recordAMoment()
        message.setText("Need a driver, it's urgent")
        sheet.binding.btnOk.performClick()

        assertArrayEquals(wav, activity.base64Of("javascript:window.NewsFeedClass.setAppAudio("))
        // The apostrophe reaches the page escaped as \' inside the single-quoted JavaScript
        // string.
        assertEquals("javascript:window.NewsFeedClass.setAppText('Need a driver, it\\'s urgent')", activity.loaded.last())
        assertFalse(activity.loaded.any { it.contains("setPostJobAudio") })

        activity.page("inapp://getAppAudio,false")
        idle()
        val plain = activity.supportFragmentManager.findFragmentByTag("RecordAudioFragment") as RecordEmployerAudioFragment
        assertEquals(View.GONE, plain.binding.root.findViewById<EditText>(R.id.etMessage).visibility)
        // Closed while recording: the take ends with the sheet.
        plain.binding.rlAudioLayout.performClick()
        plain.binding.ivCloseDialog.performClick()
        // Thirty-one seconds of looper time let any scheduled work run out after the sheet is
        // closed mid-recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertFalse(plain.isAdded)
    }

    @Test
    fun sheetTimerTextCountsMinutesAndHours() {
        val sheet = RecordEmployerAudioFragment()
        // Input is milliseconds. 999 is under a second and gives 00:00, 65000 is 1 minute 5
        // seconds, and 3723000 is 1 hour 2 minutes 3 seconds. Hours appear only when nonzero.
        assertEquals("00:00", sheet.timerConversion(999.0))
        assertEquals("01:05", sheet.timerConversion(65000.0))
        assertEquals("01:02:03", sheet.timerConversion(3723000.0))
    }

    /**
     * JUnit builds a new instance per test, so each test restores the zone it started with.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun recordingScreenRecordsPlaysDeletesAndSaves() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        grant(*audio)
        val controller = Robolectric.buildActivity(AudioRecordingActivity::class.java).setup()
        val screen = controller.get()
        val view = { id: Int -> screen.findViewById<View>(id) }
        // The screen records into this file, and the test reads and checks it.
        val recording = File(screen.getExternalFilesDir(null), "AudioRecording.mp3")

        // After 1.5 s of recording the fragment has replaced the tap view, and save stays
        // disabled.
        view(R.id.ivTapToRecord).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val fragment = screen.supportFragmentManager.fragments.single() as AudioFragment
        val binding = androidx.databinding.DataBindingUtil.getBinding<pk.brarira.databinding.FragmentAudioBinding>(fragment.requireView())!!
        assertEquals(View.GONE, binding.clTapToRecordView.visibility)
        assertEquals("00:09", binding.imgVoiceRecordingCircleIcon.text.toString())
        assertFalse(binding.btnSave.isEnabled)

        recording.writeBytes(byteArrayOf(1, 2, 3, 4)) // what the device's recorder wrote
        // The same button stops, then plays, then pauses. After 400 ms of playing and a pause,
        // playing again resumes at position 400 or later.
        binding.ivStartStopMedia.performClick() // stop
        idle()
        assertTrue(binding.btnSave.isEnabled)
        binding.ivStartStopMedia.performClick() // play
        idle()
        assertEquals(View.VISIBLE, binding.clSeekBarContainer.visibility)
        assertEquals(true, binding.vm!!.isPlayingLastMedia.value)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        binding.ivStartStopMedia.performClick() // pause
        assertEquals(false, binding.vm!!.isPlayingLastMedia.value)
        idle()
        binding.ivStartStopMedia.performClick() // play on from where it paused
        idle()
        assertTrue(fragment.mediaPlayer!!.currentPosition >= 400)
        // Leaving and returning to the screen while it plays must leave playback running.
        controller.pause() // the screen is left while playing and shown again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        controller.resume()
        assertTrue(fragment.mediaPlayer!!.isPlaying)
        binding.ivStartStopMedia.performClick() // pause

        // Delete brings back the tap view and clears the timer text.
        binding.ivDeleteRecording.performClick()
        idle()
        assertEquals(View.VISIBLE, binding.clTapToRecordView.visibility)
        assertEquals("", binding.imgVoiceRecordingCircleIcon.text.toString())

        // A take deleted while it records ends there.
        view(R.id.ivTapToRecord).performClick()
        // Deleting mid-recording ends the take. Twelve seconds later the timer text is still empty
        // and no player exists.
        binding.ivDeleteRecording.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        assertEquals("", binding.imgVoiceRecordingCircleIcon.text.toString())
        assertEquals(null, fragment.mediaPlayer)

        // Save returns RESULT_OK with the four bytes written earlier, base64-encoded under
        // "audio", deletes the file and finishes the screen.
        binding.btnSave.performClick()
        val result = shadowOf(screen)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("AQIDBA==", result.resultIntent.getStringExtra("audio"))
        assertFalse(recording.exists())
        assertTrue(screen.isFinishing)
    }
}
