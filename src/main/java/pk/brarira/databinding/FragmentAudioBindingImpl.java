/*
 * Concrete binding for fragment_audio that maps views to slots and keeps them in step with three
 * Boolean LiveData values read from the vm variable. Each LiveData is registered as a local field,
 * indexed 0 to 2. When a value changes, onFieldChange sets that field's dirty bit and asks for a
 * rebind. setVm sets bit 0x8, and invalidateAll sets 0x10. executeBindings takes a snapshot of the
 * bits, re-reads only the values that the set bits touch, and updates only the dependent views.
 * The save button, the visibilities and the start/stop icon all follow from these values.
 */
package pk.brarira.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import pk.brarira.R;
import pk.brarira.audio.vm.AudioViewModel;

public class FragmentAudioBindingImpl extends FragmentAudioBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Views that carry no expressions get slots 8 to 17; the bound views are found by their
        // layout tags and fill slots 0 to 7.
        sViewsWithIds.put(R.id.vgActionBar, 8);
        sViewsWithIds.put(2131296556, 9);
        sViewsWithIds.put(R.id.imgVoiceNote, 10);
        sViewsWithIds.put(R.id.guideline2, 11);
        sViewsWithIds.put(2131296852, 12);
        sViewsWithIds.put(R.id.seekBar, 13);
        sViewsWithIds.put(R.id.tvStartTime, 14);
        sViewsWithIds.put(R.id.tvEndTime, 15);
        sViewsWithIds.put(R.id.ivTapToRecord, 16);
        sViewsWithIds.put(R.id.tvTapToRecord, 17);
    }

    public FragmentAudioBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is the array size, one more than the highest slot index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private FragmentAudioBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 local fields: isRecordingSessionStarted, isPlayingLastMedia and isRecording, at
        // indexes 0, 1 and 2.
        super(bindingComponent, root, 3
            , (android.widget.Button) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.SeekBar) bindings[13]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[17]
            , (android.widget.LinearLayout) bindings[8]
            , (android.view.View) bindings[12]
            );
        // Clears the tags that mapBindings used to place slots 0 to 7.
        this.btnSave.setTag(null);
        this.clRecordingView.setTag(null);
        this.clSeekBarContainer.setTag(null);
        this.clTapToRecordView.setTag(null);
        this.imgVoiceRecordingCircleIcon.setTag(null);
        this.ivDeleteRecording.setTag(null);
        this.ivStartStopMedia.setTag(null);
        this.textView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 falls inside every mask that executeBindings tests against mDirtyFlags, so
                // the next pass recomputes every bound view.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4 is the binding id of the "vm" variable
        if (4 == variableId) {
            setVm((pk.brarira.audio.vm.AudioViewModel) variable);
        }
        else {
            // Unknown ids return false, so the caller can tell that this layout has no such
            // variable.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable pk.brarira.audio.vm.AudioViewModel Vm) {
        // The model is stored before the flag is set, so the next executeBindings reads the new
        // model; requestRebind then schedules that pass.
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // localFieldId is the index given to updateLiveDataRegistration; each case turns a
            // change in one LiveData into its own dirty bit.
            case 0 :
                return onChangeVmIsRecordingSessionStarted((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeVmIsPlayingLastMedia((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeVmIsRecording((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmIsRecordingSessionStarted(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsRecordingSessionStarted, int fieldId) {
        // fieldId 0 stands for the whole value changing; any other id is ignored and returns
        // false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 is covered only by masks 0x1f and 0x1e, so this change updates just the start/stop
     * icon.
     */
    private boolean onChangeVmIsPlayingLastMedia(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsPlayingLastMedia, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 feeds masks 0x1e and 0x1c: the icon, the save button and four visibilities.
     */
    private boolean onChangeVmIsRecording(androidx.lifecycle.MutableLiveData<java.lang.Boolean> VmIsRecording, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared under the lock; a change arriving during the pass sets
        // fresh bits and causes another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MutableLiveData<Boolean> vmIsRecordingSessionStarted = null;
        MutableLiveData<Boolean> vmIsPlayingLastMedia = null;
        MutableLiveData<Boolean> vmIsRecording = null;
        boolean vmIsRecordingSessionStarted1 = false;
        boolean vmIsPlayingLastMedia1 = false;
        boolean vmIsRecording1 = false;
        AudioViewModel vm = mVm;
        int vmIsRecordingSessionStartedViewGONEViewVISIBLE = 0;
        boolean vmIsRecordingBooleanFalseBooleanTrue = false;
        int vmIsRecordingViewINVISIBLEViewVISIBLE = 0;
        int vmIsRecordingViewVISIBLEViewGONE = 0;
        int vmIsRecordingViewGONEViewVISIBLE = 0;
        int vmIsRecordingViewVISIBLEViewINVISIBLE = 0;
        // Starts true, so while recording the icon stays stop_btn without reading the playing
        // state.
        boolean vmIsRecordingVmIsPlayingLastMedia = true;
        Drawable vmIsRecordingVmIsPlayingLastMediaIvStartStopMediaAndroidDrawableStopBtnIvStartStopMediaAndroidDrawablePlayBtn = null;

        if ((dirtyFlags & 0x1fL) != 0) {
            // 0x19 means the session-started LiveData changed (0x1), a new vm was set (0x8), or
            // everything was invalidated (0x10).
            if ((dirtyFlags & 0x19L) != 0) {
                if (vm != null) {
                    // read vm.isRecordingSessionStarted
                    vmIsRecordingSessionStarted = vm.isRecordingSessionStarted();
                }
                // Observes the current LiveData in slot 0, and passing null, as with a null vm,
                // drops the old observation; LiveData changes arrive only after a LifecycleOwner
                // is set on the binding.
                updateLiveDataRegistration(0, vmIsRecordingSessionStarted);

                // read vm.isRecordingSessionStarted.getValue()
                vmIsRecordingSessionStarted1 = ViewDataBinding.safeUnbox(vmIsRecordingSessionStarted != null ? vmIsRecordingSessionStarted.getValue() : null);

                // read vm.isRecordingSessionStarted ? View.GONE : View.VISIBLE
                vmIsRecordingSessionStartedViewGONEViewVISIBLE = vmIsRecordingSessionStarted1 ? View.GONE : View.VISIBLE;
            }
            // 0x1e adds the playing bit 0x2 to the recording triggers; isRecording is re-read even
            // when only playing changed, because the icon depends on both values.
            if ((dirtyFlags & 0x1eL) != 0) {
                if (vm != null) {
                    // read vm.isRecording
                    vmIsRecording = vm.isRecording();
                }
                updateLiveDataRegistration(2, vmIsRecording);

                // read vm.isRecording.getValue()
                vmIsRecording1 = ViewDataBinding.safeUnbox(vmIsRecording != null ? vmIsRecording.getValue() : null);

                // the playing state is only read while not recording
                if (vmIsRecording1) {
                    // 0x200 and 0x400 live only in this local copy and never reach mDirtyFlags.
                    dirtyFlags |= 0x400L;
                }
                else {
                    dirtyFlags |= 0x200L;
                }

                // 0x1c leaves out 0x2, so a change to isPlayingLastMedia alone neither computes
                // nor applies these values.
                if ((dirtyFlags & 0x1cL) != 0) {
                    // For example, with recording true, save is disabled, the seek bar container
                    // is INVISIBLE, the circle icon is VISIBLE, delete is GONE and textView is
                    // VISIBLE; with false, each of these flips.
                    vmIsRecordingBooleanFalseBooleanTrue = !vmIsRecording1;
                    vmIsRecordingViewINVISIBLEViewVISIBLE = vmIsRecording1 ? View.INVISIBLE : View.VISIBLE;
                    vmIsRecordingViewVISIBLEViewGONE = vmIsRecording1 ? View.VISIBLE : View.GONE;
                    vmIsRecordingViewGONEViewVISIBLE = vmIsRecording1 ? View.GONE : View.VISIBLE;
                    vmIsRecordingViewVISIBLEViewINVISIBLE = vmIsRecording1 ? View.VISIBLE : View.INVISIBLE;
                }
            }
        }
        // Only reached when isRecording was just read as false, so while recording this LiveData
        // is neither read nor re-registered.
        if ((dirtyFlags & 0x200L) != 0) {
                if (vm != null) {
                    // read vm.isPlayingLastMedia
                    vmIsPlayingLastMedia = vm.isPlayingLastMedia();
                }
                updateLiveDataRegistration(1, vmIsPlayingLastMedia);

                // read vm.isPlayingLastMedia.getValue()
                vmIsPlayingLastMedia1 = ViewDataBinding.safeUnbox(vmIsPlayingLastMedia != null ? vmIsPlayingLastMedia.getValue() : null);
        }

        if ((dirtyFlags & 0x1eL) != 0) {
                // Example: not recording with playing false gives play_btn; playing true gives
                // stop_btn; recording true keeps the default true and gives stop_btn.
                if (!vmIsRecording1) {
                    vmIsRecordingVmIsPlayingLastMedia = vmIsPlayingLastMedia1;
                }
                // read vm.isRecording || vm.isPlayingLastMedia ? stop_btn : play_btn
                vmIsRecordingVmIsPlayingLastMediaIvStartStopMediaAndroidDrawableStopBtnIvStartStopMediaAndroidDrawablePlayBtn = AppCompatResources.getDrawable(this.ivStartStopMedia.getContext(),
                        vmIsRecordingVmIsPlayingLastMedia ? R.drawable.stop_btn : R.drawable.play_btn);
        }
        // With a null vm, every unboxed value is false, so save is enabled, the seek bar, delete
        // and tap-to-record views are VISIBLE, the circle icon is GONE and textView is INVISIBLE.
        if ((dirtyFlags & 0x1cL) != 0) {
            this.btnSave.setEnabled(vmIsRecordingBooleanFalseBooleanTrue);
            this.clSeekBarContainer.setVisibility(vmIsRecordingViewINVISIBLEViewVISIBLE);
            this.imgVoiceRecordingCircleIcon.setVisibility(vmIsRecordingViewVISIBLEViewGONE);
            this.ivDeleteRecording.setVisibility(vmIsRecordingViewGONEViewVISIBLE);
            this.textView.setVisibility(vmIsRecordingViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            this.clTapToRecordView.setVisibility(vmIsRecordingSessionStartedViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x1eL) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.ivStartStopMedia, vmIsRecordingVmIsPlayingLastMediaIvStartStopMediaAndroidDrawableStopBtnIvStartStopMediaAndroidDrawablePlayBtn);
        }
    }
    /**
     * All ones until the constructor's invalidateAll replaces it with 0x10; bits 0x1 to 0x10 are
     * the ones stored here.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
