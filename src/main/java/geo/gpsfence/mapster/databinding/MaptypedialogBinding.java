/*
 * Binds the maptypedialog layout, whose LinearLayout root must contain four MaterialCardView
 * views, one ImageView and four TextViews; the cards and texts are named for hybrid, normal,
 * satelite and terrain. Both inflate overloads end in bind, which looks up each child by id and is
 * the only caller of the private constructor. Every instance therefore holds the root plus nine
 * non-null child references. The fields are final, so an instance stays tied to the one view tree
 * it was bound to.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import geo.gpsfence.mapster.R;

public final class MaptypedialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView cardMapHybrid;

  @NonNull
  public final MaterialCardView cardMapNormal;

  @NonNull
  public final MaterialCardView cardMapSatelite;

  @NonNull
  public final MaterialCardView cardMapTerrain;

  @NonNull
  public final ImageView imgCloseMapTypeSheet;

  @NonNull
  public final TextView txtMapHybrid;

  @NonNull
  public final TextView txtMapNormal;

  @NonNull
  public final TextView txtMapSatelite;

  @NonNull
  public final TextView txtMapTerrain;

  private MaptypedialogBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView cardMapHybrid, @NonNull MaterialCardView cardMapNormal,
      @NonNull MaterialCardView cardMapSatelite, @NonNull MaterialCardView cardMapTerrain,
      @NonNull ImageView imgCloseMapTypeSheet, @NonNull TextView txtMapHybrid,
      @NonNull TextView txtMapNormal, @NonNull TextView txtMapSatelite,
      @NonNull TextView txtMapTerrain) {
    this.rootView = rootView;
    this.cardMapHybrid = cardMapHybrid;
    this.cardMapNormal = cardMapNormal;
    this.cardMapSatelite = cardMapSatelite;
    this.cardMapTerrain = cardMapTerrain;
    this.imgCloseMapTypeSheet = imgCloseMapTypeSheet;
    this.txtMapHybrid = txtMapHybrid;
    this.txtMapNormal = txtMapNormal;
    this.txtMapSatelite = txtMapSatelite;
    this.txtMapTerrain = txtMapTerrain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaptypedialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root takes no layout parameters from a container and is left
    // detached, so the caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaptypedialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. With false, inflate returns the layout's own
    // root rather than parent, and bind needs that root to cast to LinearLayout. The root is
    // attached afterwards only on request, and a true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.maptypedialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaptypedialogBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // Lookups run in declaration order and stop at the first absent view. For example, if
      // cardMapHybrid is found but cardMapNormal is not, id still holds R.id.cardMapNormal at the
      // break, so the error names that view and the seven later ids are never checked.
      id = R.id.cardMapHybrid;
      MaterialCardView cardMapHybrid = ViewBindings.findChildViewById(rootView, id);
      if (cardMapHybrid == null) {
        break missingId;
      }

      id = R.id.cardMapNormal;
      MaterialCardView cardMapNormal = ViewBindings.findChildViewById(rootView, id);
      if (cardMapNormal == null) {
        break missingId;
      }

      id = R.id.cardMapSatelite;
      MaterialCardView cardMapSatelite = ViewBindings.findChildViewById(rootView, id);
      if (cardMapSatelite == null) {
        break missingId;
      }

      id = R.id.cardMapTerrain;
      MaterialCardView cardMapTerrain = ViewBindings.findChildViewById(rootView, id);
      if (cardMapTerrain == null) {
        break missingId;
      }

      id = R.id.imgCloseMapTypeSheet;
      ImageView imgCloseMapTypeSheet = ViewBindings.findChildViewById(rootView, id);
      if (imgCloseMapTypeSheet == null) {
        break missingId;
      }

      id = R.id.txtMapHybrid;
      TextView txtMapHybrid = ViewBindings.findChildViewById(rootView, id);
      if (txtMapHybrid == null) {
        break missingId;
      }

      id = R.id.txtMapNormal;
      TextView txtMapNormal = ViewBindings.findChildViewById(rootView, id);
      if (txtMapNormal == null) {
        break missingId;
      }

      id = R.id.txtMapSatelite;
      TextView txtMapSatelite = ViewBindings.findChildViewById(rootView, id);
      if (txtMapSatelite == null) {
        break missingId;
      }

      id = R.id.txtMapTerrain;
      TextView txtMapTerrain = ViewBindings.findChildViewById(rootView, id);
      if (txtMapTerrain == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the cast throws ClassCastException if rootView
      // is not a LinearLayout.
      return new MaptypedialogBinding((LinearLayout) rootView, cardMapHybrid, cardMapNormal,
          cardMapSatelite, cardMapTerrain, imgCloseMapTypeSheet, txtMapHybrid, txtMapNormal,
          txtMapSatelite, txtMapTerrain);
    }
    // getResourceName gives the full package:type/entry name of the id, so the message points at
    // the exact view missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
