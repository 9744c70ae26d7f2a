/*
 * Declares the typed view fields of the fragment_audio layout, the bindable vm variable of type
 * AudioViewModel, and static factories that inflate or bind the layout. The factories forward to
 * ViewDataBinding.inflateInternal or bind with R.layout.fragment_audio, using the default
 * component when none is given. The concrete subclass supplies the found views to the protected
 * constructor and implements setVm, which stores the model in mVm and schedules a rebind. getVm
 * reads mVm back.
 */
package pk.brarira.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pk.brarira.R;
import pk.brarira.audio.vm.AudioViewModel;

public abstract class FragmentAudioBinding extends ViewDataBinding {
    @NonNull
    public final Button btnSave;
    @NonNull
    public final ConstraintLayout clRecordingView;
    @NonNull
    public final RelativeLayout clSeekBarContainer;
    @NonNull
    public final ConstraintLayout clTapToRecordView;
    @NonNull
    public final Guideline guideline2;
    @NonNull
    public final ImageView imgVoiceNote;
    /**
     * Despite its prefix, this field holds a TextView.
     */
    @NonNull
    public final TextView imgVoiceRecordingCircleIcon;
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final ImageView ivDeleteRecording;
    @NonNull
    public final ImageView ivStartStopMedia;
    @NonNull
    public final ImageView ivTapToRecord;
    @NonNull
    public final SeekBar seekBar;
    @NonNull
    public final TextView textView;
    @NonNull
    public final TextView tvEndTime;
    @NonNull
    public final TextView tvStartTime;
    @NonNull
    public final TextView tvTapToRecord;
    @NonNull
    public final LinearLayout vgActionBar;
    @NonNull
    public final View view;
    @Bindable
    protected AudioViewModel mVm;

    /**
     * _localFieldCount is how many observable fields the subclass tracks; the view arguments
     * follow the order of the fields.
     */
    protected FragmentAudioBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button btnSave, ConstraintLayout clRecordingView, RelativeLayout clSeekBarContainer,
        ConstraintLayout clTapToRecordView, Guideline guideline2, ImageView imgVoiceNote,
        TextView imgVoiceRecordingCircleIcon, ImageView ivBack, ImageView ivDeleteRecording,
        ImageView ivStartStopMedia, ImageView ivTapToRecord, SeekBar seekBar, TextView textView,
        TextView tvEndTime, TextView tvStartTime, TextView tvTapToRecord, LinearLayout vgActionBar,
        View view) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnSave = btnSave;
        this.clRecordingView = clRecordingView;
        this.clSeekBarContainer = clSeekBarContainer;
        this.clTapToRecordView = clTapToRecordView;
        this.guideline2 = guideline2;
        this.imgVoiceNote = imgVoiceNote;
        this.imgVoiceRecordingCircleIcon = imgVoiceRecordingCircleIcon;
        this.ivBack = ivBack;
        this.ivDeleteRecording = ivDeleteRecording;
        this.ivStartStopMedia = ivStartStopMedia;
        this.ivTapToRecord = ivTapToRecord;
        this.seekBar = seekBar;
        this.textView = textView;
        this.tvEndTime = tvEndTime;
        this.tvStartTime = tvStartTime;
        this.tvTapToRecord = tvTapToRecord;
        this.vgActionBar = vgActionBar;
        this.view = view;
    }

    /**
     * Implementations store the model and schedule a rebind; null is accepted and leads to the
     * views' default state.
     */
    public abstract void setVm(@Nullable AudioViewModel vm);

    @Nullable
    public AudioViewModel getVm() {
        return mVm;
    }

  @NonNull
  public static FragmentAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component; root supplies layout params and is attached to only when
    // attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAudioBinding>inflateInternal(inflater, R.layout.fragment_audio, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAudioBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must place the returned root
    // view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentAudioBinding>inflateInternal(inflater, R.layout.fragment_audio, null, false, component);
  }

  /**
   * Wraps a view that is already inflated; it is expected to be the root of fragment_audio.
   */
  public static FragmentAudioBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAudioBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind looks up the binding by layout id, and the cast relies on that id being
    // fragment_audio.
    return (FragmentAudioBinding)bind(component, view, R.layout.fragment_audio);
  }
}
