/*
 * Abstract binding for the fragment_permission layout that exposes five views and three bindable
 * strings: title, text and buttonText. The setters are abstract so the subclass can record which
 * value changed and schedule a rebind. The getters simply return the stored fields. The static
 * inflate and bind overloads resolve the default component and delegate to ViewDataBinding with
 * this layout's id.
 */
package pk.brarira.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pk.brarira.R;

public abstract class FragmentPermissionBinding extends ViewDataBinding {
    @NonNull
    public final Button bRetry;

    @NonNull
    public final RelativeLayout clPermissions;

    @NonNull
    public final ImageView ivBack;

    /**
     * These three fields are written only by the subclass setters and read by the getters and
     * executeBindings. They stay null until set, and null is accepted.
     */
    @Bindable
    protected String mButtonText;

    @Bindable
    protected String mText;

    @Bindable
    protected String mTitle;

    @NonNull
    public final RelativeLayout toolbar;

    @NonNull
    public final TextView tvPermissionText;

    /**
     * The order here must match the casts in the subclass constructor. The title TextView is not a
     * parameter because the subclass keeps it privately.
     */
    protected FragmentPermissionBinding(Object _bindingComponent, View _root, int _localFieldCount, Button bRetry,
            RelativeLayout clPermissions, ImageView ivBack, RelativeLayout toolbar, TextView tvPermissionText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bRetry = bRetry;
        this.clPermissions = clPermissions;
        this.ivBack = ivBack;
        this.toolbar = toolbar;
        this.tvPermissionText = tvPermissionText;
    }

    /**
     * Implementations must both store the value and mark it dirty. Assigning mButtonText directly
     * from a subclass would leave the Button showing the old text until something else triggers a
     * rebind.
     */
    public abstract void setButtonText(@Nullable String buttonText);

    public abstract void setText(@Nullable String text);

    public abstract void setTitle(@Nullable String title);

    @Nullable
    public String getText() {
        return mText;
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @Nullable
    public String getButtonText() {
        return mButtonText;
    }

    @NonNull
    public static FragmentPermissionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Passes DataBindingUtil's default component so callers without a custom component need
        // not supply one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentPermissionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentPermissionBinding>inflateInternal(inflater, R.layout.fragment_permission, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentPermissionBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the caller adds the returned root to a
        // container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentPermissionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentPermissionBinding>inflateInternal(inflater, R.layout.fragment_permission, null, false, component);
    }

    public static FragmentPermissionBinding bind(@NonNull View view) {
        // Wraps an already inflated fragment_permission view, casting the looked-up binding to
        // this type.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentPermissionBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentPermissionBinding)bind(component, view, R.layout.fragment_permission);
    }
}
