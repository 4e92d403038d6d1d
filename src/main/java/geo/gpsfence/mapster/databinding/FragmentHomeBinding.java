/*
 * Holds typed references to the views of the fragment_home layout, so callers reach each control
 * through a field instead of repeated id lookups. The constructor is private, so an instance comes
 * only from inflate or bind. inflate loads the layout and hands its root to bind, which resolves
 * the 25 required children by id and then either builds the binding or throws, naming the first id
 * it could not find. Every field is final and set once, so after construction the binding only
 * holds the root and its children.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

/**
 * Implementing ViewBinding lets code that knows only that interface call getRoot, while the public
 * fields give direct access to each child.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * This is the top-level view of the layout. bind casts whatever view it is given to FrameLayout,
   * so binding a root of any other type fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton btnClearErase;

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

  /**
   * This is the only field typed AppCompatImageView, so the view with this id in the layout must
   * be that class or a subclass for its lookup in bind to succeed.
   */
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

  /**
   * This field is typed CardView, so the view with this id must be a CardView, while the other
   * fields starting with ll are LinearLayouts.
   */
  @NonNull
  public final CardView llLayoutCardView;

  @NonNull
  public final LinearLayout llMeasure;

  @NonNull
  public final LinearLayout llMeasureType;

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
   * The constructor is private so bind is the only place instances are made, which means each
   * argument has already passed a non-null check before it is stored.
   */
  private FragmentHomeBinding(@NonNull FrameLayout rootView, @NonNull AppCompatButton btnClearErase,
      @NonNull ImageView fab, @NonNull AppCompatButton fabArea, @NonNull AppCompatButton fabDistance,
      @NonNull AppCompatButton fabFreeHand, @NonNull AppCompatButton fabGps,
      @NonNull AppCompatButton fabManual, @NonNull ImageView fabStop,
      @NonNull ImageView imgColorPickerForLine, @NonNull AppCompatImageView imgCompass,
      @NonNull ImageView imgDelete, @NonNull ImageView imgHome, @NonNull ImageView imgLocation,
      @NonNull ImageView imgMapType, @NonNull LinearLayout llIconLayout,
      @NonNull LinearLayout llLayout, @NonNull CardView llLayoutCardView,
      @NonNull LinearLayout llMeasure, @NonNull LinearLayout llMeasureType, @NonNull Spinner spnLines,
      @NonNull TextView txtDistanceName, @NonNull TextView txtDistanceType,
      @NonNull LinearLayout txtLineLayout, @NonNull TextView txtTotalAreaDistance,
      @NonNull TextView txtTotalLineDistance) {
    this.rootView = rootView;
    this.btnClearErase = btnClearErase;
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
    this.spnLines = spnLines;
    this.txtDistanceName = txtDistanceName;
    this.txtDistanceType = txtDistanceType;
    this.txtLineLayout = txtLineLayout;
    this.txtTotalAreaDistance = txtTotalAreaDistance;
    this.txtTotalLineDistance = txtTotalLineDistance;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * This overload inflates with no parent and no attachment. With a null parent, LayoutInflater
   * has no container to build layout params from, so the root's layout_ attributes are not applied
   * until the caller adds it somewhere.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here, even when attachToParent is true. The parent is still used to
    // build the root's layout params, but passing true would make inflate return the parent
    // instead of the layout root, and bind needs the root.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // Attaching requires a non-null parent: with attachToParent true and parent null, addView is
    // called on null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has already been added to the parent, so a missing child throws
    // while the view stays attached.
    return bind(root);
  }

  /**
   * Looks up each required child of rootView by id, in the order the fields are declared, and
   * stops at the first one that is absent. A view found with the right id but the wrong class is
   * not reported as missing; the assignment to the typed local throws ClassCastException instead.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // This labelled block is the single exit for every failed lookup: break skips the return, and
    // because id is declared outside the block, it still holds the id of the lookup that failed.
    missingId: {
      // Storing the id in the shared variable before each lookup, rather than passing the constant
      // directly, is what lets the error path below name the view that was not found.
      id = R.id.btnClearErase;
      // findChildViewById searches the views beneath rootView and returns null when none has this
      // id, which sends control to the error path.
      AppCompatButton btnClearErase = ViewBindings.findChildViewById(rootView, id);
      if (btnClearErase == null) {
        break missingId;
      }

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

      // This line is reached only when all 25 lookups succeed. For example, if the layout lacked
      // fabStop, the first seven lookups would pass, id would be set to R.id.fabStop, and the
      // break would skip this line, so the exception would name that id.
      return new FragmentHomeBinding((FrameLayout) rootView, btnClearErase, fab, fabArea,
          fabDistance, fabFreeHand, fabGps, fabManual, fabStop, imgColorPickerForLine, imgCompass,
          imgDelete, imgHome, imgLocation, imgMapType, llIconLayout, llLayout, llLayoutCardView,
          llMeasure, llMeasureType, spnLines, txtDistanceName, txtDistanceType, txtLineLayout,
          txtTotalAreaDistance, txtTotalLineDistance);
    }
    // This line is reached only through a break. getResourceName turns the numeric id into its
    // full package:type/entry name, such as one ending in id/fabStop, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown on purpose to report a layout that lacks a required view,
    // so the failure shows up at bind time rather than later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
