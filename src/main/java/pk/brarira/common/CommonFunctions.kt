/*
 * Wraps permission checks and requests for fixed groups of permissions, plus helpers for base64
 * encoding, size text, dp conversion, connectivity and microphone probing. Each check passes only
 * when every permission in its group is granted. Each request sends its group with one of the
 * REQUEST_ codes, and the activity gets that code back in onRequestPermissionsResult to tell which
 * request was answered.
 */
package pk.brarira.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Base64
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import pk.brarira.PathUtil

/**
 * Permission checks and requests for the screens, with the request codes that their
 * onRequestPermissionsResult handles, and small file, size and network helpers.
 */
object CommonFunctions {

    /**
     * These values come back unchanged in onRequestPermissionsResult; the tests expect 113, 114,
     * 117 and 119 for the download, audio, gallery and web camera requests.
     */
    const val REQUEST_DOWNLOAD_FILE = 113
    const val REQUEST_AUDIO_AND_STORAGE = 114
    const val REQUEST_CAMERA_AND_STORAGE = 115
    const val REQUEST_GALLERY = 117
    const val REQUEST_CAMERA_AND_STORAGE_WEB = 119
    const val REQUEST_CAMERA_AND_AUDIO = 128

    private val STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Array concatenation gives CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, in that
     * order.
     */
    private val CAMERA_AND_STORAGE = arrayOf(Manifest.permission.CAMERA) + STORAGE
    private val AUDIO_AND_STORAGE = arrayOf(Manifest.permission.RECORD_AUDIO) + STORAGE
    private val CAMERA_AND_AUDIO = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /**
     * all is true for an empty array and stops at the first permission that is not granted.
     */
    private fun granted(context: Context, permissions: Array<String>) = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    fun checkStoragePermission(context: Context) = granted(context, STORAGE)

    fun checkCameraPermission(context: Context) =
        granted(context, arrayOf(Manifest.permission.CAMERA))

    fun checkCameraAndStoragePermission(context: Context) = granted(context, CAMERA_AND_STORAGE)

    /**
     * Same check as checkCameraAndStoragePermission; the web flow differs only in the request code
     * it asks with.
     */
    fun checkCameraAndStoragePermissionWeb(context: Context) = granted(context, CAMERA_AND_STORAGE)

    fun checkAudioAndStoragePermission(context: Context) = granted(context, AUDIO_AND_STORAGE)

    fun checkCameraAndAudio(context: Context) = granted(context, CAMERA_AND_AUDIO)

    fun requestStoragePermissionForDownloadFile(activity: Activity) =
        ActivityCompat.requestPermissions(activity, STORAGE, REQUEST_DOWNLOAD_FILE)

    fun requestStoragePermissionForGallery(activity: Activity) =
        ActivityCompat.requestPermissions(activity, STORAGE, REQUEST_GALLERY)

    /**
     * Only the camera is asked for, yet the answer arrives under REQUEST_CAMERA_AND_STORAGE, the
     * code that requestCameraAndStoragePermission also uses.
     */
    fun requestCameraPermission(activity: Activity) = ActivityCompat.requestPermissions(
        activity, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_AND_STORAGE
    )

    fun requestCameraAndStoragePermission(activity: Activity) =
        ActivityCompat.requestPermissions(activity, CAMERA_AND_STORAGE, REQUEST_CAMERA_AND_STORAGE)

    fun requestCameraAndStoragePermissionWeb(activity: Activity) = ActivityCompat.requestPermissions(
        activity, CAMERA_AND_STORAGE, REQUEST_CAMERA_AND_STORAGE_WEB
    )

    fun requestAudioAndStoragePermission(activity: Activity) =
        ActivityCompat.requestPermissions(activity, AUDIO_AND_STORAGE, REQUEST_AUDIO_AND_STORAGE)

    fun requestCameraAndAudioPermission(activity: Activity) =
        ActivityCompat.requestPermissions(activity, CAMERA_AND_AUDIO, REQUEST_CAMERA_AND_AUDIO)

    /**
     * The file's bytes in base64 on one line, so that they fit in a JavaScript string.
     */
    fun encodeAudio(path: String): String =
        Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)

    /**
     * Size in 1024-based units with one decimal and a point, e.g. "820 KB" or "4.7 MB"; callers
     * split the number from the unit at the space.
     */
    fun readableFileSize(size: Long): String {
        // Zero or negative sizes give "0" alone, with no unit and no space.
        if (size <= 0) return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // The number of whole powers of 1024 in the size: 4,928,307 bytes gives log1024 of about
        // 2.22, so 2, and 4928307 / 1048576 of about 4.7 yields "4.7 MB".
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        // Locale.US keeps the decimal separator a point whatever the device locale; the "0.#"
        // pattern drops a zero fraction, so 839,680 bytes prints "820 KB".
        return DecimalFormat("0.#", DecimalFormatSymbols(Locale.US))
            .format(size / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
    }

    fun getPath(context: Context, uri: Uri): String? = PathUtil.getPath(context, uri)

    /**
     * Uses the system display density, so 16 dp at density 2.0 gives 32 px.
     */
    fun getDp(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as disconnected.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * True when the microphone can be opened for recording, false while another app holds it.
     */
    fun validateMicAvailability(): Boolean {
        // A 44.1 kHz mono 16-bit recorder with a 44100-byte buffer, opened only to probe the
        // microphone.
        val recorder = AudioRecord(
            MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, 44100
        )
        return try {
            // A recorder that is not idle before starting counts as unavailable; the return still
            // passes through finally, which releases it.
            if (recorder.recordingState != AudioRecord.RECORDSTATE_STOPPED) return false
            recorder.startRecording()
            // Availability is judged by the state read back after startRecording, not by
            // startRecording returning.
            val available = recorder.recordingState == AudioRecord.RECORDSTATE_RECORDING
            recorder.stop()
            available
        } catch (e: Exception) {
            // Any exception while starting or stopping counts as unavailable, for example an
            // IllegalStateException from a recorder that failed to initialize.
            false
        } finally {
            recorder.release()
        }
    }
}
