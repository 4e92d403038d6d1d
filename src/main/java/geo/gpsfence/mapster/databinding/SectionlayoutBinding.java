/*
 * Binds the sectionlayout layout, a LinearLayout root holding a RecyclerView and a TextView, both
 * required. Both inflate overloads end in bind, the only path to the private constructor, so an
 * instance always has both children. Filling recSectionLayout with items and setting
 * txtGroupName's text is left to callers.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

public final class SectionlayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recSectionLayout;

  @NonNull
  public final TextView txtGroupName;

  private SectionlayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recSectionLayout, @NonNull TextView txtGroupName) {
    this.rootView = rootView;
    this.recSectionLayout = recSectionLayout;
    this.txtGroupName = txtGroupName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionlayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout parameters and no attachment; the caller must add
    // getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionlayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from returning parent, keeping the LinearLayout root that bind
    // casts. Attaching is done only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.sectionlayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionlayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // recSectionLayout is checked first, so if both views are absent the error names
      // recSectionLayout and txtGroupName is not checked.
      id = R.id.recSectionLayout;
      RecyclerView recSectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (recSectionLayout == null) {
        break missingId;
      }

      id = R.id.txtGroupName;
      TextView txtGroupName = ViewBindings.findChildViewById(rootView, id);
      if (txtGroupName == null) {
        break missingId;
      }

      return new SectionlayoutBinding((LinearLayout) rootView, recSectionLayout, txtGroupName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
