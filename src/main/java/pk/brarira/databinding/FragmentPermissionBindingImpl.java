/*
 * Concrete permission binding that writes title, buttonText and text into three TextViews. Each
 * setter stores its value, sets its own dirty bit (0x1, 0x2, 0x4), reports the change under ids 3,
 * 1 and 2, and requests a rebind. executeBindings takes and clears the flags under the lock, then
 * updates a view only when its bit or the invalidate-all bit 0x8 is set. Only toolbar and iv_back
 * are found by id; slots 0 to 3 of the bindings array are the tagged views.
 */
package pk.brarira.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import pk.brarira.R;

public class FragmentPermissionBindingImpl extends FragmentPermissionBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final TextView mboundView1;

    static {
        // Slots 4 and 5 follow the tagged views 0 to 3, so mapBindings needs a size of 6.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.iv_back, 5);
    }
    private long mDirtyFlags = -1L;

    public FragmentPermissionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentPermissionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Button) bindings[3]
            , (RelativeLayout) bindings[0]
            , (ImageView) bindings[5]
            , (RelativeLayout) bindings[4]
            , (TextView) bindings[2]
            );
        this.bRetry.setTag(null);
        this.clPermissions.setTag(null);
        // Slot 1 is the title TextView, kept private because it is driven only by mTitle.
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.tvPermissionText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 matches every mask tested in executeBindings, so the next pass writes all
                // three strings, including nulls.
                mDirtyFlags = 0x8L;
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
        boolean variableSet = true;
        // A value that is not a String throws ClassCastException at the cast. Unknown ids return
        // false instead of throwing.
        if (3 == variableId) {
            setTitle((String) variable);
        }
        else if (1 == variableId) {
            setButtonText((String) variable);
        }
        else if (2 == variableId) {
            setText((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized(this) {
            // Only this string's bit is set, so a pass after just setTitle rewrites only the title
            // view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setButtonText(@Nullable String ButtonText) {
        this.mButtonText = ButtonText;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setText(@Nullable String Text) {
        this.mText = Text;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags in one locked step means a setter running after it
            // sets its bit again for a later pass, so the change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String Title = mTitle;
        java.lang.String ButtonText = mButtonText;
        java.lang.String Text = mText;
        // 0xa is 0x2 or 0x8. If only setButtonText ran, flags are 0x2, which matches here but not
        // 0x9 or 0xc, so bRetry alone is updated.
        if ((dirtyFlags & 0xaL) != 0) {
            TextViewBindingAdapter.setText(this.bRetry, ButtonText);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, Title);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            TextViewBindingAdapter.setText(this.tvPermissionText, Text);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The variables are plain Strings with no observable fields, so no field change ever asks
        // for a rebind.
        return false;
    }
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): buttonText
        flag 2 (0x4L): text
        flag 3 (0x8L): null
    flag mapping end*/
}
