/*
 * Exposes the dialog_message layout's LinearLayout root with one text view and one button. inflate
 * produces the tree and delegates to bind, which resolves both children by id before calling the
 * private constructor, so an existing binding never lacks either view.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

public final class DialogMessageBinding implements ViewBinding {
    /**
     * Container View
     **/
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView txtMsgDialog;

    @NonNull
    public final AppCompatButton txtMsgDialogOk;

    /**
     * Reachable only from bind, after both lookups succeeded.
     */
    private DialogMessageBinding(@NonNull LinearLayout rootView, @NonNull TextView txtMsgDialog,
                                 @NonNull AppCompatButton txtMsgDialogOk) {
        this.rootView = rootView;
        this.txtMsgDialog = txtMsgDialog;
        this.txtMsgDialogOk = txtMsgDialogOk;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogMessageBinding inflate(@NonNull LayoutInflater inflater) {
        // Leaves the inflated root without a parent; attaching is up to the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // False here makes inflate return the layout's root, which bind must receive; attaching to
        // parent afterwards does not change the returned view.
        View root = inflater.inflate(R.layout.dialog_message, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogMessageBinding bind(@NonNull View rootView) {

        int id;
        // The text view is checked first, so if both views are missing the exception names
        // txtMsgDialog.
        missingId:
        {
            id = R.id.txtMsgDialog;
            TextView txtMsgDialog = ViewBindings.findChildViewById(rootView, id);
            if (txtMsgDialog == null) {
                break missingId;
            }

            id = R.id.txtMsgDialogOk;
            AppCompatButton txtMsgDialogOk = ViewBindings.findChildViewById(rootView, id);
            if (txtMsgDialogOk == null) {
                break missingId;
            }

            return new DialogMessageBinding((LinearLayout) rootView, txtMsgDialog, txtMsgDialogOk);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message joins the fixed prefix with the resource name of the view not found.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
