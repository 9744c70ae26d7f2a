/*
 * A bottom sheet that records a voice clip of at most 30 seconds into the app's files directory,
 * lets the user play it back and seek through it, and passes the file's path to the host on OK.
 * Tapping the record area switches between startRecord and stopRecord. stopRecord builds a fresh
 * MediaPlayer through setUpPlayer, and setAudioProgress then polls that player to drive the seek
 * bar. The fields isRecording, recordFile, mMediaPlayer and counter are shared across these steps,
 * and recordFile and mMediaPlayer are only assigned once a take has been started and stopped.
 */
package pk.brarira.jobpost.ui

import android.app.Dialog
import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File
import java.io.IOException
import java.util.UUID
import pk.brarira.R
import pk.brarira.databinding.FragmentEmployerAudioRecordingBinding
import pk.brarira.jobpost.model.AudioRecorder

open class RecordEmployerAudioFragment : BottomSheetDialogFragment() {

    /**
     * True between a startRecord and its stopRecord; flipped both by the tap handler and by the
     * timer's onFinish.
     */
    var isRecording = false
    private var firstTimePlay = true
    private var counter: CountDownTimer? = null
    lateinit var audioRecorder: AudioRecorder
    lateinit var recordFile: File
    private var mListener: ItemClickListener? = null
    private lateinit var ivCancel: ImageView
    lateinit var mMediaPlayer: MediaPlayer
    lateinit var binding: FragmentEmployerAudioRecordingBinding
    /**
     * Both hold MediaPlayer milliseconds, stored as Double and passed to timerConversion.
     */
    var current_pos: Double = 0.0
    var total_duration: Double = 0.0
    lateinit var dialog: BottomSheetDialog
    lateinit var mBehavior: BottomSheetBehavior<*>

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The binding is inflated with no parent because setContentView below attaches its root to
        // the dialog.
        dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(dialog.context),
            R.layout.fragment_employer_audio_recording,
            null,
            false
        )
        // The recorder is assigned only when the fragment has a context at this point.
        context?.let {
            audioRecorder = AudioRecorder(it)
        }

        ivCancel = binding.ivCancel
        // Returns to the record control and hides playback and OK; the recorded file and player
        // are left as they are.
        binding.ivCancel.setOnClickListener {
            binding.llRecording.visibility = View.GONE
            binding.rlAudioLayout.visibility = View.VISIBLE
            binding.btnOk.visibility = View.GONE
        }

        binding.ivCloseDialog.setOnClickListener {
            dialog.cancel()
        }

        dialog.setContentView(binding.root)
        // Back presses and outside taps don't dismiss the sheet, so the close icon and OK are the
        // ways out.
        dialog.setCancelable(false)

        // The root's parent is the sheet container the dialog creates, so this must follow
        // setContentView.
        mBehavior = BottomSheetBehavior.from(binding.root.parent as View)
        mBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Keep the sheet expanded instead of letting it be dragged away
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    mBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        binding.rlAudioLayout.setOnClickListener {
            if (isRecording)
                stopRecord()
            else
                startRecord()
            // The flag flips after the call, so the branch above decides using the state from
            // before the tap.
            isRecording = !isRecording
        }

        binding.btnPlay.setOnClickListener {
            setPause()
        }

        Glide.with(this)
            .load(R.raw.loader)
            .dontAnimate()
            .into(binding.recordButton)

        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Seeks only when the thumb is released; progress is in milliseconds because
            // setAudioProgress sets max to the duration.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                current_pos = seekBar.progress.toDouble()
                mMediaPlayer.seekTo(current_pos.toInt())
            }

        })

        binding.btnOk.setOnClickListener {
            // The listener receives the path of the latest take's recordFile.
            dialog.cancel()
            this.mListener?.onItemClick(recordFile.path)
        }

        return dialog
    }


    private fun startRecord() {
        // Each take gets a new random name, so files from earlier takes remain in filesDir.
        this.recordFile = File(context?.filesDir, UUID.randomUUID().toString() + ".mp3")
        try {
            Log.d(TAG, recordFile.path)
            audioRecorder.start(recordFile.path)
            binding.llRecording.visibility = View.GONE
            binding.btnOk.visibility = View.GONE
            binding.tvRecoringStatus.text = getString(R.string.stop_recording)
            val startTime = System.currentTimeMillis()
            binding.tvRecordingTimer.visibility = View.VISIBLE
            // Ticks each second and stops the take after 30 seconds, as if the user had tapped
            // again.
            counter = object : CountDownTimer(30000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // The label shows time elapsed since start, not time remaining; about 5,000 ms
                    // in, it reads "00:05".
                    val elapsed = (System.currentTimeMillis() - startTime).toDouble()
                    Log.e(
                        TAG,
                        "onTick: ${timerConversion(elapsed)}"
                    )
                    binding.tvRecordingTimer.text = timerConversion(elapsed)
                }

                override fun onFinish() {
                    stopRecord()
                    isRecording = !isRecording
                }

            }.start()
        } catch (e: IOException) {
            // If start throws, the UI changes and the timer are skipped, but the animated loader
            // below is still loaded.
            e.printStackTrace()
            Log.e(TAG, "startRecord: ${e.localizedMessage}")
        }

        Glide.with(this)
            .asGif()
            .load(R.raw.loader)
            .into(binding.recordButton)
    }

    private fun stopRecord() {
        binding.tvRecoringStatus.text = getString(R.string.start_recording)
        audioRecorder.stop()
        binding.llRecording.visibility = View.VISIBLE
        binding.btnOk.visibility = View.VISIBLE
        binding.tvRecordingTimer.visibility = View.GONE
        Log.e(TAG, "stopRecord: ")
        // Playback is set up from the file that was just recorded before the countdown is
        // cancelled.
        setUpPlayer(recordFile.path)
        counter?.cancel()
        counter = null

        Glide.with(this)
            .load(R.raw.loader)
            .dontAnimate()
            .into(binding.recordButton)
    }


    fun setPause() {
        // Toggles playback; starting also switches the record area to the animated loader.
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
            binding.btnPlay.setImageResource(R.drawable.ic_play_white)
        } else {
            Glide.with(this)
                .asGif()
                .load(R.raw.loader)
                .into(binding.recordButton)

            mMediaPlayer.start()
            // The icon after starting depends on firstTimePlay, which the completion listener sets
            // back to true.
            if (firstTimePlay) {
                binding.btnPlay.setImageResource(R.drawable.ic_pause_svg)
            } else {
                binding.btnPlay.setImageResource(R.drawable.ic_play_white)
            }
        }
    }

    fun setUpPlayer(filePath: String) {
        // Releases the previous take's player, so only one player is held at a time.
        if (::mMediaPlayer.isInitialized) mMediaPlayer.release()
        mMediaPlayer = MediaPlayer()
        try {
            mMediaPlayer.setDataSource(filePath)
            mMediaPlayer.prepare()
        } catch (e: IOException) {
            // A failed prepare is only printed; setAudioProgress still reads this player's
            // position and duration.
            e.printStackTrace()
        }

        setAudioProgress()

        mMediaPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                firstTimePlay = true
                binding.btnPlay.setImageResource(R.drawable.ic_play_white)
            }
        })
    }


    /**
     * Sizes the seek bar to the clip: a 12,400 ms clip gives max 12400 and a total label of
     * "00:12".
     */
    fun setAudioProgress() {
        current_pos = mMediaPlayer.currentPosition.toDouble()
        total_duration = mMediaPlayer.duration.toDouble()
        binding.totalTime.text = timerConversion(total_duration)
        Log.d("Audio Time", "" + timerConversion(total_duration))
        binding.seekBar.max = total_duration.toInt()
        val mHandler = Handler()
        // Captured so the polling loop keeps reading this instance even after mMediaPlayer is
        // reassigned for a later take.
        val player = mMediaPlayer
        // Polls this player's position once a second and reschedules itself. Once the player is
        // released, MediaPlayer throws IllegalStateException and the loop is not posted again.
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                try {
                    current_pos = player.currentPosition.toDouble()
                    binding.seekBar.progress = current_pos.toInt()
                    mHandler.postDelayed(this, 1000)
                } catch (ed: IllegalStateException) {
                    ed.printStackTrace()
                }
            }
        }, 1000)
    }


    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up; 3,725,000 gives hrs 1, mns 62 %
     * 60 = 2, scs 5000 / 1000 = 5, so "01:02:05".
     */
    fun timerConversion(value: Double): String {

        val audioTime: String
        val dur = value.toInt()
        val hrs = dur / 3600000
        val mns = dur / 60000 % 60
        val scs = dur % 60000 / 1000
        audioTime = if (hrs > 0) {
            String.format("%02d:%02d:%02d", hrs, mns, scs)
        } else {
            String.format("%02d:%02d", mns, scs)
        }

        return audioTime
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement ItemClickListener; otherwise mListener stays null and
        // OK only closes the sheet.
        if (context is ItemClickListener) {
            this.mListener = context
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A take still running when the sheet closes is stopped, and the player is released.
        counter?.cancel()
        audioRecorder.stop()
        if (::mMediaPlayer.isInitialized) mMediaPlayer.release()
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped on detach so the fragment holds no reference to the activity afterwards.
        this.mListener = null
    }

    /**
     * Receives the absolute path of the recorded file when OK is tapped.
     */
    interface ItemClickListener {
        fun onItemClick(item: String)
    }

    companion object {
        const val TAG = "RecordEmployerAudioFrag"
    }
}
