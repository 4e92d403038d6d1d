/*
 * Gives typed, checked access to the views of the create-group layout. inflate builds the layout
 * and passes its root to bind. bind looks up each required child by id in a fixed order, stops at
 * the first one that is absent and throws with that id's resource name. The constructor is
 * private, so an instance exists only after every child has been found, and getRoot returns the
 * outer LinearLayout.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

/**
 * Binds the views of R.layout.activity_create_group: the back and add icons, the name field, the
 * empty-list notice and the group list.
 */
public final class ActivityCreateGroupBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText etCreateGroup;

    @NonNull
    public final ImageView imgBack;

    @NonNull
    public final ImageView imgCreateGroup;

    @NonNull
    public final LinearLayout llNoData;

    @NonNull
    public final RecyclerView recGroupList;

    private ActivityCreateGroupBinding(@NonNull LinearLayout rootView, @NonNull EditText etCreateGroup,
            @NonNull ImageView imgBack, @NonNull ImageView imgCreateGroup, @NonNull LinearLayout llNoData,
            @NonNull RecyclerView recGroupList) {
        this.rootView = rootView;
        this.etCreateGroup = etCreateGroup;
        this.imgBack = imgBack;
        this.imgCreateGroup = imgCreateGroup;
        this.llNoData = llNoData;
        this.recGroupList = recGroupList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCreateGroupBinding inflate(@NonNull LayoutInflater inflater) {
        // This form inflates without a parent, so the root gets no layout params from a container
        // and is attached nowhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCreateGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The view is always inflated unattached and added by hand afterwards. This keeps root as
        // the inflated layout rather than the parent, which is what bind needs. Passing
        // attachToParent true with a null parent makes addView throw a NullPointerException.
        View root = inflater.inflate(R.layout.activity_create_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCreateGroupBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labelled block with id still holding the view that
        // was not found, so the code after the block can name it. On success the method returns
        // from inside the block.
        missingId: {
            id = R.id.etCreateGroup;
            EditText etCreateGroup = ViewBindings.findChildViewById(rootView, id);
            if (etCreateGroup == null) {
                break missingId;
            }

            id = R.id.imgBack;
            ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
            if (imgBack == null) {
                break missingId;
            }

            id = R.id.imgCreateGroup;
            ImageView imgCreateGroup = ViewBindings.findChildViewById(rootView, id);
            if (imgCreateGroup == null) {
                break missingId;
            }

            id = R.id.llNoData;
            LinearLayout llNoData = ViewBindings.findChildViewById(rootView, id);
            if (llNoData == null) {
                break missingId;
            }

            id = R.id.recGroupList;
            RecyclerView recGroupList = ViewBindings.findChildViewById(rootView, id);
            if (recGroupList == null) {
                break missingId;
            }

            // The cast assumes the layout's root element is a LinearLayout; any other root type
            // throws ClassCastException here.
            return new ActivityCreateGroupBinding((LinearLayout) rootView, etCreateGroup, imgBack,
                    imgCreateGroup, llNoData, recGroupList);
        }
        // getResourceName returns the full "package:id/name" form. For example, if recGroupList is
        // absent, the message ends in id/recGroupList.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
