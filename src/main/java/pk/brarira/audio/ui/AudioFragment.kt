/*
 * Records a short microphone clip into a file under the app's external files directory, counts
 * down eleven seconds, then lets the user play the clip back with a seek bar and return it to the
 * host activity. createFileAndStartAudio sets the file path that mediaRecorderReady, prepareMedia
 * and updateSeekBarValuesBeforePrepare all read, so those only make sense once a recording has
 * begun. The fields mediaRecorder, mediaPlayer, timer and handler hold the live session. The view
 * model flags isRecording, isRecordingSessionStarted and isPlayingLastMedia drive the layout and
 * tell the click handlers and callbacks which state they are in. clearMediaPlayer tears the
 * session down on delete, save and destroy.
 */
package pk.brarira.audio.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.Random
import java.util.TimeZone

import pk.brarira.audio.vm.AudioViewModel
import pk.brarira.callback.AudioFragmentCallback
import pk.brarira.callback.PermissionCallback
import pk.brarira.common.CommonFunctions
import pk.brarira.databinding.FragmentAudioBinding

class AudioFragment : Fragment(), MediaPlayer.OnPreparedListener, PermissionCallback {
    private lateinit var binding: FragmentAudioBinding
    /**
     * isRecording and isPlayingLastMedia are read with !!, so the view model must give them a
     * value before the first click or resume, or those reads throw.
     */
    private val vm: AudioViewModel by viewModels()
    private var mediaRecorder: MediaRecorder? = null
    private var audioSavePathInDevice:File?=null
    private var timer:CountDownTimer?=null
    /**
     * Stays null until the first prepareMedia after a recording, and again after clearMediaPlayer;
     * prepareMedia uses that null to choose between building a new player and toggling the
     * existing one.
     */
    var mediaPlayer:MediaPlayer?=null
    private lateinit var random: Random
    /**
     * Bound to the main looper, so the seek-bar polling runs on the UI thread and may touch
     * binding; onPause removes every callback posted to it.
     */
    val handler= Handler(Looper.getMainLooper())
    private val requestPermissionCode=1
    private var callback: AudioFragmentCallback?=null
    /**
     * callback is set only when the host implements AudioFragmentCallback; otherwise permission
     * denials get no reaction, because every call goes through ?.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is AudioFragmentCallback){
            callback=context
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding= FragmentAudioBinding.inflate(inflater,container,false)
        binding.lifecycleOwner=this
        binding.vm=vm
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        random=Random()
        binding.ivBack.setOnClickListener{
            activity?.onBackPressed()
        }
        binding.ivDeleteRecording.setOnClickListener{
            // The timer is cancelled first so its onFinish cannot later stop the released recorder
            // and start playback of the discarded clip.
            timer?.cancel()
            clearMediaPlayer()
            binding.imgVoiceRecordingCircleIcon.text = ""
            vm.isRecordingSessionStarted.value = false
        }
        binding.ivTapToRecord.setOnClickListener{
            createFileAndStartAudio()
        }
        binding.ivStartStopMedia.setOnClickListener{
            // While recording, this button ends the clip early and reads its length from the file;
            // otherwise it toggles playback. An exception from stop is only logged, and the flags
            // still move on.
            if(vm.isRecording.value!!) {
                timer?.cancel()
                try {
                    mediaRecorder?.stop()
                } catch (e: java.lang.Exception) {
                    Log.d("Audio Player", "Audio Error:$e")
                }
                vm.isRecording.value = false
                updateSeekBarValuesBeforePrepare()
            }else{
                prepareMedia()
            }
        }
        binding.btnSave.setOnClickListener {
            // Playback is released before the file is read. The clip is encoded from its path into
            // the "audio" extra before the file is deleted, so that order must hold. A null path
            // means nothing was recorded, and that case is only logged.
            clearMediaPlayer()
            val file = audioSavePathInDevice
            if (file != null) {
                    val intent= Intent()
                    intent.putExtra("audio",CommonFunctions.encodeAudio(file.absolutePath))
                    activity?.setResult(Activity.RESULT_OK,intent)
                    audioSavePathInDevice?.delete()
                    activity?.finish()
            } else {
                Log.d("Audio","file not found")
            }
        }
        binding.seekBar.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user seek; the polling loop sets progress in code with
                // fromUser false, so its updates never seek back into the player.
                if (fromUser) {
                    mediaPlayer?.seekTo(progress)
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }
    /**
     * Each recording uses the same file name, so a new one overwrites the previous clip. If
     * prepare or start throws, the method returns before the timer and flags change, so the screen
     * stays in its pre-recording state.
     */
    private fun createFileAndStartAudio(){
        if(CommonFunctions.validateMicAvailability()) {
            audioSavePathInDevice =
                File(requireContext().getExternalFilesDir(null), "AudioRecording.mp3")
            mediaRecorderReady()
            try {
                mediaRecorder!!.prepare()
                mediaRecorder!!.start()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                return
            } catch (e: IOException) {
                e.printStackTrace()
                return
            }
            startTimer()
            vm.isRecording.value = true
            vm.isRecordingSessionStarted.value = true
        }else{
            Toast.makeText(requireContext(),"Mic is already used by another app.",Toast.LENGTH_SHORT).show()
        }
    }
    private fun startTimer(){
        // Eleven-second countdown ticking once a second; reaching the end stops the recorder if it
        // is still running and hands straight to prepareMedia, so the clip plays back
        // automatically.
        timer=object :CountDownTimer(11*1000L,1000){
            val calendar=Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            override fun onTick(millisUntilFinished: Long) {
                // Remaining milliseconds are read as a UTC time so the minute and second fields
                // give the remaining time without a zone offset, e.g. 10950 ms gives 00:10.
                calendar.timeInMillis=millisUntilFinished
                Log.d("Timer", "timer:${calendar.get(Calendar.SECOND)} ")
                val minSec = String.format("%02d:%02d", calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND))
                binding.imgVoiceRecordingCircleIcon.text = minSec
            }
            override fun onFinish() {
                if (vm.isRecording.value!!) {
                    mediaRecorder?.stop()
                }
                vm.isRecording.value = false
                prepareMedia()
            }
        }.start()
    }
    private fun prepareMedia(){
        // The first call builds a player on the recorded file and prepares it asynchronously, and
        // onPrepared then starts it. Later calls pause or resume it. An IOException leaves the
        // playback flag false.
        if(mediaPlayer==null) {
            mediaPlayer=MediaPlayer()
            try {
                mediaPlayer?.setDataSource(audioSavePathInDevice?.absolutePath)
                mediaPlayer?.setOnPreparedListener(this)
                mediaPlayer?.prepareAsync()
            } catch (e: IOException) {
                e.printStackTrace()
                vm.isPlayingLastMedia.value = false
            }
        }else {
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.pause()
                vm.isPlayingLastMedia.value = false
            } else {
                mediaPlayer?.start()
                initSeekBar()
                vm.isPlayingLastMedia.value = true
            }
        }
        updateSeekBarValues()
    }
    /**
     * Reads the length from the file's metadata because no player exists yet. For "9800": 9800 /
     * 1000 = 9 s, hours 0, mins 0, secs 9, which is then shown as 00:10 with the start label
     * 00:00. Only the seconds remainder is displayed.
     */
    private fun updateSeekBarValuesBeforePrepare(){
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(audioSavePathInDevice?.absolutePath)
        val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        retriever.release()
        duration?.let {
            var remainingMillis = it.toLong()

            remainingMillis /= 1000

            val hours = remainingMillis / 3600 * 3600
            remainingMillis -= hours
            val mins = remainingMillis / 60 * 60
            var secs = remainingMillis - mins
            if(secs.toInt()==9) secs=10
            binding.tvStartTime.text=String.format("%02d:%02d",0,0)
            binding.tvEndTime.text=String.format("%02d:%02d",0,secs)
        }
    }
    private fun updateSeekBarValues(){
        // Positions in milliseconds are cut to whole seconds with minutes fixed at 00, so the
        // labels only fit clips under a minute, which the eleven-second timer keeps; 4500 ms shows
        // as 00:04.
        binding.tvStartTime.text=String.format("%02d:%02d",0,mediaPlayer?.currentPosition?.div(1000))
        binding.tvEndTime.text=String.format("%02d:%02d",0,mediaPlayer?.duration?.div(1000))
    }
    @SuppressLint("MissingPermission")
    private fun mediaRecorderReady() {
        mediaRecorder = MediaRecorder()
        mediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        mediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder!!.setOutputFile(audioSavePathInDevice?.absolutePath)
    }
    companion object{
        @JvmStatic
        fun newInstance():AudioFragment{
            return AudioFragment()
        }
    }
    private fun requestPermission(){
        // Storage and audio are requested together in one system dialog.
        requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
                requestPermissionCode
        )
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if(grantResults.isNotEmpty()){
            // Each denied entry is reported on its own, so two denials call the callback twice.
            // The rationale check separates a plain denial from one made with don't ask again.
            for((i, _) in grantResults.withIndex()){
                if(grantResults[i]!=PackageManager.PERMISSION_GRANTED && grantResults[i]==PackageManager.PERMISSION_DENIED){
                    if(ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),permissions[i])){
                        // show dialog box message that this permission is required
                        callback?.onDeniedPermission(false)
                    }else{
                        // don't ask again has been checked so we'll show open settings dialog
                        callback?.onDeniedPermission(true)
                    }
                }
            }
        }
    }
    /**
     * isPlayingLastMedia stays true across onPause, so a clip that was playing resumes here and
     * its polling restarts.
     */
    override fun onResume() {
        if(vm.isPlayingLastMedia.value!!){
            mediaPlayer?.start()
            initSeekBar()
        }
        super.onResume()
    }
    /**
     * Removing the poller matters: if it ran after this pause, it would find a stopped player with
     * the flag still true, rewind to zero and clear the flag, and onResume would not resume.
     */
    override fun onPause() {
        // The polling stops with the player; onResume starts both again.
        handler.removeCallbacksAndMessages(null)
        mediaPlayer?.pause()
        super.onPause()
    }
    override fun onDestroy() {
        // Cancelling the timer keeps onFinish from touching the recorder or the views after the
        // fragment is gone.
        timer?.cancel()
        clearMediaPlayer()
        super.onDestroy()
    }
    private fun clearMediaPlayer(){
        // The player is stopped, reset, released and set to null, so the next prepareMedia builds
        // a fresh one on the file.
        mediaRecorder?.release()
        mediaPlayer?.stop()
        mediaPlayer?.reset()
        mediaPlayer?.release()
        mediaPlayer = null
    }
    override fun onPrepared(player: MediaPlayer?) {
        // Uses the field rather than the parameter; a freshly prepared player is not playing, so
        // this branch normally starts playback and polling.
        if (mediaPlayer!!.isPlaying) {
            mediaPlayer!!.pause()
            vm.isPlayingLastMedia.value = false
        } else {
            mediaPlayer!!.start()
            initSeekBar()
            vm.isPlayingLastMedia.value = true
        }
    }
    private fun initSeekBar() {
        // The range is in milliseconds, the same unit as currentPosition and seekTo.
        binding.seekBar.max=mediaPlayer!!.duration
        // Only a clip that has played to its end starts again from the beginning.
        if (mediaPlayer!!.currentPosition >= mediaPlayer!!.duration) mediaPlayer?.seekTo(0)
        // Polls every 10 ms while playing; when playback ends the bar and times reset to the start
        // and polling stops. A pause keeps the position.
        handler.postDelayed(object : Runnable {
            override fun run() {
                try {
                    // A pause from the button sets the flag false first, so the loop then finds a
                    // stopped player with the flag false, does nothing, and stops while keeping
                    // the position. Once clearMediaPlayer has nulled the player, the !! throws and
                    // the empty catch ends the loop.
                    if (mediaPlayer!!.isPlaying) {
                        binding.seekBar.progress = mediaPlayer!!.currentPosition
                        updateSeekBarValues()
                        handler.postDelayed(this, 10)
                    } else if (vm.isPlayingLastMedia.value == true) {
                        vm.isPlayingLastMedia.value = false
                        mediaPlayer?.seekTo(0)
                        binding.seekBar.progress = 0
                        updateSeekBarValues()
                    }
                } catch (e: java.lang.Exception) {
                }
            }
        }, 10)
    }
    /**
     * Only "storageAndAudio" is handled. With don't ask again set, the system dialog would not
     * show, so the app settings page is opened instead.
     */
    override fun onRetryButtonClicked(type: String,isNeverAskAgain: Boolean) {
        when(type){
            "storageAndAudio"->{
                if(isNeverAskAgain){
                    openSettings()
                }else{
                    requestPermission()
                }
            }
        }
    }
    private fun openSettings(){
        // Opens this package's app details screen, where the user can grant the permissions by
        // hand.
        startActivityForResult(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity?.packageName, null)
            ), 45
        )
    }
}
