/*
 * Binds the dialog_geofence layout, a LinearLayout root with a single Button. inflate builds the
 * tree and calls bind, which throws if the button is missing and otherwise returns the binding.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

public final class DialogGeofenceBinding implements ViewBinding {
    /**
     * Container View
     **/
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as Button, so the view with this id must be a Button or a subclass.
     */
    @NonNull
    public final Button txtDialogOk;

    private DialogGeofenceBinding(@NonNull LinearLayout rootView, @NonNull Button txtDialogOk) {
        this.rootView = rootView;
        this.txtDialogOk = txtDialogOk;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogGeofenceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogGeofenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the returned view is the layout root that bind
        // casts; attaching, when asked, is a separate addView.
        View root = inflater.inflate(R.layout.dialog_geofence, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogGeofenceBinding bind(@NonNull View rootView) {

        int id;
        // With one lookup, a break here always reports txtDialog_ok.
        missingId:
        {
            id = R.id.txtDialog_ok;
            Button txtDialogOk = ViewBindings.findChildViewById(rootView, id);
            if (txtDialogOk == null) {
                break missingId;
            }

            // Fails with ClassCastException if the root is not a LinearLayout.
            return new DialogGeofenceBinding((LinearLayout) rootView, txtDialogOk);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
