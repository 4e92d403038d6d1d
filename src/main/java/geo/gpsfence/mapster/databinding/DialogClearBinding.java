/*
 * Holds the dialog_clear layout's RelativeLayout root and its two buttons, found by id. inflate
 * creates the tree and passes it to bind, which returns a binding only when both buttons exist and
 * throws otherwise.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

public final class DialogClearBinding implements ViewBinding {
    /**
     * Container View
     **/
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppCompatButton txtDialogNo;

    @NonNull
    public final AppCompatButton txtDialogYes;

    /**
     * Private; bind is the only caller and guarantees both buttons are non-null.
     */
    private DialogClearBinding(@NonNull RelativeLayout rootView,
                               @NonNull AppCompatButton txtDialogNo, @NonNull AppCompatButton txtDialogYes) {
        this.rootView = rootView;
        this.txtDialogNo = txtDialogNo;
        this.txtDialogYes = txtDialogYes;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogClearBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogClearBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the layout's root instead of parent, which bind
        // relies on; the optional attach is done by hand next.
        View root = inflater.inflate(R.layout.dialog_clear, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogClearBinding bind(@NonNull View rootView) {

        int id;
        // If txtDialog_No is missing, the break skips the yes lookup as well, so the message
        // reports only that id even when both are absent.
        missingId:
        {
            id = R.id.txtDialog_No;
            AppCompatButton txtDialogNo = ViewBindings.findChildViewById(rootView, id);
            if (txtDialogNo == null) {
                break missingId;
            }

            id = R.id.txtDialog_Yes;
            AppCompatButton txtDialogYes = ViewBindings.findChildViewById(rootView, id);
            if (txtDialogYes == null) {
                break missingId;
            }

            return new DialogClearBinding((RelativeLayout) rootView, txtDialogNo, txtDialogYes);
        }
        // Reached only through a break; id holds the view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
