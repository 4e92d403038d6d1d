/*
 * Binds the fragment_feedback layout, whose FrameLayout root holds a ProgressBar and a WebView.
 * inflate builds the tree and calls bind, which looks up both views by id and throws with the
 * first missing id. Otherwise it passes them to the private constructor, so the public fields are
 * set once and never null.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

public final class FragmentFeedbackBinding implements ViewBinding {
    /**
     * Container View
     **/
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ProgressBar progressFeedback;

    @NonNull
    public final WebView webviewFeedback;

    /**
     * Called only from bind with both views already checked.
     */
    private FragmentFeedbackBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressFeedback,
                                    @NonNull WebView webviewFeedback) {
        this.rootView = rootView;
        this.progressFeedback = progressFeedback;
        this.webviewFeedback = webviewFeedback;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // With attachToRoot false the inflater returns the FrameLayout root itself; returning
        // parent instead would break the cast and lookups in bind.
        View root = inflater.inflate(R.layout.fragment_feedback, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFeedbackBinding bind(@NonNull View rootView) {

        int id;
        // The progress bar is looked up before the web view, so it is the one reported when both
        // are missing.
        missingId:
        {
            id = R.id.progressFeedback;
            ProgressBar progressFeedback = ViewBindings.findChildViewById(rootView, id);
            if (progressFeedback == null) {
                break missingId;
            }

            id = R.id.webviewFeedback;
            WebView webviewFeedback = ViewBindings.findChildViewById(rootView, id);
            if (webviewFeedback == null) {
                break missingId;
            }

            // Requires the root to be a FrameLayout, otherwise ClassCastException.
            return new FragmentFeedbackBinding((FrameLayout) rootView, progressFeedback, webviewFeedback);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
