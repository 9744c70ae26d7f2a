/*
 * Records a short video with CameraView, plays it back through ExoPlayer and hands the result to
 * the hosting activity. When the arguments carry a video path, the fragment opens straight into
 * review with Retake and Confirm shown; otherwise it sets up the camera, and Record captures into
 * an app-specific external folder. Recording ends either from Stop or from a 30-second countdown,
 * and in both cases CameraView reports the file in onVideoTaken, which stores its path and
 * prepares the player. Button visibility switches the screen between recording and review, and
 * Confirm finishes the activity with RESULT_OK. A bundled audio prompt starts with the view, is
 * recreated on resume and is stopped or released on pause, stop and destroy.
 */
package pk.brarira.camera.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import butterknife.BindView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Mode;

import java.io.File;
import java.util.List;

import pk.brarira.R;
import pk.brarira.camera.callback.CameraViewCallback;
import pk.brarira.camera.vm.CameraViewModel;

/**
 * Implements Player.EventListener so initializePlayer can register the fragment on the player;
 * every callback below has an empty body.
 */
public class VideoFragment extends Fragment implements Player.EventListener {


    private View view;

    /**
     * onCreateView assigns each of these annotated fields itself with findViewById.
     */
    @BindView(R.id.camera)
    CameraView videoRecord;
    @BindView(R.id.player)
    PlayerView playerView;
    @BindView(R.id.tvTimer)
    TextView tvTimer;
    @BindView(R.id.btnPlay)
    ImageButton btnPlay;
    @BindView(R.id.btnStop)
    ImageButton btnStop;
    @BindView(R.id.btnConfirm)
    RelativeLayout btnConfirm;
    @BindView(R.id.llBlockScreen)
    LinearLayout llBlockScreen;
    @BindView(R.id.btnRetake)
    ImageView btnRetake;
    @BindView(R.id.btnAudio)
    ImageView btnAudio;
    @BindView(R.id.btnBack)
    ImageView btnBack;
    @BindView(R.id.tvHeading)
    TextView tvHeading;
    @BindView(R.id.ivGif)
    ImageView ivGif;

    private String cnic;
    /**
     * Path of the clip under review. It is set from the arguments or by onVideoTaken, and Retake
     * clears it.
     */
    private String videoPath = "";
    /**
     * Path passed in through newInstance. Confirm compares it with videoPath to tell whether the
     * user kept the passed-in video.
     */
    private String alreadyVideoExist;
    private String pictureDisplay;

    private static final long START_TIME_IN_MILLIS = 40000;
    private CountDownTimer countDownTimer = null;
    private CountDownTimer uploadVideoTimer = null;
    private MediaPlayer mp;

    SimpleExoPlayer player;
    int currentWindow = 0;
    long playbackPosition = 0;
    private CameraViewCallback cameraViewCallback;


    private WorkManager mWorkManager;
    private LiveData<List<WorkInfo>> mSavedWorkInfo;
    private CameraViewModel viewModel;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Extra keys for the result Intent built by Confirm. They are package-private, so other
     * classes in this package can read the result with them.
     */
    static final String KEY_VIDEO_PATH = "key_video_path";
    static final String KEY_VIDEO_DEST_PATH = "key_video_dest_path";
    static final String KEY_CNIC = "key_cnic";
    static final String TAG_OUTPUT = "OUTPUT";

    public VideoFragment() {
    }

