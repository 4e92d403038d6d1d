/*
 * Binds the activity_splash_sceen layout, whose only required child is splashimg, to a typed
 * object. Inflation hands the root to bind, which looks up that one image view and throws if it is
 * absent. Otherwise it builds the binding around the ConstraintLayout root.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

public final class ActivitySplashSceenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView splashimg;

  private ActivitySplashSceenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView splashimg) {
    this.rootView = rootView;
    this.splashimg = splashimg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashSceenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashSceenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens on the next line and requires
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_splash_sceen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashSceenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.splashimg;
      ImageView splashimg = ViewBindings.findChildViewById(rootView, id);
      if (splashimg == null) {
        break missingId;
      }

      return new ActivitySplashSceenBinding((ConstraintLayout) rootView, splashimg);
    }
    // With a single lookup, a break here always means splashimg was missing, and its resource name
    // goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
