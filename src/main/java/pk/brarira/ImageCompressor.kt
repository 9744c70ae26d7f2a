package pk.brarira

import android.app.Activity
import android.net.Uri
import android.util.Log
import com.iceteck.silicompressorr.SiliCompressor
import java.io.File

class ImageCompressor {

    private val TAG = "ImageCompressor"

    /**
     * Returns the compressed copy's absolute path with a "file:" prefix, written under the app's
     * external Brarira/temp directory.
     */
    fun CompressImage(activity: Activity, imagePath: String): String {

        // Create directory.
        val mediaStorageDir = File(activity.getExternalFilesDir("Brarira/temp")?.path)
        // The directory must exist before SiliCompressor writes the output into it.
        if (!mediaStorageDir.exists())
            mediaStorageDir.mkdirs()

        // Compress Image
        val filePath =
            SiliCompressor.with(activity).compress(imagePath, mediaStorageDir)

        // log
        Log.e(TAG, "CompressImage: $filePath")

        // Return image path
        return "file:" + File(filePath).absolutePath
    }

    /**
     * Output keeps input order and length; an empty list gives an empty array.
     */
    fun CompressMultipleImages(activity: Activity, imagesUri: ArrayList<Uri>): Array<Uri> {

        // Output images URIs.
        val compressedImages = arrayListOf<Uri>()

        for (imgPath in imagesUri) {

            // Create directory.
            val mediaStorageDir = File(activity.getExternalFilesDir("Brarira/temp")?.path)
            // Checked on each pass, so a directory removed mid-loop is recreated.
            if (!mediaStorageDir.exists())
                mediaStorageDir.mkdirs()

            // Compress Image
            val filePath =
                SiliCompressor.with(activity)
                    .compress(PathUtil.getPath(activity, imgPath), mediaStorageDir)

            // log
            Log.e(TAG, "CompressImage: $filePath")

            // Collect compressed image URI
            compressedImages.add(Uri.fromFile((File(filePath))))
        }

        return compressedImages.toTypedArray()
    }
}
