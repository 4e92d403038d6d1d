/*
 * Binds the savedmeasure_layout layout, a LinearLayout root holding two AppCompatButton views,
 * four ImageViews, two TextViews and one EditText, all required. Both inflate overloads funnel
 * into bind, which resolves each child by id in a fixed order and is the only caller of the
 * private constructor. A returned instance therefore always has nine non-null children. All fields
 * are final, so one instance belongs to one view tree.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

public final class SavedmeasureLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnConvertKML;

  @NonNull
  public final AppCompatButton btnPreview;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final ImageView imgEditActivityName;

  @NonNull
  public final ImageView imgPreviewMap;

  @NonNull
  public final ImageView imgShare;

  @NonNull
  public final TextView txtDate;

  /**
   * This txtTitle is an EditText, while other bindings read R.id.txtTitle as a TextView. The same
   * id works in both places because each lookup searches only its own root's tree.
   */
  @NonNull
  public final EditText txtTitle;

  @NonNull
  public final TextView txtTotalDistance;

  private SavedmeasureLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnConvertKML, @NonNull AppCompatButton btnPreview,
      @NonNull ImageView imgDelete, @NonNull ImageView imgEditActivityName,
      @NonNull ImageView imgPreviewMap, @NonNull ImageView imgShare, @NonNull TextView txtDate,
      @NonNull EditText txtTitle, @NonNull TextView txtTotalDistance) {
    this.rootView = rootView;
    this.btnConvertKML = btnConvertKML;
    this.btnPreview = btnPreview;
    this.imgDelete = imgDelete;
    this.imgEditActivityName = imgEditActivityName;
    this.imgPreviewMap = imgPreviewMap;
    this.imgShare = imgShare;
    this.txtDate = txtDate;
    this.txtTitle = txtTitle;
    this.txtTotalDistance = txtTotalDistance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SavedmeasureLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout parameters and stays detached until
    // the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SavedmeasureLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root instead of parent, which bind needs
    // for its LinearLayout cast. A true flag then adds the root manually and throws at addView
    // when parent is null.
    View root = inflater.inflate(R.layout.savedmeasure_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SavedmeasureLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // Nine ids are checked in this order and the first absent one is reported. For example, if
      // imgShare is missing, the five views before it are found, id ends as R.id.imgShare, and
      // txtDate, txtTitle and txtTotalDistance are never checked.
      id = R.id.btnConvertKML;
      AppCompatButton btnConvertKML = ViewBindings.findChildViewById(rootView, id);
      if (btnConvertKML == null) {
        break missingId;
      }

      id = R.id.btnPreview;
      AppCompatButton btnPreview = ViewBindings.findChildViewById(rootView, id);
      if (btnPreview == null) {
        break missingId;
      }

      id = R.id.imgDelete;
      ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.imgEditActivityName;
      ImageView imgEditActivityName = ViewBindings.findChildViewById(rootView, id);
      if (imgEditActivityName == null) {
        break missingId;
      }

      id = R.id.imgPreviewMap;
      ImageView imgPreviewMap = ViewBindings.findChildViewById(rootView, id);
      if (imgPreviewMap == null) {
        break missingId;
      }

      id = R.id.imgShare;
      ImageView imgShare = ViewBindings.findChildViewById(rootView, id);
      if (imgShare == null) {
        break missingId;
      }

      id = R.id.txtDate;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      // The declared type must match the layout element: looking up an EditText where the layout
      // has a plain TextView throws ClassCastException instead of the missing-id error.
      EditText txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtTotalDistance;
      TextView txtTotalDistance = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalDistance == null) {
        break missingId;
      }

      return new SavedmeasureLayoutBinding((LinearLayout) rootView, btnConvertKML, btnPreview,
          imgDelete, imgEditActivityName, imgPreviewMap, imgShare, txtDate, txtTitle,
          txtTotalDistance);
    }
    // The message carries the full package:type/entry name of the first id not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
