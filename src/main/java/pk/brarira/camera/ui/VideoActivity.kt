/*
 * Shows VideoFragment in the camera layout and passes it the cnic and videoPath extras. Either
 * extra may be null.
 */
package pk.brarira.camera.ui

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import pk.brarira.R

class VideoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        val cnic = intent.getStringExtra("cnic")
        val videoPath = intent.getStringExtra("videoPath")
        val transaction = supportFragmentManager.beginTransaction()
        val videoFragment = VideoFragment.newInstance(cnic, videoPath)
        transaction.replace(R.id.rlRootContainer, videoFragment)
        transaction.commit()
    }

    /**
     * The body is empty and does not call super, so the back key never finishes this screen.
     */
    override fun onBackPressed() {
    }

    override fun onResume() {
        Log.d("CameraActivity", "OnResumedCalled " + "")
        super.onResume()
    }
}
