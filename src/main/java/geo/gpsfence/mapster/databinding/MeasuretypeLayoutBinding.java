/*
 * Binds the measuretype_layout layout, a RelativeLayout root with an ImageView, a RecyclerView and
 * a TextView that must all be present. Both inflate overloads end in bind, the sole user of the
 * private constructor, so every instance holds non-null references. Nothing here gives
 * recMeasureType an adapter or layout manager, so callers must set both before it shows items.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

public final class MeasuretypeLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgCancel;

  @NonNull
  public final RecyclerView recMeasureType;

  @NonNull
  public final TextView txtTitle;

  private MeasuretypeLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imgCancel, @NonNull RecyclerView recMeasureType,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgCancel = imgCancel;
    this.recMeasureType = recMeasureType;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeasuretypeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeasuretypeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root rather than parent, which
    // the RelativeLayout cast in bind depends on. The root is added to parent only on request, and
    // a null parent with true throws at addView.
    View root = inflater.inflate(R.layout.measuretype_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeasuretypeLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // The three ids are checked in this order and the first absent one is reported. With only
      // txtTitle missing, imgCancel and recMeasureType are found and id ends as R.id.txtTitle.
      id = R.id.imgCancel;
      ImageView imgCancel = ViewBindings.findChildViewById(rootView, id);
      if (imgCancel == null) {
        break missingId;
      }

      id = R.id.recMeasureType;
      RecyclerView recMeasureType = ViewBindings.findChildViewById(rootView, id);
      if (recMeasureType == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a RelativeLayout, otherwise
      // ClassCastException is thrown instead of the missing-id error.
      return new MeasuretypeLayoutBinding((RelativeLayout) rootView, imgCancel, recMeasureType,
          txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
