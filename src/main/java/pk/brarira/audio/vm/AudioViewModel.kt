/*
 * Holds three observable flags for the audio screen. isRecording starts true and the other two
 * start false, so a new observer sees those values first.
 */
package pk.brarira.audio.vm

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class AudioViewModel(application: Application) : AndroidViewModel(application) {

    val isRecordingSessionStarted : MutableLiveData<Boolean> = MutableLiveData(false)
    val isRecording : MutableLiveData<Boolean> = MutableLiveData(true)
    val isPlayingLastMedia : MutableLiveData<Boolean> = MutableLiveData(false)
}
