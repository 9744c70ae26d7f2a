/*
 * Hosts CameraFragment and passes it the intent extras, activity results and camera or gallery
 * choices. onCreate reads type (default 1) and a nullable imagePath, then puts the fragment in the
 * root container. Later calls reach that fragment again, so it must still be there.
 */
package pk.brarira.camera.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import pk.brarira.R
import pk.brarira.upload.callback.UploadCallback

class CameraActivity1 : AppCompatActivity(), UploadCallback {

    /**
     * Set only in onActivityResult, so reading it before the first result throws.
     */
    lateinit var fragment : Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        val type = intent.getIntExtra("type", 1)
        val imagePath = intent.getStringExtra("imagePath")
        val transaction = supportFragmentManager.beginTransaction()
        val cameraFragment = CameraFragment.newInstance(type, imagePath)
        transaction.replace(R.id.rlRootContainer, cameraFragment)
        transaction.commit()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Takes the first fragment the manager holds, which is the camera fragment while it is the
        // only one. An empty list throws here.
        val fragment =supportFragmentManager.fragments[0]
        this.fragment = fragment
        fragment.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * The upload sheet's choice goes to the camera screen.
     */
    override fun openCamera() {
        (supportFragmentManager.findFragmentById(R.id.rlRootContainer) as CameraFragment).openCamera()
    }

    /**
     * The cast throws if the container holds anything other than a CameraFragment.
     */
    override fun openGallery() {
        (supportFragmentManager.findFragmentById(R.id.rlRootContainer) as CameraFragment).openGallery()
    }

    override fun onResume() {
        Log.d("CameraActivity", "OnResumedCalled " + "")
        super.onResume()
    }
}
