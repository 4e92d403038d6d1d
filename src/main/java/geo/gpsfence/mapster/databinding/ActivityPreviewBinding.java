/*
 * Gives typed, final references to the views of the activity_preview layout, so callers reach them
 * without id lookups or casts. Either inflate overload creates the layout and hands its root to
 * bind. bind looks up each required child by id and passes them all to the private constructor in
 * one call. The child under contentLayout is wrapped in its own ContentMainBinding, so that
 * layout's children must be present too. A failed lookup stops the binding and throws, so a
 * returned object never holds a null view.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;

import geo.gpsfence.mapster.R;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private;
 * the public final fields are fixed for the object's lifetime.
 */
public final class ActivityPreviewBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind fills it by casting the view it receives to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnClearErase;

  /**
   * A nested binding rather than a view: bind wraps the child found under R.id.contentLayout with
   * ContentMainBinding.bind, so its fields reach into that included layout.
   */
  @NonNull
  public final ContentMainBinding contentLayout;

  @NonNull
  public final ImageView fab;

  @NonNull
  public final AppCompatButton fabArea;

  @NonNull
  public final AppCompatButton fabDistance;

  @NonNull
  public final AppCompatButton fabFreeHand;

  @NonNull
  public final AppCompatButton fabGps;

  @NonNull
  public final AppCompatButton fabManual;

  @NonNull
  public final ImageView fabStop;

  @NonNull
  public final ImageView imgColorPickerForLine;

  @NonNull
  public final AppCompatImageView imgCompass;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final ImageView imgHome;

  @NonNull
  public final ImageView imgLocation;

  @NonNull
  public final ImageView imgMapType;

  @NonNull
  public final LinearLayout llIconLayout;

  @NonNull
  public final LinearLayout llLayout;

  @NonNull
  public final CardView llLayoutCardView;

  @NonNull
  public final LinearLayout llMeasure;

  @NonNull
  public final LinearLayout llMeasureType;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final Spinner spnLines;

  @NonNull
  public final TextView txtDistanceName;

  @NonNull
  public final TextView txtDistanceType;

  @NonNull
  public final LinearLayout txtLineLayout;

  @NonNull
  public final TextView txtTotalAreaDistance;

  @NonNull
  public final TextView txtTotalLineDistance;

  /**
   * Only stores references; it does no lookups or checks and relies on bind having found every
   * argument.
   */
  private ActivityPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnClearErase, @NonNull ContentMainBinding contentLayout,
      @NonNull ImageView fab, @NonNull AppCompatButton fabArea,
      @NonNull AppCompatButton fabDistance, @NonNull AppCompatButton fabFreeHand,
      @NonNull AppCompatButton fabGps, @NonNull AppCompatButton fabManual,
      @NonNull ImageView fabStop, @NonNull ImageView imgColorPickerForLine,
      @NonNull AppCompatImageView imgCompass, @NonNull ImageView imgDelete,
      @NonNull ImageView imgHome, @NonNull ImageView imgLocation, @NonNull ImageView imgMapType,
      @NonNull LinearLayout llIconLayout, @NonNull LinearLayout llLayout,
      @NonNull CardView llLayoutCardView, @NonNull LinearLayout llMeasure,
      @NonNull LinearLayout llMeasureType, @NonNull MapView mapView, @NonNull Spinner spnLines,
      @NonNull TextView txtDistanceName, @NonNull TextView txtDistanceType,
      @NonNull LinearLayout txtLineLayout, @NonNull TextView txtTotalAreaDistance,
      @NonNull TextView txtTotalLineDistance) {
    this.rootView = rootView;
    this.btnClearErase = btnClearErase;
    this.contentLayout = contentLayout;
    this.fab = fab;
    this.fabArea = fabArea;
    this.fabDistance = fabDistance;
    this.fabFreeHand = fabFreeHand;
    this.fabGps = fabGps;
    this.fabManual = fabManual;
    this.fabStop = fabStop;
    this.imgColorPickerForLine = imgColorPickerForLine;
    this.imgCompass = imgCompass;
    this.imgDelete = imgDelete;
    this.imgHome = imgHome;
    this.imgLocation = imgLocation;
    this.imgMapType = imgMapType;
    this.llIconLayout = llIconLayout;
    this.llLayout = llLayout;
    this.llLayoutCardView = llLayoutCardView;
    this.llMeasure = llMeasure;
    this.llMeasureType = llMeasureType;
    this.mapView = mapView;
    this.spnLines = spnLines;
    this.txtDistanceName = txtDistanceName;
    this.txtDistanceType = txtDistanceType;
    this.txtLineLayout = txtLineLayout;
    this.txtTotalAreaDistance = txtTotalAreaDistance;
    this.txtTotalLineDistance = txtTotalLineDistance;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that bind received, the top of the bound hierarchy.
    return rootView;
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and is not attached;
    // the caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent but always false for attaching, so the inflater can use the parent to
    // build the root's layout params while adding happens below only on request. When
    // attachToParent is true, parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws only after root has already been added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityPreviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets each failed lookup leave with one break, and id always holds the
    // identifier tried last, so after a break it names the missing view. Lookups run in this fixed
    // order, so only the first absent view is reported even when several are missing.
    missingId: {
      id = R.id.btnClearErase;
      AppCompatButton btnClearErase = ViewBindings.findChildViewById(rootView, id);
      if (btnClearErase == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      // Fetched as a plain View because it is the root of an included layout; its type is checked
      // inside ContentMainBinding.bind.
      View contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }
      // This nested bind throws its own NullPointerException, naming a child of the included
      // layout, if any of its views is absent; nothing here catches it.
      ContentMainBinding binding_contentLayout = ContentMainBinding.bind(contentLayout);

      id = R.id.fab;
      ImageView fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fabArea;
      AppCompatButton fabArea = ViewBindings.findChildViewById(rootView, id);
      if (fabArea == null) {
        break missingId;
      }

      id = R.id.fabDistance;
      AppCompatButton fabDistance = ViewBindings.findChildViewById(rootView, id);
      if (fabDistance == null) {
        break missingId;
      }

      id = R.id.fabFreeHand;
      AppCompatButton fabFreeHand = ViewBindings.findChildViewById(rootView, id);
      if (fabFreeHand == null) {
        break missingId;
      }

      id = R.id.fabGps;
      AppCompatButton fabGps = ViewBindings.findChildViewById(rootView, id);
      if (fabGps == null) {
        break missingId;
      }

      id = R.id.fabManual;
      AppCompatButton fabManual = ViewBindings.findChildViewById(rootView, id);
      if (fabManual == null) {
        break missingId;
      }

      id = R.id.fabStop;
      ImageView fabStop = ViewBindings.findChildViewById(rootView, id);
      if (fabStop == null) {
        break missingId;
      }

      id = R.id.imgColorPickerForLine;
      ImageView imgColorPickerForLine = ViewBindings.findChildViewById(rootView, id);
      if (imgColorPickerForLine == null) {
        break missingId;
      }

      id = R.id.imgCompass;
      AppCompatImageView imgCompass = ViewBindings.findChildViewById(rootView, id);
      if (imgCompass == null) {
        break missingId;
      }

      id = R.id.imgDelete;
      ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.imgHome;
      ImageView imgHome = ViewBindings.findChildViewById(rootView, id);
      if (imgHome == null) {
        break missingId;
      }

      id = R.id.imgLocation;
      ImageView imgLocation = ViewBindings.findChildViewById(rootView, id);
      if (imgLocation == null) {
        break missingId;
      }

      id = R.id.imgMapType;
      ImageView imgMapType = ViewBindings.findChildViewById(rootView, id);
      if (imgMapType == null) {
        break missingId;
      }

      id = R.id.llIconLayout;
      LinearLayout llIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (llIconLayout == null) {
        break missingId;
      }

      id = R.id.llLayout;
      LinearLayout llLayout = ViewBindings.findChildViewById(rootView, id);
      if (llLayout == null) {
        break missingId;
      }

      id = R.id.llLayoutCardView;
      CardView llLayoutCardView = ViewBindings.findChildViewById(rootView, id);
      if (llLayoutCardView == null) {
        break missingId;
      }

      id = R.id.llMeasure;
      LinearLayout llMeasure = ViewBindings.findChildViewById(rootView, id);
      if (llMeasure == null) {
        break missingId;
      }

      id = R.id.llMeasureType;
      LinearLayout llMeasureType = ViewBindings.findChildViewById(rootView, id);
      if (llMeasureType == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.spnLines;
      Spinner spnLines = ViewBindings.findChildViewById(rootView, id);
      if (spnLines == null) {
        break missingId;
      }

      id = R.id.txtDistanceName;
      TextView txtDistanceName = ViewBindings.findChildViewById(rootView, id);
      if (txtDistanceName == null) {
        break missingId;
      }

      id = R.id.txtDistanceType;
      TextView txtDistanceType = ViewBindings.findChildViewById(rootView, id);
      if (txtDistanceType == null) {
        break missingId;
      }

      id = R.id.txtLineLayout;
      LinearLayout txtLineLayout = ViewBindings.findChildViewById(rootView, id);
      if (txtLineLayout == null) {
        break missingId;
      }

      id = R.id.txtTotalAreaDistance;
      TextView txtTotalAreaDistance = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalAreaDistance == null) {
        break missingId;
      }

      id = R.id.txtTotalLineDistance;
      TextView txtTotalLineDistance = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalLineDistance == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast assumes the layout's root is a
      // ConstraintLayout; a root of another type throws ClassCastException here. Arguments must
      // stay in the constructor's parameter order, because many share a type and a swap would
      // still compile.
      return new ActivityPreviewBinding((ConstraintLayout) rootView, btnClearErase,
          binding_contentLayout, fab, fabArea, fabDistance, fabFreeHand, fabGps, fabManual, fabStop,
          imgColorPickerForLine, imgCompass, imgDelete, imgHome, imgLocation, imgMapType,
          llIconLayout, llLayout, llLayoutCardView, llMeasure, llMeasureType, mapView, spnLines,
          txtDistanceName, txtDistanceType, txtLineLayout, txtTotalAreaDistance,
          txtTotalLineDistance);
    }
    // Reached only through a break. The numeric id becomes its resource name in the form
    // package:type/entry, so the message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, which keeps the @NonNull return; a bad layout fails at
    // bind time, not at a later dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
