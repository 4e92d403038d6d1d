/*
 * Binds the dialog_updatemsg layout, a LinearLayout root with one TextView. inflate creates the
 * tree and calls bind, which returns the binding if the view exists and throws otherwise.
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

public final class DialogUpdatemsgBinding implements ViewBinding {
    /**
     * Container View
     **/
    @NonNull
    private final LinearLayout rootView;

    /**
     * Declared as TextView, so a Button or any other TextView subclass with this id also fits.
     */
    @NonNull
    public final TextView txtDialogOk;

    private DialogUpdatemsgBinding(@NonNull LinearLayout rootView, @NonNull TextView txtDialogOk) {
        this.rootView = rootView;
        this.txtDialogOk = txtDialogOk;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogUpdatemsgBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogUpdatemsgBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes the call return the inflated root, which bind casts to
        // LinearLayout; parent then receives it only when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_updatemsg, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogUpdatemsgBinding bind(@NonNull View rootView) {

        int id;
        // Only one lookup exists, so a break here always means txtDialog_ok was not found.
        missingId:
        {
            id = R.id.txtDialog_ok;
            TextView txtDialogOk = ViewBindings.findChildViewById(rootView, id);
            if (txtDialogOk == null) {
                break missingId;
            }

            return new DialogUpdatemsgBinding((LinearLayout) rootView, txtDialogOk);
        }
        // getResourceName turns the id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
