/*
 * Holds four image values as data-binding observable strings. Each starts empty, so bound views
 * update when one is set.
 */
package pk.brarira.camera.vm

import android.app.Application

import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel

class CameraViewModel(application: Application) : AndroidViewModel(application) {

    val pictureDisplay = ObservableField("")
    var imageProfile = ObservableField("")
    var imageCnicFront = ObservableField("")
    var imageCnicBack = ObservableField("")
}
