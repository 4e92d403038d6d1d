/*
 * Gives typed access to the four views inside the fragment_saved_measure layout: an image, a
 * LinearLayout, a RecyclerView and a text view, all under a ConstraintLayout root. inflate builds
 * the layout and passes its root to bind. bind finds each child by id and constructs the object
 * only when all four exist; otherwise it throws an exception naming the first missing id.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

public final class FragmentSavedMeasureBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imgData;

    @NonNull
    public final LinearLayout llNoData;

    @NonNull
    public final RecyclerView recSaved;

    @NonNull
    public final TextView txtNoData;

    /**
     * Private, so instances come only from bind, after all four views have been confirmed
     * non-null.
     */
    private FragmentSavedMeasureBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgData,
            @NonNull LinearLayout llNoData, @NonNull RecyclerView recSaved, @NonNull TextView txtNoData) {
        this.rootView = rootView;
        this.imgData = imgData;
        this.llNoData = llNoData;
        this.recSaved = recSaved;
        this.txtNoData = txtNoData;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSavedMeasureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSavedMeasureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout parameters for the root, but the view is added to it only on
        // request; a null parent with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.fragment_saved_measure, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSavedMeasureBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run in declaration order and stop at the first absent id. If imgData is
            // missing, the later three ids are never searched.
            id = R.id.imgData;
            ImageView imgData = ViewBindings.findChildViewById(rootView, id);
            if (imgData == null) {
                break missingId;
            }

            id = R.id.llNoData;
            LinearLayout llNoData = ViewBindings.findChildViewById(rootView, id);
            if (llNoData == null) {
                break missingId;
            }

            id = R.id.recSaved;
            RecyclerView recSaved = ViewBindings.findChildViewById(rootView, id);
            if (recSaved == null) {
                break missingId;
            }

            id = R.id.txtNoData;
            TextView txtNoData = ViewBindings.findChildViewById(rootView, id);
            if (txtNoData == null) {
                break missingId;
            }

            // This cast requires the root to be a ConstraintLayout, and a different root class
            // throws ClassCastException here.
            return new FragmentSavedMeasureBinding((ConstraintLayout) rootView, imgData, llNoData, recSaved,
                    txtNoData);
        }
        // id still holds the value of the failed lookup, so the message names that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
