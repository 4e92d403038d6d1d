/*
 * Gives typed, checked access to the KML viewer's layout, whose root is a ConstraintLayout holding
 * a Google Maps MapView. Both inflate forms end in bind. bind finds the four children by id in
 * order and throws on the first that is missing, so a returned binding always has every field set.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;

import geo.gpsfence.mapster.R;

/**
 * Binds the views of R.layout.activity_kmlread: the back bar, the share icon, the compass and the
 * map.
 */
public final class ActivityKmlreadBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView btnKmlShare;

    @NonNull
    public final ImageView imgCompass;

    @NonNull
    public final MapView mapView;

    @NonNull
    public final LinearLayout toolbarBackPreview;

    private ActivityKmlreadBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnKmlShare,
            @NonNull ImageView imgCompass, @NonNull MapView mapView, @NonNull LinearLayout toolbarBackPreview) {
        this.rootView = rootView;
        this.btnKmlShare = btnKmlShare;
        this.imgCompass = imgCompass;
        this.mapView = mapView;
        this.toolbarBackPreview = toolbarBackPreview;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityKmlreadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityKmlreadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The view is inflated unattached and then added to the parent manually, so bind receives
        // the layout's own root rather than the parent.
        View root = inflater.inflate(R.layout.activity_kmlread, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityKmlreadBinding bind(@NonNull View rootView) {
        int id;
        // The lookups run in declaration order; only the first missing view is reported, even if
        // several are absent.
        missingId: {
            // The ID is btn_kmlShare while the field is btnKmlShare.
            id = R.id.btn_kmlShare;
            ImageView btnKmlShare = ViewBindings.findChildViewById(rootView, id);
            if (btnKmlShare == null) {
                break missingId;
            }

            id = R.id.imgCompass;
            ImageView imgCompass = ViewBindings.findChildViewById(rootView, id);
            if (imgCompass == null) {
                break missingId;
            }

            id = R.id.mapView;
            // The binding only locates the MapView. As with any Maps MapView, the owning screen
            // must forward lifecycle calls to it for the map to appear.
            MapView mapView = ViewBindings.findChildViewById(rootView, id);
            if (mapView == null) {
                break missingId;
            }

            id = R.id.toolbarBackPreview;
            LinearLayout toolbarBackPreview = ViewBindings.findChildViewById(rootView, id);
            if (toolbarBackPreview == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout; any other root element fails this cast with
            // ClassCastException.
            return new ActivityKmlreadBinding((ConstraintLayout) rootView, btnKmlShare, imgCompass, mapView,
                    toolbarBackPreview);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
