/*
 * Returns the given video URI unchanged, wrapped in a one-element array.
 */
package pk.brarira

import android.app.Activity
import android.net.Uri

class VideoCompressor {

    private val TAG = "VideoCompressor"

    fun CompressVideo(activity: Activity, videoUri: Uri): Array<Uri>{

        return arrayOf(videoUri)
    }
}
