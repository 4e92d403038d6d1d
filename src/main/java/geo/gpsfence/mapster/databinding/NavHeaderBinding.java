/*
 * Binds the nav_header layout: a ConstraintLayout root holding an ImageView, a LinearLayout and a
 * TextView, all required. Both inflate overloads forward to bind, which is the only way to build
 * an instance, so the three child fields are never null once it returns. An instance keeps the
 * same views for its lifetime because every field is final.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

public final class NavHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView appLogo;

  @NonNull
  public final LinearLayout relLayout;

  @NonNull
  public final TextView versionTextView;

  private NavHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView appLogo,
      @NonNull LinearLayout relLayout, @NonNull TextView versionTextView) {
    this.rootView = rootView;
    this.appLogo = appLogo;
    this.relLayout = relLayout;
    this.versionTextView = versionTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so the returned view is the ConstraintLayout root
    // that bind casts. The root is attached manually only when asked, and a null parent with true
    // throws at addView.
    View root = inflater.inflate(R.layout.nav_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.appLogo;
      ImageView appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }

      id = R.id.relLayout;
      // findChildViewById returns the view cast to the declared type, so if the relLayout element
      // is not a LinearLayout this assignment throws ClassCastException rather than reaching the
      // missing-id error.
      LinearLayout relLayout = ViewBindings.findChildViewById(rootView, id);
      if (relLayout == null) {
        break missingId;
      }

      id = R.id.versionTextView;
      TextView versionTextView = ViewBindings.findChildViewById(rootView, id);
      if (versionTextView == null) {
        break missingId;
      }

      // The root cast requires the top element of nav_header to be a ConstraintLayout.
      return new NavHeaderBinding((ConstraintLayout) rootView, appLogo, relLayout,
          versionTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
