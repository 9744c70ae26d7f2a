/*
 * Declares the typed view fields of the activity_webview layout and static factories that inflate
 * or bind that layout through Android data binding. Each factory without a component argument
 * passes DataBindingUtil.getDefaultComponent() to its deprecated twin. That twin calls
 * ViewDataBinding.inflateInternal or bind with R.layout.activity_webview, and the library creates
 * the concrete subclass. The subclass finds the views and passes them to the protected
 * constructor, which stores them in final fields, so each view reference is fixed for the
 * binding's lifetime.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import pk.brarira.R;
import pk.brarira.utils.VideoEnabledWebView;

public abstract class ActivityWebviewBinding extends ViewDataBinding {
    @NonNull
    public final Button bBack;
    @NonNull
    public final Button bRetry;
    @NonNull
    public final ConstraintLayout clContainer;
    @NonNull
    public final ConstraintLayout clMainWebview;
    @NonNull
    public final ConstraintLayout errorLayout;
    @NonNull
    public final ImageView ivBack;
    /**
     * Despite its prefix, this field holds a TextView.
     */
    @NonNull
    public final TextView ivHome;
    @NonNull
    public final ImageView ivImage;
    @NonNull
    public final ImageView ivPoweredBy;
    @NonNull
    public final ImageView ivSplash;
    @NonNull
    public final RelativeLayout nonVideoLayout;
    @NonNull
    public final ConstraintLayout splashLayout;
    @NonNull
    public final SwipeRefreshLayout swipetorefresh;
    @NonNull
    public final RelativeLayout toolbar;
    @NonNull
    public final TextView tvError;
    @NonNull
    public final TextView tvErrorHeading;
    @NonNull
    public final VideoEnabledWebView webView;
    @NonNull
    public final View whiteBackground;
    /**
     * _localFieldCount is the number of observable fields the subclass tracks; the view arguments
     * follow the same order as the fields they fill.
     */
    protected ActivityWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button bBack, Button bRetry, ConstraintLayout clContainer,
        ConstraintLayout clMainWebview, ConstraintLayout errorLayout, ImageView ivBack,
        TextView ivHome, ImageView ivImage, ImageView ivPoweredBy, ImageView ivSplash,
        RelativeLayout nonVideoLayout, ConstraintLayout splashLayout,
        SwipeRefreshLayout swipetorefresh, RelativeLayout toolbar, TextView tvError,
        TextView tvErrorHeading, VideoEnabledWebView webView, View whiteBackground) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bBack = bBack;
        this.bRetry = bRetry;
        this.clContainer = clContainer;
        this.clMainWebview = clMainWebview;
        this.errorLayout = errorLayout;
        this.ivBack = ivBack;
        this.ivHome = ivHome;
        this.ivImage = ivImage;
        this.ivPoweredBy = ivPoweredBy;
        this.ivSplash = ivSplash;
        this.nonVideoLayout = nonVideoLayout;
        this.splashLayout = splashLayout;
        this.swipetorefresh = swipetorefresh;
        this.toolbar = toolbar;
        this.tvError = tvError;
        this.tvErrorHeading = tvErrorHeading;
        this.webView = webView;
        this.whiteBackground = whiteBackground;
    }

  /**
   * The root supplies layout params to the inflated view; when attachToRoot is true, the view is
   * also added to it.
   */
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The library picks the concrete binding class from the layout id, which is why the result can
    // be typed as this abstract class.
    return ViewDataBinding.<ActivityWebviewBinding>inflateInternal(inflater, R.layout.activity_webview, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * to a hierarchy.
   */
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityWebviewBinding>inflateInternal(inflater, R.layout.activity_webview, null, false, component);
  }

  /**
   * Wraps a view that is already inflated; it is expected to be the root of activity_webview.
   */
  public static ActivityWebviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityWebviewBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind looks up the binding by layout id; the cast relies on that id matching this
    // class.
    return (ActivityWebviewBinding)bind(component, view, R.layout.activity_webview);
  }
}
