/*
 * Abstract binding for the fragment_employer_audio_recording layout that holds final references to
 * fourteen of its views and offers static inflate and bind factories. The overloads without a
 * component pass DataBindingUtil's default component on to the deprecated overloads, which call
 * ViewDataBinding.inflateInternal or bind with this layout's id. The constructor only stores the
 * view references a subclass hands it, so the fields are set once per binding and never
 * reassigned.
 */
package pk.brarira.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pk.brarira.R;

public abstract class FragmentEmployerAudioRecordingBinding extends ViewDataBinding {
    @NonNull
    public final TextView btnOk;

    @NonNull
    public final ImageButton btnPlay;

    @NonNull
    public final LinearLayout btnStop;

    @NonNull
    public final RelativeLayout clSeekBarContainer;

    @NonNull
    public final ImageView ivCancel;

    @NonNull
    public final ImageView ivCloseDialog;

    @NonNull
    public final LinearLayout llRecording;

    @NonNull
    public final ImageView recordButton;

    @NonNull
    public final RelativeLayout rlAudioLayout;

    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final TextView totalTime;

    @NonNull
    public final TextView tvRecordingTimer;

    @NonNull
    public final TextView tvRecoringStatus;

    /**
     * The subclass does the view lookup and casting and passes the results here in this fixed
     * parameter order. Swapping two arguments of the same type, such as the three TextViews, would
     * silently point fields at the wrong views. _localFieldCount goes to ViewDataBinding for
     * observable-field tracking, and the shown subclass passes 0.
     */
    protected FragmentEmployerAudioRecordingBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView btnOk, ImageButton btnPlay, LinearLayout btnStop, RelativeLayout clSeekBarContainer,
            ImageView ivCancel, ImageView ivCloseDialog, LinearLayout llRecording, ImageView recordButton,
            RelativeLayout rlAudioLayout, LinearLayout rootLayout, SeekBar seekBar, TextView totalTime,
            TextView tvRecordingTimer, TextView tvRecoringStatus) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnOk = btnOk;
        this.btnPlay = btnPlay;
        this.btnStop = btnStop;
        this.clSeekBarContainer = clSeekBarContainer;
        this.ivCancel = ivCancel;
        this.ivCloseDialog = ivCloseDialog;
        this.llRecording = llRecording;
        this.recordButton = recordButton;
        this.rlAudioLayout = rlAudioLayout;
        this.rootLayout = rootLayout;
        this.seekBar = seekBar;
        this.totalTime = totalTime;
        this.tvRecordingTimer = tvRecordingTimer;
        this.tvRecoringStatus = tvRecoringStatus;
    }

    @NonNull
    public static FragmentEmployerAudioRecordingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // The default component comes from DataBindingUtil, so callers that never set a
        // DataBindingComponent get the same result as the component overload with that default.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentEmployerAudioRecordingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id fixes which XML is inflated, and the cast result only matches this class
        // when that layout produces this binding type. With attachToRoot false, root is used only
        // for layout parameters.
        return ViewDataBinding.<FragmentEmployerAudioRecordingBinding>inflateInternal(inflater, R.layout.fragment_employer_audio_recording, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentEmployerAudioRecordingBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the returned root view is not attached anywhere and the caller
        // must add binding.getRoot() to a container itself.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentEmployerAudioRecordingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<FragmentEmployerAudioRecordingBinding>inflateInternal(inflater, R.layout.fragment_employer_audio_recording, null, false, component);
    }

    public static FragmentEmployerAudioRecordingBinding bind(@NonNull View view) {
        // Binds a view tree that is already inflated instead of inflating a new one. This is how a
        // view created elsewhere from this layout gets its typed field references.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentEmployerAudioRecordingBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view came from fragment_employer_audio_recording, since bind looks
        // the binding up by that layout id.
        return (FragmentEmployerAudioRecordingBinding)bind(component, view, R.layout.fragment_employer_audio_recording);
    }
}
