/*
 * Binds the dialog_exitapp layout: a RelativeLayout root with two buttons looked up by id. inflate
 * produces the tree and calls bind, which verifies both buttons and builds the immutable binding,
 * or throws naming whichever id was missing first.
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

public final class DialogExitappBinding implements ViewBinding {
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
     * Only bind calls this, after its null checks, so the fields never hold null.
     */
    private DialogExitappBinding(@NonNull RelativeLayout rootView,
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
    public static DialogExitappBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching; the caller must add getRoot() to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogExitappBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the result is the inflated root; with true, inflate would
        // return parent and bind would search and cast the wrong view.
        View root = inflater.inflate(R.layout.dialog_exitapp, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogExitappBinding bind(@NonNull View rootView) {

        int id;
        // Breaking out of this block jumps straight to the throw below with id set to the absent
        // view.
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

            return new DialogExitappBinding((RelativeLayout) rootView, txtDialogNo, txtDialogYes);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