    /**
     * Stores both values under "cnic" and "videoPath", the keys onCreate reads back.
     */
    public static VideoFragment newInstance(String cnic, String video) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString("cnic", cnic);
        args.putString("videoPath", video);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video, container, false);
        videoRecord = view.findViewById(R.id.camera);
        playerView = view.findViewById(R.id.player);
        tvTimer = view.findViewById(R.id.tvTimer);
        btnPlay = view.findViewById(R.id.btnPlay);
        btnStop = view.findViewById(R.id.btnStop);
        btnRetake = view.findViewById(R.id.btnRetake);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        llBlockScreen = view.findViewById(R.id.llBlockScreen);
        btnAudio = view.findViewById(R.id.btnAudio);
        btnBack = view.findViewById(R.id.btnBack);
        tvHeading = view.findViewById(R.id.tvHeading);
        ivGif = view.findViewById(R.id.ivGif);

        playerView.setVisibility(View.GONE);
        tvTimer.setVisibility(View.GONE);
        btnStop.setVisibility(View.INVISIBLE);
        btnRetake.setVisibility(View.INVISIBLE);
        btnConfirm.setVisibility(View.INVISIBLE);

        mWorkManager = WorkManager.getInstance(getContext());
        mSavedWorkInfo = mWorkManager.getWorkInfosByTagLiveData(TAG_OUTPUT);


        // Must run after the findViewById calls, because playAudio sets the btnAudio icon and the
        // click handlers reference the bound views.
        eventListener();
        playAudio();
        return view;
    }

    /**
     * Creates a fresh MediaPlayer on each call. A stopped MediaPlayer cannot start again without
     * being prepared, so the speaker button and onResume replay the prompt by recreating it. The
     * icon reflects whether start actually took effect.
     */
    private void playAudio() {
        if (mp != null) mp.release();
        mp = MediaPlayer.create(getActivity(), R.raw.video_record);
        mp.start();

        if (mp.isPlaying()) {
            btnAudio.setImageResource(R.drawable.speaker_filled);
        } else {
            btnAudio.setImageResource(R.drawable.speaker_unfilled);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cnic = getArguments().getString("cnic");
            alreadyVideoExist = getArguments().getString("videoPath");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Highlight part of the heading in the button colour
        Spannable wordtoSpan = new SpannableString(getResources().getString(R.string.video_recording_text));
        // The span covers characters 11 up to but not including 24, so the heading string must be
        // at least 24 characters long or setSpan throws.
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.video_button)), 11, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvHeading.setText(wordtoSpan);

        // A passed-in video skips the camera and goes straight to review. The player gets that
        // path through setUp.
        if (!alreadyVideoExist.equalsIgnoreCase("")) {
            videoPath = alreadyVideoExist;
            tvTimer.setVisibility(View.GONE);
            btnRetake.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.VISIBLE);
            btnStop.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.VISIBLE);

            setUp();
        } else {
            initCamera();
        }
    }

    /**
     * Always makes sure a player exists and is attached to the view, but prepares media only when
     * a path is set. Right after a retake the player therefore stays empty until onVideoTaken
     * calls this again.
     */
    private void setUp() {

        initializePlayer();
        if (videoPath.equalsIgnoreCase(""))
            return;
        // A plain filesystem path parses into a URI without a scheme, and ExoPlayer's default data
        // source reads such a URI as a local file.
        Uri videoUri = Uri.parse(videoPath);
        buildMediaSource(videoUri);

    }

    /**
     * Builds the player only when the field is null, so repeated setUp calls reuse it.
     * releasePlayer nulls the field to force a rebuild. playWhenReady is false so the clip does
     * not start playing on its own.
     */
    private void initializePlayer() {

        if (player == null) {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            player = new SimpleExoPlayer.Builder(getActivity()).build();
            player.setPlayWhenReady(false);
            player.addListener(this);

            playerView.setPlayer(player);
        }
    }


    /**
     * A progressive source fits a single local mp4. prepare loads the media, but playback waits
     * because playWhenReady was set to false.
     */
    private void buildMediaSource(Uri mUri) {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), getString(R.string.app_name)),
                bandwidthMeter);


        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(mUri));


        player.prepare(mediaSource);
    }


    /**
     * Tying the camera to the view's lifecycle owner lets CameraView open and close it along with
     * that lifecycle.
     */
    private void initCamera() {
        videoRecord.setLifecycleOwner(getViewLifecycleOwner());
        videoRecord.setMode(Mode.VIDEO);
        // Retake and Record run this again, so the previous listener goes first.
        videoRecord.clearCameraListeners();
        videoRecord.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {

            }

            @Override
            public void onVideoTaken(VideoResult result) {
                // A Video was taken!
                videoPath = result.getFile().getPath();
                setUp();
            }

            @Override
            public void onVideoRecordingStart() {
                tvTimer.setVisibility(View.VISIBLE);
                if (countDownTimer != null)
                    countDownTimer.cancel();
                // Sets a 30-second limit with one-second ticks. For example, 29,400 ms left gives
                // 29 and shows "00:29"; the clamps keep the text between 00:00 and 00:30.
                countDownTimer = new CountDownTimer(30000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        int time = (int) (millisUntilFinished / 1000);
                        if (time < 0)
                            time = 0;
                        if (time > 30)
                            time = 30;

                        tvTimer.setText(String.format("00:%02d", time));
                    }

                    // Ends the recording at the limit and switches to the same review layout Stop
                    // uses. The player receives its media once onVideoTaken fires.
                    public void onFinish() {
                        videoRecord.stopVideo();
                        tvTimer.setVisibility(View.GONE);
                        btnRetake.setVisibility(View.VISIBLE);
                        playerView.setVisibility(View.VISIBLE);
                        btnStop.setVisibility(View.GONE);
                        btnPlay.setVisibility(View.GONE);
                        btnConfirm.setVisibility(View.VISIBLE);
                    }
                };
                countDownTimer.start();
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause always releases the player and nulls it, so it is rebuilt here. Below API 24
        // this happens only when there is no player.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || player == null)) {
            setUp();
        }

        if (mp == null)
            playAudio();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopping a recording in progress still delivers onVideoTaken. Otherwise an open camera
        // is closed. The player is released last, and onResume rebuilds it.
        if (mp.isPlaying())
            mp.stop();

        if (videoRecord.isTakingVideo())
            videoRecord.stopVideo();
        else if (videoRecord.isOpened())
            videoRecord.close();

        releasePlayer();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Releasing and nulling mp here is what makes onResume's null check recreate the prompt.
        if (mp != null) {
            if (mp.isPlaying())
                mp.stop();
            mp.release();
            mp = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the player and the prompt once more, because each release step checks for null
        // and can safely run again after onPause and onStop.
        releasePlayer();
        if (mp != null) {
            if (mp.isPlaying())
                mp.stop();
            mp.release();
            mp = null;
        }
    }

    private void eventListener() {

        btnBack.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });

        // Pressing while the prompt plays stops it. Pressing again calls playAudio, which creates
        // a new MediaPlayer instead of restarting the stopped one.
        btnAudio.setOnClickListener(v -> {
            if (mp != null) {
                if (mp.isPlaying()) {
                    mp.stop();
                    btnAudio.setImageResource(R.drawable.speaker_unfilled);
                } else
                    playAudio();
            }
        });

        // Stops the prompt first so it is not recorded. If Stop or onPause closed the camera, the
        // handler reopens it, registers the listener again and hides the player.
        btnPlay.setOnClickListener(v -> {

            if (mp.isPlaying())
                mp.stop();

            if (!videoRecord.isOpened()) {
                videoRecord.open();
                initCamera();
                playerView.setVisibility(View.GONE);

            }
            btnStop.setVisibility(View.VISIBLE);

            File sd = new File(String.valueOf(getContext() != null ? getContext().getExternalFilesDir("Brarira") : null));
            if (!sd.exists()) {
                sd.mkdirs();
            }
            // A timestamp in the name keeps each take in its own file, for example
            // brarira_video_<millis>.mp4.
            File file = new File(sd, "brarira_video_" + System.currentTimeMillis() + ".mp4");
            videoRecord.takeVideo(file);
        });

        // Acts only while recording. Cancelling the countdown stops its onFinish from calling
        // stopVideo again later on a closed camera.
        btnStop.setOnClickListener(v -> {
            if (videoRecord.isTakingVideo()) {
                videoRecord.stopVideo();
                videoRecord.close();
                if (countDownTimer != null)
                    countDownTimer.cancel();
                btnRetake.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
                btnStop.setVisibility(View.GONE);
                btnConfirm.setVisibility(View.VISIBLE);
                tvTimer.setVisibility(View.GONE);
            }
        });

        // Does nothing until a take exists. Releasing the player drops the old clip, so the next
        // setUp builds a fresh one; initCamera registers the listener again before the next
        // Record.
        btnRetake.setOnClickListener(v -> {

            if (videoPath.equalsIgnoreCase(""))
                return;

            videoPath = "";
            btnPlay.setVisibility(View.VISIBLE);
            btnRetake.setVisibility(View.INVISIBLE);
            playerView.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.INVISIBLE);

            releasePlayer();
            initCamera();
        });

        btnConfirm.setOnClickListener(v -> {

            // An existing video is confirmed without extras; the caller already holds the path it
            // passed in. A new recording, a retake included, returns the source path, the
            // destination directory and the cnic under the KEY_ constants.
            if (!alreadyVideoExist.equalsIgnoreCase("") && alreadyVideoExist.equals(videoPath)) {

                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                // The destination directory is created before its path goes into the result, so
                // the receiving side gets an existing folder.
                File sd = new File(String.valueOf(getContext() != null ? getContext().getExternalFilesDir("Brarira/temp") : null));
                if (!sd.exists()) {
                    sd.mkdirs();
                }

                Intent intent = new Intent();
                intent.putExtra(KEY_VIDEO_PATH, videoPath);
                intent.putExtra(KEY_VIDEO_DEST_PATH, sd.getPath());
                intent.putExtra(KEY_CNIC, cnic);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Nulling the field after release is what lets initializePlayer build a new player later.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }


    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }
}
