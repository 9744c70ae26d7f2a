/*
 * Concrete binding for the audio recording layout, which declares no variables or expressions, so
 * it only locates views and keeps one dirty flag. A static table maps thirteen view ids to slots 1
 * to 13 of the array that mapBindings fills, and slot 0 holds the tagged root. The public
 * constructor fills that array, and the private one casts each slot into the superclass fields.
 * Bit 0x1 of mDirtyFlags is the only flag: invalidateAll sets it, and executeBindings clears it
 * without touching any view.
 */
package pk.brarira.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import pk.brarira.R;

public class FragmentEmployerAudioRecordingBindingImpl extends FragmentEmployerAudioRecordingBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each value is a slot index in the bindings array. For example, R.id.btnOk maps to 13, so
        // bindings[13] becomes btnOk in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivCloseDialog, 1);
        sViewsWithIds.put(R.id.rlAudioLayout, 2);
        sViewsWithIds.put(R.id.record_button, 3);
        sViewsWithIds.put(R.id.tvRecoringStatus, 4);
        sViewsWithIds.put(R.id.tvRecordingTimer, 5);
        sViewsWithIds.put(R.id.llRecording, 6);
        sViewsWithIds.put(R.id.btnPlay, 7);
        sViewsWithIds.put(R.id.clSeekBarContainer, 8);
        sViewsWithIds.put(R.id.seekBar, 9);
        sViewsWithIds.put(R.id.totalTime, 10);
        sViewsWithIds.put(R.id.btnStop, 11);
        sViewsWithIds.put(R.id.ivCancel, 12);
        sViewsWithIds.put(R.id.btnOk, 13);
    }
    /**
     * Starting at -1 sets every bit, so hasPendingBindings reports true before the first
     * executeBindings runs.
     */
    private long mDirtyFlags = -1L;

    public FragmentEmployerAudioRecordingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 14 must cover the largest slot index, 13, plus slot 0 for the root. A smaller
        // size would leave the higher views without a slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private FragmentEmployerAudioRecordingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[13]
            , (ImageButton) bindings[7]
            , (LinearLayout) bindings[11]
            , (RelativeLayout) bindings[8]
            , (ImageView) bindings[12]
            , (ImageView) bindings[1]
            , (LinearLayout) bindings[6]
            , (ImageView) bindings[3]
            , (RelativeLayout) bindings[2]
            , (LinearLayout) bindings[0]
            , (SeekBar) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            );
        // rootLayout is bindings[0], the root view. Its layout tag is cleared before setRootTag
        // attaches this binding to root, so a later bind on that view can find it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reports every variable id as accepted but stores nothing, because the layout has no
        // variables to set.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only the flag is cleared; with no expressions there are no view updates to run.
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
