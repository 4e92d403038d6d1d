/*
 * Gives typed access to the free_hand_dialog layout: a LinearLayout root holding a button and a
 * text view. inflate builds the layout and passes its root to bind, which requires both children
 * and throws an exception naming the first one it cannot find.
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

public final class FreeHandDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatButton btnOkay;

    @NonNull
    public final TextView txtMsgDialog;

    private FreeHandDialogBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton btnOkay,
            @NonNull TextView txtMsgDialog) {
        this.rootView = rootView;
        this.btnOkay = btnOkay;
        this.txtMsgDialog = txtMsgDialog;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FreeHandDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FreeHandDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.free_hand_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FreeHandDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The layout resource id is btn_okay while the field is btnOkay, so renaming one does
            // not rename the other. A layout change must keep this id name, or bind will fail.
            id = R.id.btn_okay;
            AppCompatButton btnOkay = ViewBindings.findChildViewById(rootView, id);
            if (btnOkay == null) {
                break missingId;
            }

            id = R.id.txtMsgDialog;
            TextView txtMsgDialog = ViewBindings.findChildViewById(rootView, id);
            if (txtMsgDialog == null) {
                break missingId;
            }

            // The root must itself be a LinearLayout, and any other class throws
            // ClassCastException here even though both children were found.
            return new FreeHandDialogBinding((LinearLayout) rootView, btnOkay, txtMsgDialog);
        }
        // Because btn_okay is looked up first, it is the id reported when both views are absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
