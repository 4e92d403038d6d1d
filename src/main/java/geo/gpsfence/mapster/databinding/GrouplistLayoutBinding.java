/*
 * Gives typed access to the grouplist_layout layout, a LinearLayout root holding one required text
 * view. inflate builds the layout and passes its root to bind, which either returns the binding or
 * throws an exception naming the missing id.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

public final class GrouplistLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView txtGroupName;

    private GrouplistLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView txtGroupName) {
        this.rootView = rootView;
        this.txtGroupName = txtGroupName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GrouplistLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GrouplistLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.grouplist_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GrouplistLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // This is the only lookup, so whenever bind fails on a missing view, the message
            // always names txtGroupName.
            id = R.id.txtGroupName;
            TextView txtGroupName = ViewBindings.findChildViewById(rootView, id);
            if (txtGroupName == null) {
                break missingId;
            }

            // The root must be a LinearLayout; any other root class throws ClassCastException even
            // when the text view exists.
            return new GrouplistLayoutBinding((LinearLayout) rootView, txtGroupName);
        }
        // Converts the numeric id into its resource name so the exception message shows which view
        // could not be found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
