/*
 * Binds the savedistance layout, a LinearLayout root holding three AppCompatButton views, an
 * EditText and a Spinner, each required. Both inflate overloads end in bind, the only caller of
 * the private constructor, so an instance exists only when all five children were found. The
 * binding holds no input state of its own: the text typed into edtSaveMeasure and the item chosen
 * in spnGroup live in those views and are read through the fields.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

public final class SavedistanceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnSave;

  @NonNull
  public final EditText edtSaveMeasure;

  @NonNull
  public final Spinner spnGroup;

  @NonNull
  public final AppCompatButton txtCreateGroup;

  private SavedistanceBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnSave,
      @NonNull EditText edtSaveMeasure, @NonNull Spinner spnGroup,
      @NonNull AppCompatButton txtCreateGroup) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.edtSaveMeasure = edtSaveMeasure;
    this.spnGroup = spnGroup;
    this.txtCreateGroup = txtCreateGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SavedistanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SavedistanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the returned view is the layout root that bind casts
    // to LinearLayout rather than parent. Attachment happens only when requested and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.savedistance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SavedistanceBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // Five lookups run in a fixed order and the first failure ends the search. If btnSave and
      // spnGroup are both absent, only btnSave is reported; spnGroup shows up as missing only once
      // btnSave is restored.
      id = R.id.btnCancel;
      AppCompatButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSave;
      AppCompatButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.edtSaveMeasure;
      EditText edtSaveMeasure = ViewBindings.findChildViewById(rootView, id);
      if (edtSaveMeasure == null) {
        break missingId;
      }

      id = R.id.spnGroup;
      Spinner spnGroup = ViewBindings.findChildViewById(rootView, id);
      if (spnGroup == null) {
        break missingId;
      }

      id = R.id.txtCreateGroup;
      // txtCreateGroup is fetched as an AppCompatButton, so the layout element with this id must
      // be a button of that type or the assignment throws ClassCastException.
      AppCompatButton txtCreateGroup = ViewBindings.findChildViewById(rootView, id);
      if (txtCreateGroup == null) {
        break missingId;
      }

      return new SavedistanceBinding((LinearLayout) rootView, btnCancel, btnSave, edtSaveMeasure,
          spnGroup, txtCreateGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
