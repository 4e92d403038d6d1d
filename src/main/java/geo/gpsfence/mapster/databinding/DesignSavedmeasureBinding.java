/*
 * Binds the design_savedmeasure layout's LinearLayout root to its eight children: two buttons,
 * four image views and two text views. inflate builds the view tree and calls bind, which resolves
 * every child by id in declaration order. bind constructs the binding only if none is missing;
 * otherwise it throws, naming the first absent id. Callers then read the public final fields
 * directly instead of searching the tree.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

public final class DesignSavedmeasureBinding implements ViewBinding {
    /**
     * Container View
     **/
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatButton btnConvertKML;

    @NonNull
    public final AppCompatButton btnPreview;

    @NonNull
    public final ImageView imgDelete;

    @NonNull
    public final ImageView imgEditActivityName;

    @NonNull
    public final ImageView imgPreviewMap;

    @NonNull
    public final ImageView imgShare;

    @NonNull
    public final TextView txtDate;

    @NonNull
    public final TextView txtTitle;

    private DesignSavedmeasureBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatButton btnConvertKML, @NonNull AppCompatButton btnPreview,
            @NonNull ImageView imgDelete, @NonNull ImageView imgEditActivityName,
            @NonNull ImageView imgPreviewMap, @NonNull ImageView imgShare,
            @NonNull TextView txtDate, @NonNull TextView txtTitle) {
        this.rootView = rootView;
        this.btnConvertKML = btnConvertKML;
        this.btnPreview = btnPreview;
        this.imgDelete = imgDelete;
        this.imgEditActivityName = imgEditActivityName;
        this.imgPreviewMap = imgPreviewMap;
        this.imgShare = imgShare;
        this.txtDate = txtDate;
        this.txtTitle = txtTitle;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DesignSavedmeasureBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with no parent and no attaching, which leaves the caller to place the
        // root later.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DesignSavedmeasureBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets parent only for layout params; false keeps the return value as the
        // layout's root, which bind casts to LinearLayout. Adding it to parent afterwards gives
        // the attach behaviour without changing what is returned.
        View root = inflater.inflate(R.layout.design_savedmeasure, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DesignSavedmeasureBinding bind(@NonNull View rootView) {

        int id;
        // Every lookup below that returns null jumps to the throw after this block, with id naming
        // that view; later lookups are skipped, so only the first gap in the order is reported.
        missingId:
        {
            id = R.id.btnConvertKML;
            // The result type is inferred from the variable, so a view with this id but another
            // class causes a ClassCastException rather than a null.
            AppCompatButton btnConvertKML = ViewBindings.findChildViewById(rootView, id);
            if (btnConvertKML == null) {
                break missingId;
            }

            id = R.id.btnPreview;
            AppCompatButton btnPreview = ViewBindings.findChildViewById(rootView, id);
            if (btnPreview == null) {
                break missingId;
            }

            id = R.id.imgDelete;
            ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
            if (imgDelete == null) {
                break missingId;
            }

            id = R.id.imgEditActivityName;
            ImageView imgEditActivityName = ViewBindings.findChildViewById(rootView, id);
            if (imgEditActivityName == null) {
                break missingId;
            }

            id = R.id.imgPreviewMap;
            ImageView imgPreviewMap = ViewBindings.findChildViewById(rootView, id);
            if (imgPreviewMap == null) {
                break missingId;
            }

            id = R.id.imgShare;
            ImageView imgShare = ViewBindings.findChildViewById(rootView, id);
            if (imgShare == null) {
                break missingId;
            }

            id = R.id.txtDate;
            TextView txtDate = ViewBindings.findChildViewById(rootView, id);
            if (txtDate == null) {
                break missingId;
            }

            id = R.id.txtTitle;
            TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtTitle == null) {
                break missingId;
            }

            // All eight views are non-null here; the cast requires the root to be a LinearLayout.
            return new DesignSavedmeasureBinding((LinearLayout) rootView, btnConvertKML, btnPreview,
                    imgDelete, imgEditActivityName, imgPreviewMap, imgShare, txtDate, txtTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The exception carries the resource name, for example that of imgShare if it is the first
        // view not found.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
