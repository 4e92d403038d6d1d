/*
 * Binds the content_main layout to typed references: an AppBarLayout, a Toolbar, a FrameLayout,
 * two image views, a linear layout and a text view. It is used both on its own through inflate and
 * nested, since ActivityPreviewBinding.bind passes the included layout's root straight to bind
 * here. bind checks seven children in a fixed order and stops at the first missing one, throwing
 * with that view's resource name. Otherwise it hands all seven to the private constructor.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import geo.gpsfence.mapster.R;

public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appbarLayout;

  /**
   * The field name differs from its id: bind looks it up under R.id.content_frame, so renaming
   * either side means updating bind.
   */
  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final ImageView imgHomes;

  @NonNull
  public final ImageView imgMapOption;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final Toolbar toolbarBack;

  @NonNull
  public final TextView txtSave;

  private ContentMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appbarLayout, @NonNull FrameLayout contentFrame,
      @NonNull ImageView imgHomes, @NonNull ImageView imgMapOption,
      @NonNull LinearLayout linearLayout, @NonNull Toolbar toolbarBack,
      @NonNull TextView txtSave) {
    this.rootView = rootView;
    this.appbarLayout = appbarLayout;
    this.contentFrame = contentFrame;
    this.imgHomes = imgHomes;
    this.imgMapOption = imgMapOption;
    this.linearLayout = linearLayout;
    this.toolbarBack = toolbarBack;
    this.txtSave = txtSave;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done below, not by the inflater; parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.content_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * When called from ActivityPreviewBinding, rootView is the included layout's root, and a failure
   * here propagates out of that outer bind.
   */
  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.appbarLayout;
      AppBarLayout appbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appbarLayout == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.imgHomes;
      ImageView imgHomes = ViewBindings.findChildViewById(rootView, id);
      if (imgHomes == null) {
        break missingId;
      }

      id = R.id.imgMapOption;
      ImageView imgMapOption = ViewBindings.findChildViewById(rootView, id);
      if (imgMapOption == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.toolbarBack;
      Toolbar toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }

      id = R.id.txtSave;
      TextView txtSave = ViewBindings.findChildViewById(rootView, id);
      if (txtSave == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout, in the preview screen's include as
      // well. Argument order must match the constructor, since imgHomes and imgMapOption share a
      // type.
      return new ContentMainBinding((ConstraintLayout) rootView, appbarLayout, contentFrame,
          imgHomes, imgMapOption, linearLayout, toolbarBack, txtSave);
    }
    // Names the first missing child; when this layout is bound as an include, the message points
    // at this layout's view, not at the outer layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
