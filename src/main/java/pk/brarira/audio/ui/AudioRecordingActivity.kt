/*
 * Shows the audio screen. On creation it sets the activity layout and puts a new AudioFragment
 * into the root container. It also logs each resume.
 */
package pk.brarira.audio.ui

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import pk.brarira.R

class AudioRecordingActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_recording)
        val transaction = supportFragmentManager.beginTransaction()
        val audioFragment = AudioFragment.newInstance()
        // replace first removes any fragment already in rlRootContainer, so the container holds
        // only the new one.
        transaction.replace(R.id.rlRootContainer, audioFragment)
        transaction.commit()
    }

    override fun onResume() {
        Log.d("AudioRecordingActivity", "OnResumedCalled " + "")
        super.onResume()
    }
}
