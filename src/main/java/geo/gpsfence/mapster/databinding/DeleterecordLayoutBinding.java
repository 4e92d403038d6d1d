/*
 * Gives typed access to the root and four children of the deleterecord layout. Both inflate
 * overloads inflate the layout and hand it to bind, which looks up each child by id and only then
 * calls the private constructor, so an instance always holds every required view.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

public final class DeleterecordLayoutBinding implements ViewBinding {
    /**
     * Container View
     **/
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView txtMsgDialog;

    @NonNull
    public final AppCompatButton txtNo;

    @NonNull
    public final TextView txtTitle;

    @NonNull
    public final AppCompatButton txtYes;

    /**
     * Private, so only bind creates instances, after checking each view for null.
     */
    private DeleterecordLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView txtMsgDialog,
                                      @NonNull AppCompatButton txtNo, @NonNull TextView txtTitle, @NonNull AppCompatButton txtYes) {
        this.rootView = rootView;
        this.txtMsgDialog = txtMsgDialog;
        this.txtNo = txtNo;
        this.txtTitle = txtTitle;
        this.txtYes = txtYes;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeleterecordLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent leaves the inflated root detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DeleterecordLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so inflate returns the layout's own root, not the parent; bind
        // needs that root to cast it and search beneath it.
        View root = inflater.inflate(R.layout.deleterecord_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeleterecordLayoutBinding bind(@NonNull View rootView) {

        int id;
        // A null lookup breaks out of this labelled block past the return, leaving id on the first
        // missing view; if txtNo and txtYes are both absent, the message names txtNo.
        missingId:
        {
            id = R.id.txtMsgDialog;
            TextView txtMsgDialog = ViewBindings.findChildViewById(rootView, id);
            if (txtMsgDialog == null) {
                break missingId;
            }

            id = R.id.txtNo;
            AppCompatButton txtNo = ViewBindings.findChildViewById(rootView, id);
            if (txtNo == null) {
                break missingId;
            }

            id = R.id.txtTitle;
            TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtTitle == null) {
                break missingId;
            }

            id = R.id.txtYes;
            AppCompatButton txtYes = ViewBindings.findChildViewById(rootView, id);
            if (txtYes == null) {
                break missingId;
            }

            // Throws ClassCastException unless rootView is a RelativeLayout.
            return new DeleterecordLayoutBinding((RelativeLayout) rootView, txtMsgDialog, txtNo,
                    txtTitle, txtYes);
        }
        // The numeric id becomes its resource name so the message identifies the view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
