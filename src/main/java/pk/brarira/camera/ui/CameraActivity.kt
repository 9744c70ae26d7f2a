/*
 * Runs a single-picture capture screen and returns the chosen image to the caller through
 * setResult. Type 1 uses the front camera; types 2 and 3 use the back camera, show card artwork,
 * and also allow a gallery pick. onCreate reads the type, imagePath and error extras, then
 * initialization either previews a supplied image or starts the camera, requesting permissions
 * first when needed; eventListener wires the buttons, and playAudio starts a spoken prompt. A
 * camera capture is saved as a JPEG, decoded at reduced size, rotated from its EXIF tag and
 * previewed, while gallery picks arrive through onActivityResult. When permissions are denied, a
 * PermissionFragment is shown; its retry opens app settings under request codes 4000 or 3000,
 * which onActivityResult re-checks when the user returns.
 */
package pk.brarira.camera.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleOwner

import butterknife.BindView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.FileCallback
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

import pk.brarira.BitmapHandler
import pk.brarira.R
import pk.brarira.callback.PermissionCallback
import pk.brarira.common.CommonFunctions
import pk.brarira.main.ui.PermissionFragment
import pk.brarira.upload.callback.UploadCallback

class CameraActivity : AppCompatActivity(), UploadCallback, MediaPlayer.OnCompletionListener, LifecycleOwner,
    PermissionCallback {

    /**
     * The annotated view fields are still assigned by findViewById in onCreate, so they hold
     * values only after setContentView runs there, and every other method here depends on that.
     */
    @BindView(R.id.btnPlay)
    lateinit var btnPlay: ImageView

    @BindView(R.id.camera)
    lateinit var camera: CameraView

    @BindView(R.id.btnCancel)
    lateinit var btnCancel: ImageView

    @BindView(R.id.btnConfirm)
    lateinit var btnConfirm: ImageView

    @BindView(R.id.btnGallery)
    lateinit var btnGallery: ImageView

    @BindView(R.id.ivCameraPlaceHolder)
    lateinit var ivCameraPlaceHolder: ImageView

    @BindView(R.id.ivPictureDisplay)
    lateinit var ivPictureDisplay: ImageView

    @BindView(R.id.btnAudio)
    lateinit var btnAudio: ImageView

    @BindView(R.id.btnBack)
    lateinit var btnBack: ImageView

    @BindView(R.id.btnRetake)
    lateinit var btnRetake: ImageView

    @BindView(R.id.tvPurposeOfPicture)
    lateinit var tvPurposeOfPicture: TextView

    @BindView(R.id.tvHeading)
    lateinit var tvHeading: TextView

    @BindView(R.id.ivCardPicture)
    lateinit var ivCardPicture: ImageView

    private var view: View? = null
    /**
     * The only prompt player. playAudio replaces it, and onStop and onDestroy release it and set
     * it to null, after which the audio button does nothing.
     */
    private var mp: MediaPlayer? = null
    /**
     * Chooses the mode for the whole screen: 1, 2 or 3 select heading, camera facing, artwork and
     * audio. Any other value matches none of the branches.
     */
    private var type = 1
    /**
     * A non-empty value puts the screen into preview mode at start-up, and Confirm then returns
     * this value. Cancel clears it.
     */
    private var imagePath = ""
    /**
     * A non-empty value passed in by the caller is shown once, in a custom long toast, when the
     * screen opens.
     */
    private var error = ""
    /**
     * Set to true by openCamera and set back to false by Cancel.
     */
    private var imageTaken = false
    private var toast: Toast? = null
    private var layoutToast: View? = null
    /**
     * Request code for the gallery pick intent, matched in onActivityResult.
     */
    protected var GALLERY_PICTURE = 2
    /**
     * Holds the path of the last saved capture or gallery media path. Confirm reads it only when
     * imagePath is empty.
     */
    internal lateinit var pictureDisplay: String

    /**
     * Read the extras before initialization, because initialization branches on type, imagePath
     * and error.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_camera)
        btnPlay = findViewById(R.id.btnPlay)
        camera = findViewById(R.id.camera)
        btnCancel = findViewById(R.id.btnCancel)
        btnConfirm = findViewById(R.id.btnConfirm)
        btnGallery = findViewById(R.id.btnGallery)
        ivCameraPlaceHolder = findViewById(R.id.ivCameraPlaceHolder)
        ivPictureDisplay = findViewById(R.id.ivPictureDisplay)
        tvHeading = findViewById(R.id.tvHeading)
        btnAudio = findViewById(R.id.btnAudio)
        btnBack = findViewById(R.id.btnBack)
        tvPurposeOfPicture = findViewById(R.id.tvPurposeOfPicture)
        ivCardPicture = findViewById(R.id.ivCardPicture)
        // Cancel, Confirm and Gallery start hidden; initialization shows only the buttons that fit
        // the mode.
        btnCancel.visibility = View.GONE
        btnConfirm.visibility = View.GONE
        btnGallery.visibility = View.GONE
        if (intent != null) {
            // A missing extra defaults to 1, the front-camera mode.
            this.type = intent.getIntExtra("type", 1)
            if (intent.getStringExtra("imagePath") != null)
                this.imagePath = intent.getStringExtra("imagePath")!!
            if (intent.getStringExtra("error") != null)
                this.error = intent.getStringExtra("error")!!
        }

        initialization()
        eventListener()

        playAudio()

    }

    /**
     * Sets up the screen in three steps: an optional error toast, artwork for the current type,
     * and then either preview mode or live camera mode. Preview mode applies when imagePath is
     * set, and live camera mode also checks permissions.
     */
    private fun initialization() {
        if (error != "") {
            val inflater = layoutInflater
            // Builds the toast from a custom layout so that its tvError view can show the error
            // text.
            layoutToast = inflater!!.inflate(R.layout.custom_toast_layout, findViewById<ViewGroup>(R.id.toastLayoutRoot))
            val tvError = layoutToast!!.findViewById<TextView>(R.id.tvError)
            tvError.text = error
            toast = Toast(getApplicationContext())
            toast!!.setGravity(Gravity.BOTTOM, 0, 10)
            toast!!.duration = Toast.LENGTH_LONG
            toast!!.setView(layoutToast)
            toast!!.show()
        }
        // Type 1 shows the purpose text and never offers the gallery. Types 2 and 3 swap the text
        // for front or back card artwork.
        if (type == 1) {
            tvPurposeOfPicture.visibility = View.VISIBLE
            btnGallery.visibility = View.GONE
            ivCardPicture.visibility = View.GONE
        } else if (type == 2) {
            ivCardPicture.visibility = View.VISIBLE
            tvPurposeOfPicture.visibility = View.GONE
            Glide.with(this).load(R.drawable.ic_card_front).into(ivCardPicture)
        } else if (type == 3) {
            ivCardPicture.visibility = View.VISIBLE
            tvPurposeOfPicture.visibility = View.GONE
            Glide.with(this).load(R.drawable.ic_card_back).into(ivCardPicture)
        }
        // Preview mode calls cameraSettings only to set the heading and placeholder. The camera is
        // not started, and Cancel later starts it.
        if (!this.imagePath.equals("", ignoreCase = true)) {
            cameraSettings()
            ivCameraPlaceHolder.visibility = View.GONE
            ivPictureDisplay.visibility = View.VISIBLE
            val options = RequestOptions().centerCrop()
            Glide.with(this).load(imagePath).placeholder(R.drawable.generic_place_holder).apply(options)
                .into(ivPictureDisplay)
            btnCancel.visibility = View.VISIBLE
            btnConfirm.visibility = View.VISIBLE
            btnGallery.visibility = View.GONE
            btnPlay.visibility = View.GONE
        } else {
            // Only the card types may pick from the gallery.
            if (type == 2 || type == 3) {
                btnGallery.visibility = View.VISIBLE
            }
            // Without both camera and audio permission, the request goes out now, and
            // onRequestPermissionsResult calls initCamera once it is granted.
            if (CommonFunctions.checkCameraAndAudio(this)) {
                initCamera()
            } else {
                CommonFunctions.requestCameraAndAudioPermission(this)
            }
        }


    }

    /**
     * Attaches all button handlers. The gallery button asks for storage permission first, and the
     * REQUEST_GALLERY result resumes the pick.
     */
    private fun eventListener() {
        btnGallery.setOnClickListener {
            if (CommonFunctions.checkStoragePermission(this)) {
                openGallery()
            } else {
                CommonFunctions.requestStoragePermissionForGallery(this)
            }
        }
        btnBack.setOnClickListener {
            onBackPressed()
        }

        // A stopped MediaPlayer cannot start again without being prepared, so resuming goes
        // through playAudio, which builds a new player.
        btnAudio.setOnClickListener {
            if (mp != null) {
                if (mp!!.isPlaying()) {
                    btnAudio.setImageResource(R.drawable.speaker_unfilled)
                    mp!!.stop()
                } else
                    playAudio()
            }
        }


        // The result arrives in the CameraListener that initCamera registers.
        btnPlay.setOnClickListener {
            camera.takePicture()
        }

        // Returns from preview to live capture. It restores the same button layout as the start of
        // a session for the current type and restarts the camera.
        btnCancel.setOnClickListener {
            btnPlay.visibility = View.VISIBLE
            btnCancel.visibility = View.GONE
            btnConfirm.visibility = View.GONE
            if (type == 1) {
                btnGallery.visibility = View.GONE
            } else {
                btnGallery.visibility = View.VISIBLE
            }

            ivPictureDisplay.visibility = View.GONE
            ivCameraPlaceHolder.visibility = View.VISIBLE
            if (CommonFunctions.checkCameraAndAudio(this)) {
                initCamera()
            } else {
                CommonFunctions.requestCameraAndAudioPermission(this)
            }
            imagePath = ""
            imageTaken = false
        }

        // Confirm is only visible after imagePath was supplied or after a capture or gallery pick
        // set pictureDisplay, so the lateinit read below has a value.
        btnConfirm.setOnClickListener {
            val data = Intent()
            if (!imagePath.equals("", ignoreCase = true)) {
                data.type = imagePath
            } else {
                val uri = Uri.fromFile(File(pictureDisplay))
                data.data = uri
            }
            setResult(RESULT_OK, data)
            finish()
        }
    }

    /**
     * Releases any earlier player before creating the next one, so only one prompt player exists
     * at a time. The speaker icon follows whether playback actually started.
     */
    private fun playAudio() {
        mp?.release()
        if (type == 1) {
            // MediaPlayer.create returns a player that is already prepared, so start can be called
            // directly.
            mp = MediaPlayer.create(this, R.raw.user_picture)
        } else if (type == 2) {
            mp = MediaPlayer.create(this, R.raw.cnic_front_chat)
        } else if (type == 3) {
            mp = MediaPlayer.create(this, R.raw.cnic_back_chat)
        }
        mp!!.setOnCompletionListener(this)
        mp!!.start()
        if (mp!!.isPlaying())
            btnAudio.setImageResource(R.drawable.speaker_filled)
        else
            btnAudio.setImageResource(R.drawable.speaker_unfilled)
    }

    /**
     * Applies facing and heading, ties the camera to this activity's lifecycle, and registers the
     * capture listener. The listener saves the JPEG and then switches the screen into preview.
     */
    private fun initCamera() {
        cameraSettings()
        camera.setLifecycleOwner(this)
        // initCamera runs again after Cancel, so the previous listener goes first.
        camera.clearCameraListeners()
        camera.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {

                // getExternalFilesDir returns null when external storage is unavailable, and then
                // the capture is dropped without feedback.
                val directory = getExternalFilesDir("Brarira")
                if (directory != null) {
                    if (!directory.exists()) {
                        directory.mkdirs()
                    }
                    // The millisecond timestamp gives each capture its own file name, so retakes
                    // do not overwrite earlier files.
                    result.toFile(File(directory, "brarira_image_" + System.currentTimeMillis()+ ".jpeg"), FileCallback{ file ->
                        if (file != null){
                            // Recorded before decoding, so Confirm can return the file even if the
                            // preview bitmap fails to decode.
                            pictureDisplay=file.path
                            var ei:ExifInterface?=null
                            try {
                               ei= ExifInterface(file.path)
                            }catch (e:IOException){
                                e.printStackTrace()
                            }
                            // The orientation tag defaults to ORIENTATION_NORMAL when absent. Only
                            // the 90, 180 and 270 tags change rotationAngle, and every other value
                            // leaves it at 0.
                            val orientation:Int = ei!!.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL)
                            var rotatedBitmap: Bitmap? = null
                            var rotationAngle = 0
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270

                            val matrix = Matrix()
                            matrix.postRotate(rotationAngle.toFloat())

                            var bitmap: Bitmap? = null
                            // With inSampleSize 2 the decoder keeps every second pixel in each
                            // direction, so a 4000x3000 capture decodes as 2000x1500 and uses
                            // about a quarter of the memory.
                            val options = BitmapFactory.Options()
                            // decode the image at half size
                            options.inSampleSize = 2

                            var bitmapTemp: Bitmap? = null
                            try {
                                bitmapTemp =
                                    FileInputStream(file).use { BitmapFactory.decodeStream(it, null, options) }
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                            }
                            bitmap = bitmapTemp
                            if(bitmap!=null){
                                // Applies the rotation to a new bitmap with filtering. For 90 or
                                // 270 degrees the sides swap, so 2000x1500 becomes 1500x2000. If
                                // decoding failed, the preview keeps its previous image.
                                rotatedBitmap = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap!!.width, bitmap!!.height, matrix, true)
                                ivPictureDisplay.setImageBitmap(rotatedBitmap)
                            }
                            ivCameraPlaceHolder.visibility = View.GONE
                            ivPictureDisplay.visibility = View.VISIBLE
                            btnCancel.visibility = View.VISIBLE
                            btnConfirm.visibility = View.VISIBLE
                            btnGallery.visibility = View.GONE
                            btnPlay.visibility = View.GONE
                            // Closes the camera once a picture is held. Cancel calls initCamera to
                            // return to live capture.
                            if (camera.isOpened) {
                                camera.close()
                            }
                        }else{
                            showToast(Toast.LENGTH_SHORT, "Error creating Image")
                        }
                    }
                    )
                }
            }
        })
    }


    /**
     * Loads the card-back drawable into ivCardPicture, whatever bitmap is passed in.
     */
    private fun setBitmapImage(bmp: Bitmap) {
        Glide.with(this).asBitmap().load(R.drawable.ic_card_back).into(ivCardPicture)
    }

    /**
     * Maps the type to a heading, a placeholder drawable and a camera facing: front camera for
     * type 1, back camera for types 2 and 3.
     */
    private fun cameraSettings() {
        if (type == 1) {
            setUiAccordingly(R.string.worker_profile_picture, R.drawable.ic_profile_placeholder)
            camera.setFacing(Facing.FRONT)
        } else if (type == 2) {
            setUiAccordingly(R.string.front_side_of_id_card, R.drawable.ic_idcard_placeholder)
            camera.setFacing(Facing.BACK)
        } else if (type == 3) {
            setUiAccordingly(R.string.back_side_of_id_card, R.drawable.ic_idcard_placeholder)
            camera.setFacing(Facing.BACK)
        }
    }

    /**
     * Both arguments are resource ids: a string for the heading and a drawable for the
     * placeholder.
     */
    private fun setUiAccordingly(heading: Int, placeHolder: Int) {
        tvHeading.setText(heading)
        Glide.with(this).load(placeHolder).into(ivCameraPlaceHolder)
    }

    internal fun showToast(duration: Int, message: String) {
        Toast.makeText(this, message, duration).show()
    }

    /**
     * Starts the camera only when it is not already open, so a repeated call does not register the
     * listener again.
     */
    override fun openCamera() {
        if (!camera.isOpened) {
            initCamera()
        }
        imageTaken = true
    }

    /**
     * Uses the system image picker. resolveActivity guards against devices with no app that can
     * handle ACTION_PICK.
     */
    override fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        if (intent.resolveActivity(packageManager) != null) {
            this@CameraActivity.startActivityForResult(intent, GALLERY_PICTURE)
        } else {
            Toast.makeText(this, this.getString(R.string.no_application_found_to_select_image), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Pausing only stops playback. The player itself is released in onStop.
     */
    override fun onPause() {
        super.onPause()
        if (mp != null) {
            if (mp!!.isPlaying())
                mp!!.stop()
        }
    }

    /**
     * Releases the player here and again in onDestroy, and the null check stops the second release
     * from touching a freed player.
     */
    override fun onStop() {
        super.onStop()
        if (mp != null) {
            if (mp!!.isPlaying())
                mp!!.stop()
            mp!!.release()
            mp = null
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if (mp != null) {
            if (mp!!.isPlaying())
                mp!!.stop()
            mp!!.release()
            mp = null
        }
    }

    /**
     * Resets the speaker icon when the prompt ends by itself.
     */
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        btnAudio.setImageResource(R.drawable.speaker_unfilled)
    }

    /**
     * Handles three returns: the gallery pick under GALLERY_PICTURE, and the settings screens
     * opened by openSettings under 4000 (camera) and 3000 (storage).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == GALLERY_PICTURE) {
            var selectedFileUri: Uri? = (data?.getData())

            if (selectedFileUri != null) {
                try {
                    // Column 0 of the query is the file path, which becomes pictureDisplay. The
                    // pick is ignored when that path is null.
                    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION)

                    val cursor: Cursor =
                        this.contentResolver.query(selectedFileUri, filePathColumn, null, null, null)!!
                    cursor.moveToFirst()
                    val mediaPath: String? = cursor.getString(0)
                    //noinspection deprecation
                    cursor.getString(1)


                    cursor.close()

                    if (mediaPath != null) {
                        var stream: InputStream? = null
                        if (selectedFileUri.authority != null) {
                            try {
                                stream = this.contentResolver.openInputStream(selectedFileUri)

                                // The decoded bitmap is re-encoded as PNG at quality 100 and then
                                // Base64-encoded without line breaks.
                                val selectedImage: Bitmap? =
                                    BitmapHandler.getResizedBitmapWithRatioFromStream(stream)
                                val baos = ByteArrayOutputStream()

                                selectedImage!!.compress(Bitmap.CompressFormat.PNG, 100, baos)
                                val imageBytes = baos.toByteArray()
                                pictureDisplay = mediaPath
                                // For the path "/a/b/pic.jpg", picName is "/pic.jpg", fileName is
                                // "pic.jpg" and type is "jpg". Inside this block the local type
                                // hides the screen's type field.
                                val picName: String = mediaPath.substring(mediaPath.lastIndexOf("/"))
                                val fileName = picName.substring(1)
                                val type = mediaPath.substring(mediaPath.lastIndexOf(".") + 1)
                                var encoded: String? = Base64.encodeToString(imageBytes, Base64.NO_WRAP)


                                val matrix = Matrix()
                                matrix.postRotate(90F)

                                Bitmap.createBitmap(selectedImage, 0, 0, selectedImage.width, selectedImage.height, matrix, true)

                                // Switches to the same preview layout that a camera capture
                                // produces.
                                ivPictureDisplay.setImageBitmap(selectedImage)
                                ivCameraPlaceHolder.visibility = View.GONE
                                ivPictureDisplay.visibility = View.VISIBLE
                                btnCancel.visibility = View.VISIBLE
                                btnConfirm.visibility = View.VISIBLE
                                btnGallery.visibility = View.GONE
                                btnPlay.visibility = View.GONE

                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                            } finally {
                                try {
                                    stream!!.close()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        } else if (requestCode == 4000) {
            // Returning from settings rechecks the permission. If it is granted, the
            // PermissionFragment is popped and the camera starts; otherwise the fragment stays in
            // place.
            if (CommonFunctions.checkCameraPermission(this)) {
                supportFragmentManager.popBackStack()
                initCamera()
            }
        } else if (requestCode == 3000) {
            // Same pattern for storage: once permission is granted, the fragment is popped and the
            // gallery pick resumes.
            if (CommonFunctions.checkStoragePermission(this)) {
                supportFragmentManager.popBackStack()
                openGallery()
            }
        }

    }

    /**
     * Resumes the action that asked for permission. A denial that will not be asked again brings
     * up a PermissionFragment whose type string routes its retry in onRetryButtonClicked.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            CommonFunctions.REQUEST_CAMERA_AND_AUDIO -> {
                if (grantResults.isNotEmpty()) {

                    // For example, grantResults of [GRANTED, DENIED] leaves this false, and the
                    // camera stays off.
                    var allPermissionGranted = true
                    for (gr in grantResults) {
                        // One denial among the requested permissions blocks the camera.
                        if (gr == PackageManager.PERMISSION_DENIED)
                            allPermissionGranted = false
                    }
                    if (allPermissionGranted) {
                        supportFragmentManager.popBackStack()
                        initCamera()
                    } else {
                        for (i in grantResults.indices) {
                            val grantResult = grantResults[i]
                            // A denial without a rationale to show means the system will not
                            // prompt again, so only the settings screen can grant the permission.
                            if (grantResult == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                                // user checked never ask again
                                supportFragmentManager.popBackStack()
                                // Any earlier PermissionFragment is popped first, so the new one
                                // replaces it instead of stacking on top.
                                val fragmentManager = supportFragmentManager
                                val fragmentTransaction = fragmentManager.beginTransaction()
                                fragmentTransaction.addToBackStack(null)
                                fragmentTransaction.add(
                                    R.id.clContainer, PermissionFragment.newInstance(
                                        "To capture a picture, please allow the brarira app to use your camera",
                                        "Go to Settings",
                                        "cameraAndStorage",
                                        true,
                                        "Capture pic from camera"
                                    )
                                )
                                fragmentTransaction.commit()
                            }
                        }
                    }
                }
            }
            // If request is cancelled, the result arrays are empty.
            CommonFunctions.REQUEST_GALLERY -> if (grantResults.isNotEmpty()) {
                // Only the first result is checked, because the gallery request is judged on that
                // single entry.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    supportFragmentManager.popBackStack()
                    openGallery()
                } else {
                    supportFragmentManager.popBackStack()

                    val fragmentManager = supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction.addToBackStack(null)
                    fragmentTransaction.add(
                        R.id.clContainer, PermissionFragment.newInstance(
                            "To download a file, please allow the brarira app to use your storage.",
                            "Go to Settings",
                            "gallery",
                            true,
                            "Capture pic from Gallery"
                        )
                    )
                    fragmentTransaction.commit()
                }
            }
        }
    }

    /**
     * Opens this app's details page in system settings. The code comes back to onActivityResult
     * when the user returns.
     */
    private fun openSettings(code: Int) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri: Uri = Uri.fromParts("package", this.packageName, null)
        intent.data = uri
        startActivityForResult(intent, code)
    }

    /**
     * The type strings match those passed to PermissionFragment.newInstance. Only a
     * never-ask-again denial leads to settings; other retries do nothing here.
     */
    override fun onRetryButtonClicked(type: String,isNeverAskAgain:Boolean) {
        when(type){
            "cameraAndStorage"->{
                if(isNeverAskAgain){
                    openSettings(4000)
                }

            }
            "gallery"->{
                if (isNeverAskAgain) {
                    openSettings(3000)
                }
            }
        }
    }
}
