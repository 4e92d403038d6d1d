/*
 * Binds the custominfowindow layout, a LinearLayout holding four TextViews, to typed references.
 * inflate creates the layout, and bind looks up the four text views in order. It builds the object
 * only when all exist, and otherwise throws with the first missing view's resource name. Unlike
 * the other bindings here, its root is a LinearLayout, and getRoot returns that type.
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

public final class CustominfowindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtDegreeLatitude;

  @NonNull
  public final TextView txtDegreeLongitude;

  @NonNull
  public final TextView txtLatitude;

  @NonNull
  public final TextView txtLongitude;

  /**
   * Stores the found views without checks; all four share the TextView type, so argument order is
   * all that keeps the degree and plain fields apart.
   */
  private CustominfowindowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txtDegreeLatitude, @NonNull TextView txtDegreeLongitude,
      @NonNull TextView txtLatitude, @NonNull TextView txtLongitude) {
    this.rootView = rootView;
    this.txtDegreeLatitude = txtDegreeLatitude;
    this.txtDegreeLongitude = txtDegreeLongitude;
    this.txtLatitude = txtLatitude;
    this.txtLongitude = txtLongitude;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustominfowindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustominfowindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater attaches nothing; the next step adds root only on request and needs a non-null
    // parent then.
    View root = inflater.inflate(R.layout.custominfowindow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustominfowindowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.txtDegreeLatitude;
      TextView txtDegreeLatitude = ViewBindings.findChildViewById(rootView, id);
      if (txtDegreeLatitude == null) {
        break missingId;
      }

      id = R.id.txtDegreeLongitude;
      TextView txtDegreeLongitude = ViewBindings.findChildViewById(rootView, id);
      if (txtDegreeLongitude == null) {
        break missingId;
      }

      id = R.id.txtLatitude;
      TextView txtLatitude = ViewBindings.findChildViewById(rootView, id);
      if (txtLatitude == null) {
        break missingId;
      }

      id = R.id.txtLongitude;
      TextView txtLongitude = ViewBindings.findChildViewById(rootView, id);
      if (txtLongitude == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a view whose root is another type throws
      // ClassCastException.
      return new CustominfowindowBinding((LinearLayout) rootView, txtDegreeLatitude,
          txtDegreeLongitude, txtLatitude, txtLongitude);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
