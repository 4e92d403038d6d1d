/*
 * Binds the shapelistlayout layout, whose LinearLayout root holds one required ImageView. llLayout
 * is not looked up: bind assigns the root itself, so llLayout and getRoot() are the same object,
 * and only imgShape can trigger the missing-id error.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

public final class ShapelistlayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgShape;

  @NonNull
  public final LinearLayout llLayout;

  private ShapelistlayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgShape,
      @NonNull LinearLayout llLayout) {
    this.rootView = rootView;
    this.imgShape = imgShape;
    this.llLayout = llLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShapelistlayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShapelistlayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so the returned view is the root, not parent. The root is
    // added manually only on request, and a null parent with true throws.
    View root = inflater.inflate(R.layout.shapelistlayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShapelistlayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.imgShape;
      ImageView imgShape = ViewBindings.findChildViewById(rootView, id);
      if (imgShape == null) {
        break missingId;
      }

      // llLayout names the root element itself, so it is taken from rootView directly rather than
      // searched for, and it can never be reported missing.
      LinearLayout llLayout = (LinearLayout) rootView;

      return new ShapelistlayoutBinding((LinearLayout) rootView, imgShape, llLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
