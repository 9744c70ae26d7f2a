/*
 * Turns a view's root tag into a layout id and builds the generated binding for that layout.
 * getDataBinder asks getLayoutId for the tag's layout before it chooses a class, so a view is
 * never bound as a layout its tag does not name. convertBrIdToString reads binding variable names
 * from BR_NAMES by position.
 */
package androidx.databinding;

import android.view.View;

import pk.brarira.R;
import pk.brarira.databinding.ActivityWebviewBindingImpl;
import pk.brarira.databinding.FragmentAudioBindingImpl;
import pk.brarira.databinding.FragmentEmployerAudioRecordingBindingImpl;
import pk.brarira.databinding.FragmentPermissionBindingImpl;

/**
 * The mapper that DataBindingUtil looks up: it binds each of the app's four data-binding layouts,
 * known by the tag on its root, to its binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Indexed by variable id: id 0 gives "_all" and id 4 gives "vm".
     */
    private static final String[] BR_NAMES = {"_all", "buttonText", "text", "title", "vm"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // A root without a tag cannot be matched to any layout.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // For example, tag "layout/fragment_audio_0" maps to R.layout.fragment_audio, so only that
        // layoutId passes this check.
        if (getLayoutId(tag.toString()) != layoutId) {
            throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.activity_webview) {
            return new ActivityWebviewBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_audio) {
            return new FragmentAudioBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_employer_audio_recording) {
            return new FragmentEmployerAudioRecordingBindingImpl(component, view);
        }
        // fragment_permission, the fourth mapped layout, takes this final return.
        return new FragmentPermissionBindingImpl(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag is switched on as the empty string, which falls to the default case.
        switch (tag == null ? "" : tag) {
            case "layout/activity_webview_0":
                return R.layout.activity_webview;
            case "layout/fragment_audio_0":
                return R.layout.fragment_audio;
            case "layout/fragment_employer_audio_recording_0":
                return R.layout.fragment_employer_audio_recording;
            case "layout/fragment_permission_0":
                return R.layout.fragment_permission;
            default:
                return 0;
        }
    }

    @Override
    public String convertBrIdToString(int id) {
        // Ids outside 0 to 4, negative ones included, give null rather than an index error.
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
